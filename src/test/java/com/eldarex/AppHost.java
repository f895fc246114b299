package com.eldarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.eldarex.cache.AppConstants;
import com.eldarex.cache.IssueItem;
import com.eldarex.cache.LoadingHelper;
import com.eldarex.screens.ShelfActivity;
import com.eldarex.screens.SplashActivity;
import com.eldarex.utils.database.MagazineDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import standin.PublisherServer;

/** The host's part: the publisher stand-in, the app pointed at it, time passing, screens saved. */
public final class AppHost {

	private AppHost() {
	}

	/** Starts the publisher stand-in on port 80 (the cover and preview URLs have no port) and points the app's URLs at it. */
	public static PublisherServer publisher() throws Exception {
		PublisherServer server = PublisherServer.start(new File("target/publisher"), 80);
		String rpc = server.url() + PublisherServer.RPC_PATH;
		String index = server.url() + PublisherServer.INDEX_PATH + "?do=";
		AppConstants.deltaRpcUrl = AppConstants.deltaRpcUrlBackup = AppConstants.deltaRpcUrlMirror = rpc;
		AppConstants.deltaRpcUrlShared = AppConstants.deltaRpcUrlSecondary = rpc;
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
		issue.setDownloadUrl(specialStatus);
		issue.setLocalPath("D" + id);
		issue.setProgress("1.99");
		issue.setReadState(readState);
		new MagazineDao(RuntimeEnvironment.getApplication()).saveIssue(issue);
		File cover = new File("target/publisher/covers.example/covers/" + id + ".jpg");
		cover.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(coverColor);
		try (FileOutputStream out = new FileOutputStream(cover)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return issue;
	}

	/** Opens the shelf through the splash, and waits until the sync it starts has closed its spinner. */
	public static ShelfActivity openShelf(PublisherServer publisher) throws InterruptedException {
		int before = syncs(publisher);
		ShelfActivity shelf = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), ShelfActivity.class);
		waitFor(() -> syncs(publisher) > before && !LoadingHelper.dialog.isShowing());
		return shelf;
	}

	/** How many issue syncs the publisher has been asked for. */
	public static int syncs(PublisherServer publisher) {
		return (int) publisher.getRequests().stream().filter(r -> r.contains("\"getIssues\"")).count();
	}

	/** Lets time pass on the main looper until the condition holds, or fails after 20 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	/** Waits for the activity that the given one asks for, then starts it as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		Intent[] started = new Intent[1];
		waitFor(() -> {
			Intent intent = shadowOf(from).getNextStartedActivity();
			while (intent != null && (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())))
				intent = shadowOf(from).getNextStartedActivity();
			started[0] = intent;
			return intent != null;
		});
		ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).setup();
		return controller.get();
	}

	/** Draws the activity's window into target/screens/NAME.png. */
	public static void screen(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
