package com.eldarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.eldarex.cache.AppConstants;
import com.eldarex.cache.IssueItem;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.LoadingHelper;
import com.eldarex.screens.ReaderActivity;
import com.eldarex.screens.ShelfActivity;
import com.eldarex.screens.SplashActivity;
import com.eldarex.uicomponents.fragments2.PdfReaderFragment;
import com.eldarex.utils.database.MagazineDao;
import com.wts.highlightsgeniesmag.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import standin.PublisherServer;

/** The host's part: the publisher stand-in, the app pointed at it, time passing, screens saved. */
public final class AppHost {

	/**
	 * Keyed by activity instance so that next() can finish the lifecycle of an activity started
	 * through start(). An entry is removed only when next() leaves a finishing activity, so others
	 * stay here for the life of the class.
	 */
	private static final java.util.Map<Activity, ActivityController<?>> controllers = new java.util.HashMap<>();

	private AppHost() {
	}

	/** Starts the publisher stand-in on port 80 (the cover and preview URLs have no port) and points the app's URLs at it. */
	public static PublisherServer publisher() throws Exception {
		// Each test is a new start of the app: the last one's background work ends first, and the
		// flags are set as a new process starts with them.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Polls every 50 ms for up to 20 s. If the pool is still busy after that, setup goes on
		// anyway rather than failing.
		for (long end = System.currentTimeMillis() + 20000; pool.getActiveCount() > 0 && System.currentTimeMillis() < end; )
			Thread.sleep(50);
		// One chained assignment sets all three flags to false.
		AppConstants.isLoggedIn = AppConstants.isOfflineMode = AppConstants.isSyncing = false;
		// Robolectric's native graphics set up their JNI class references on first use; using them
		// here first, on the main thread, keeps the app's background decoders from racing for it.
		File warm = File.createTempFile("warm", ".png");
		// A 2x2 ARGB_8888 bitmap is written and read back so both the encoder and the decoder get
		// used once.
		try (FileOutputStream out = new FileOutputStream(warm)) {
			Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// 2 x 2 pixels x 4 bytes = 16 bytes, so the buffer holds exactly the decoded pixels. A
		// smaller buffer would make the copy throw.
		BitmapFactory.decodeFile(warm.getPath()).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(16));
		warm.delete();
		// Reset with the other statics, since it persists from the previous test in the same JVM.
		AppConstants.downloadingIssueId = "NONE";
		// Files are served from under target/publisher. seedIssue writes covers beneath this root.
		PublisherServer server = PublisherServer.start(new File("target/publisher"), 80);
		String rpc = server.url() + PublisherServer.RPC_PATH;
		String index = server.url() + PublisherServer.INDEX_PATH + "?do=";
		// Every RPC URL the app may use, main or fallback, points at the one server, so syncs()
		// sees every request whichever one the app picks.
		AppConstants.deltaRpcUrl = AppConstants.deltaRpcUrlBackup = AppConstants.deltaRpcUrlMirror = rpc;
		AppConstants.deltaRpcUrlShared = AppConstants.deltaRpcUrlSecondary = rpc;
		// Each index action is the "do" query parameter, e.g. index + "user_login".
		AppConstants.loginUrl = index + "user_login";
		AppConstants.recoverPasswordUrl = index + "recover_password";
		AppConstants.registrationUrl = AppConstants.registrationUrlAlternate = index + "user_registration";
		AppConstants.uuidCheckUrl = index + "uuid_check";
		return server;
	}

	/**
	 * Stores an issue row as the sync's insert stores it (magazine "1"), and puts its cover,
	 * one solid colour, where the publisher serves it.
	 */
	public static IssueItem seedIssue(String id, String date, String readState, String specialStatus, int coverColor) throws Exception {
		IssueItem issue = new IssueItem();
		issue.setTitle("1");
		issue.setFolderName(id);
		issue.setSubtitle("Issue " + id);
		issue.setDate(date);
		issue.setPageCount(1);
		issue.setCoverPath("/covers/" + id + ".jpg");
		issue.setPath("/previews/" + id + ".pdf");
		issue.setIndex(1);
		issue.setPageRange("0");
		// The special status is stored in the download URL field, as the sync's insert stores it.
		issue.setDownloadUrl(specialStatus);
		issue.setLocalPath("D" + id);
		issue.setProgress("1.99");
		issue.setReadState(readState);
		new MagazineDao(RuntimeEnvironment.getApplication()).saveIssue(issue);
		File cover = new File("target/publisher/covers.example/covers/" + id + ".jpg");
		// The covers directory may not exist yet, and FileOutputStream does not create parent
		// directories.
		cover.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		// A single solid colour still decodes to that colour after JPEG compression, once the
		// tests round each channel.
		bitmap.eraseColor(coverColor);
		try (FileOutputStream out = new FileOutputStream(cover)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return issue;
	}

	/** Writes a PDF with a page filled with each colour. */
	public static void writePdf(File file, int... colors) throws Exception {
		// The default page size is 300 x 400 points.
		writePdf(file, new PDRectangle(300, 400), colors);
	}

	/** Writes a PDF with a page of the given size filled with each colour. */
	public static void writePdf(File file, PDRectangle size, int... colors) throws Exception {
		file.getParentFile().mkdirs();
		try (PDDocument document = new PDDocument()) {
			for (int color : colors) {
				PDPage page = new PDPage(size);
				document.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(document, page)) {
					// The mask drops the alpha byte of the Android colour int, e.g. Color.RED
					// 0xFFFF0000 becomes 0xFF0000.
					content.setNonStrokingColor(new java.awt.Color(color & 0xFFFFFF));
					// The rectangle covers the whole page from the origin, so every sampled point
					// has the page's colour.
					content.addRect(0, 0, size.getWidth(), size.getHeight());
					content.fill();
				}
			}
			document.save(file);
		}
	}

	/**
	 * Places an issue's content as its two exchanges write it: Issues/ID/ID.txt (the getJsonData
	 * answer) and Issues/ID/Pdf/pageN.pdf (one file per page), one colour a page.
	 */
	public static void placeContent(String id, int... colors) throws Exception {
		// For three colours this builds "page1.pdf","page2.pdf","page3.pdf". Page numbers start at
		// 1, and colours[i - 1] is page i.
		StringBuilder names = new StringBuilder();
		for (int i = 1; i <= colors.length; i++) {
			names.append(i > 1 ? "," : "").append("\"page").append(i).append(".pdf\"");
			// The issues directory is concatenated directly with the id, so its path is relied on
			// to end with a separator.
			writePdf(new File(IssueManager.getIssuesDir(RuntimeEnvironment.getApplication()) + id + "/Pdf/page" + i + ".pdf"), colors[i - 1]);
		}
		IssueManager.writeTextFile(id, "[{\"message\":\"Success\",\"resCode\":\"SU001\",\"data\":{\"content\":{\"pdf\":[" + names + "]}}}]",
				RuntimeEnvironment.getApplication());
	}

	/** Opens the shelf through the splash, and waits until the sync it starts has closed its spinner. */
	public static ShelfActivity openShelf(PublisherServer publisher) throws InterruptedException {
		// Counted first so that the wait below needs a sync that arrives after this call.
		int before = syncs(publisher);
		ShelfActivity shelf = next(start(SplashActivity.class, null), ShelfActivity.class);
		// isShowing is only read once a new sync has been requested, because && short-circuits; by
		// then the loading dialog is expected to exist.
		waitFor(() -> syncs(publisher) > before && !LoadingHelper.dialog.isShowing());
		return shelf;
	}

	/** How many issue syncs the publisher has been asked for. */
	public static int syncs(PublisherServer publisher) {
		// Matches the quoted method name as it appears in a JSON request body.
		return (int) publisher.getRequests().stream().filter(r -> r.contains("\"getIssues\"")).count();
	}

	/** Lets time pass on the main looper until the condition holds, or fails after 20 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs posted main-thread work before each check, so UI updates made by background
			// results become visible.
			shadowOf(Looper.getMainLooper()).idle();
			// Checked before the timeout test, so a condition met on the last pass still succeeds.
			// The 20 s is wall-clock time, not looper time.
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// The sleep gives the app's background threads time to make progress between passes.
			Thread.sleep(50);
		}
	}

	/** Starts an activity as the system does, and keeps its controller for its end. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume until it is visible.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/**
	 * Waits for the activity that the given one asks for, then starts it as the system would,
	 * pausing the given one first and destroying it after when it is finishing.
	 */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		Intent[] started = new Intent[1];
		waitFor(() -> {
			Intent intent = shadowOf(from).getNextStartedActivity();
			// Started intents for other classes, and those without a component, are drained and
			// dropped.
			while (intent != null && (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())))
				intent = shadowOf(from).getNextStartedActivity();
			// A one-element array, because the lambda cannot assign a local variable.
			started[0] = intent;
			return intent != null;
		});
		// Only a finishing activity is paused and destroyed. One that is not finishing stays
		// resumed and remains in the map.
		ActivityController<?> old = from.isFinishing() ? controllers.remove(from) : null;
		if (old != null)
			old.pause();
		T next = start(type, started[0]);
		if (old != null)
			old.stop().destroy();
		return next;
	}

	/** Draws the activity's window into target/screens/NAME.png. */
	public static void screen(Activity activity, String name) throws Exception {
		screen(activity.getWindow(), name);
	}

	/** Draws a window, an activity's or a dialog's, into target/screens/NAME.png. */
	public static void screen(android.view.Window window, String name) throws Exception {
		// Runs pending layout first; a window of zero width or height would make createBitmap
		// throw.
		shadowOf(Looper.getMainLooper()).idle();
		View root = window.getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Taps the settings button and the menu's given row, and hands back the dialog fragment the row shows under the tag. */
	public static DialogFragment settingsRow(ShelfActivity shelf, int row, String tag) throws InterruptedException {
		shelf.findViewById(R.id.button_settings).performClick();
		waitFor(() -> dialog(shelf, AppConstants.ActionKeys.settingsKey) != null);
		ListView menu = (ListView) dialog(shelf, AppConstants.ActionKeys.settingsKey).getDialog().findViewById(R.id.dialogListview);
		// The row's view comes fresh from the adapter, and its position doubles as its id.
		menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
		waitFor(() -> dialog(shelf, tag) != null);
		return dialog(shelf, tag);
	}

	/** The dialog fragment the activity shows under the tag, or null. */
	public static DialogFragment dialog(FragmentActivity activity, String tag) {
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** The pager of the reader's PDF pages. */
	public static ViewPager pager(ReaderActivity reader) {
		// Throws NullPointerException if no fragment is shown under pdfKey.
		return ((PdfReaderFragment) reader.getSupportFragmentManager()
				.findFragmentByTag(AppConstants.ActionKeys.pdfKey)).pager;
	}
}
