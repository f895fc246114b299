/*
 * Drives the shelf and reader screens under Robolectric to check bookmarks and page sharing end to
 * end. Before each test the user "reader" is logged in, and issue 101 is seeded with a red cover
 * and three content pages coloured blue, yellow and green. Private helpers open the reader at a
 * page, fill and save the bookmark dialog, open the bookmark list dialog, and tap rows of the
 * share list, each waiting on the UI before returning. Tests then check rows in the MagazineDao
 * database, the bookmark icon's drawable, pixel colours of thumbnails and shared images, and the
 * intents the reader starts.
 */
package com.eldarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldarex.cache.AppConstants;
import com.eldarex.cache.BookmarkModel;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.UserPrefs;
import com.eldarex.screens.ReaderActivity;
import com.eldarex.screens.ShelfActivity;
import com.eldarex.utils.database.MagazineDao;
import com.wts.highlightsgeniesmag.R;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

import standin.PublisherServer;

/** Bookmarks (J9 add and remove, J10 list, open and delete) and sharing a page (J11). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class BookmarkShareTest {

	/**
	 * Handed to AppHost.openShelf in every test, so each shelf is opened against this same
	 * publisher.
	 */
	PublisherServer publisher;
	/**
	 * Opened on the same application context as the activities, so rows it inserts are seen by the
	 * screens, and rows the screens save can be read back here.
	 */
	MagazineDao database;

	@Before
	public void setUp() throws Exception {
		publisher = AppHost.publisher();
		database = new MagazineDao(RuntimeEnvironment.getApplication());
		// The saved user name "reader" is the key that the bookmark lookups below use, and the
		// address the email share sends to.
		new UserPrefs(RuntimeEnvironment.getApplication()).saveCredentials("reader", "secret");
		AppHost.seedIssue("101", "2025-03-01", "READ", "N", Color.RED);
		// Three colours give a three-page issue whose pages can be told apart by colour: page 1
		// blue, page 2 yellow, page 3 green.
		AppHost.placeContent("101", Color.BLUE, Color.YELLOW, Color.GREEN);
	}

	/** Opens issue 101 (the shelf's first cover) and moves to the given page, waiting for its image. */
	private static ReaderActivity openReaderAt(ShelfActivity shelf, int page) throws Exception {
		// The grid fills after the shelf starts, so the tap waits for at least one child before it
		// takes child 0.
		AppHost.waitFor(() -> ((GridView) shelf.findViewById(R.id.gv_issues)).getChildCount() > 0);
		((GridView) shelf.findViewById(R.id.gv_issues)).getChildAt(0).findViewById(R.id.iv_cover_page).performClick();
		ReaderActivity reader = AppHost.next(shelf, ReaderActivity.class);
		// The pager counts from zero, so page 2 becomes item 1 and page 3 becomes item 2.
		AppHost.pager(reader).setCurrentItem(page - 1);
		// Both conditions matter, because the share helpers read the page image file and the
		// bookmark helpers tap the icon; returning before both hold would leave those steps
		// without their target.
		AppHost.waitFor(() -> pageImage(reader, page).isFile() && reader.findViewById(R.id.iv_reader_bookmark).isShown());
		return reader;
	}

	private static File pageImage(ReaderActivity reader, int page) {
		// Built by plain concatenation, so the path relies on getIssuesDir ending with a
		// separator; page 2 maps to ".../101/bitmap2.jpg".
		return new File(IssueManager.getIssuesDir(reader) + "101/bitmap" + page + ".jpg");
	}

	private static DialogFragment dialog(FragmentActivity activity, String tag) throws InterruptedException {
		// The lambda cannot hand its result out, so the fragment is looked up once more after the
		// wait succeeds.
		AppHost.waitFor(() -> AppHost.dialog(activity, tag) != null);
		return AppHost.dialog(activity, tag);
	}

	private static boolean iconIs(ReaderActivity reader, int drawable) {
		ImageView icon = (ImageView) reader.findViewById(R.id.iv_reader_bookmark);
		// Drawables loaded from the same resource share one ConstantState, so comparing by
		// identity tells which resource the icon shows without comparing pixels.
		return icon.getDrawable().getConstantState() == reader.getResources().getDrawable(drawable).getConstantState();
	}

	/** Taps the bookmark icon, types the title and comment, and saves. */
	private static void bookmark(ReaderActivity reader, String title, String comment) throws Exception {
		reader.findViewById(R.id.iv_reader_bookmark).performClick();
		Dialog window = dialog(reader, AppConstants.ActionKeys.addBookmarkKey).getDialog();
		// The edit fields are reached from the root view of the add button, which is the dialog's
		// content tree.
		View box = window.findViewById(R.id.b_add).getRootView();
		((EditText) box.findViewById(R.id.edit_title)).setText(title);
		((EditText) box.findViewById(R.id.edit_comment)).setText(comment);
		AppHost.screen(window.getWindow(), "bookmark-dialog");
		box.findViewById(R.id.b_add).performClick();
		// Waiting for the fragment to be gone means callers read the database only after the
		// dialog has closed.
		AppHost.waitFor(() -> reader.getSupportFragmentManager().findFragmentByTag(AppConstants.ActionKeys.addBookmarkKey) == null);
	}

	/** Taps the shelf's bookmark icon or the reader's notes icon, and hands back the list once it has the given rows. */
	private static ListView bookmarkList(FragmentActivity activity, int icon, int rows) throws InterruptedException {
		activity.findViewById(icon).performClick();
		ListView list = (ListView) dialog(activity, AppConstants.ActionKeys.addBookmarkListKey).getDialog().findViewById(R.id.listViewBookmark);
		// The count must match exactly, so a list with more or fewer rows than expected keeps the
		// wait going.
		AppHost.waitFor(() -> list.getChildCount() == rows);
		return list;
	}

	/** A bookmark row stored in the argument order that BookmarkDialogFragment uses. */
	private void storeBookmark(String user, String issue, int page) {
		// Stored rows carry a fixed date text and the magazine name "Magazine Reader", which the
		// list rows in the tests show and compare.
		database.insertArticle(new BookmarkModel(user, "1", issue, page, null, "01 March 2025", "Title", "", "Magazine Reader"));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int color(Bitmap bitmap, int x, int y) {
		int color = bitmap.getPixel(x, y);
		// Each channel is snapped to 0 or 255 by integer division. A red of 200 gives 200/128 = 1
		// and so 255, while 90 gives 0, so scaled or compressed pixels still equal the exact Color
		// constants.
		return Color.rgb(Color.red(color) / 128 * 255, Color.green(color) / 128 * 255, Color.blue(color) / 128 * 255);
	}

	private static int color(View image) {
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
		// Samples the middle pixel of the bitmap the ImageView holds; a drawable that is not a
		// BitmapDrawable throws ClassCastException here.
		return color(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** Lets the share target apps with these package and activity names answer ACTION_SEND of an image. */
	private static void installSenders(String... packageAndActivity) {
		// Arguments come as package and activity pairs, read two at a time; an odd count would
		// make i + 1 run past the end of the array.
		for (int i = 0; i < packageAndActivity.length; i += 2) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = packageAndActivity[i];
			info.activityInfo.name = packageAndActivity[i + 1];
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
					.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), info);
		}
	}

	/** Taps the share icon and the share list's row; hands back what the reader started, if anything. */
	private static Intent share(ReaderActivity reader, int row) throws InterruptedException {
		reader.findViewById(R.id.iv_share).performClick();
		ListView rows = (ListView) dialog(reader, AppConstants.ActionKeys.shareDialogFragmentKey).getDialog().findViewById(R.id.share_listView);
		// The row view comes straight from the adapter, and the position doubles as the id, so the
		// click reaches the list's item listener even if the list has not laid out that row.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		AppHost.waitFor(() -> reader.getSupportFragmentManager().findFragmentByTag(AppConstants.ActionKeys.shareDialogFragmentKey) == null);
		// Robolectric returns null when the reader started nothing, which the no-match test relies
		// on.
		return shadowOf(reader).getNextStartedActivity();
	}

	@Test
	public void bookmarkIconSavesAndRemovesTheCurrentPage() throws Exception {
		// The icon toggles. A tap on an unmarked page opens the add dialog and saves one row for
		// page 2; a second tap on the now marked page deletes that row without any dialog.
		ReaderActivity reader = openReaderAt(AppHost.openShelf(publisher), 2);
		assertTrue(iconIs(reader, R.drawable.bookmark_normal));

		bookmark(reader, "", "Stripes");
		List<BookmarkModel> saved = database.getArticlesByIds("101", "reader");
		assertEquals(1, saved.size());
		assertEquals(2, saved.get(0).getPageNo());
		// The empty title is kept as it is (the dialog hands the title over in the model's date place).
		assertEquals("", saved.get(0).getBookmarkDate());
		assertTrue(iconIs(reader, R.drawable.bookmark_selected));
		AppHost.screen(reader, "bookmark-saved");

		reader.findViewById(R.id.iv_reader_bookmark).performClick();
		assertTrue(database.getArticlesByIds("101", "reader").isEmpty());
		assertTrue(iconIs(reader, R.drawable.bookmark_normal));
	}

	@Test
	public void bookmarkListsOpenTheReaderAtThePageAndDelete() throws Exception {
		// The bookmark is saved on page 3 and then checked in the shelf's list. Tapping that row
		// closes the shelf and opens the reader at item 2, and the reader's own list then deletes
		// the row through its close button.
		ReaderActivity reader = openReaderAt(AppHost.openShelf(publisher), 3);
		bookmark(reader, "Tigers", "Stripes");
		reader.findViewById(R.id.b_reader_button_close).performClick();
		ShelfActivity shelf = AppHost.next(reader, ShelfActivity.class);

		View row = bookmarkList(shelf, R.id.iv_shelf_bookmarkView, 1).getChildAt(0);
		assertEquals("Page 3", text(row, R.id.txt_pageno));
		assertEquals("Tigers", text(row, R.id.txt_title));
		assertEquals("Stripes", text(row, R.id.txt_comment));
		assertEquals("01 March 2025", text(row, R.id.txt_date));
		assertEquals("Magazine Reader", text(row, R.id.txt_magazine));
		// GREEN is page 3's content colour from setUp, so the row's cover shows the bookmarked
		// page, while coverthumb shows the issue's red cover.
		assertEquals(Color.GREEN, color(row.findViewById(R.id.cover)));
		assertEquals(Color.RED, color(row.findViewById(R.id.coverthumb)));
		row.findViewById(R.id.rl_listitem).performClick();
		ReaderActivity opened = AppHost.next(shelf, ReaderActivity.class);
		assertTrue(shelf.isFinishing());
		// Item 2 is page 3, counted from zero.
		assertEquals(2, AppHost.pager(opened).getCurrentItem());
		assertTrue(iconIs(opened, R.drawable.bookmark_selected));

		ListView list = bookmarkList(opened, R.id.iv_reader_bookmarkView, 1);
		list.getChildAt(0).findViewById(R.id.close).performClick();
		AppHost.waitFor(() -> list.getChildCount() == 0);
		assertTrue(database.getArticles("reader").isEmpty());
		assertTrue(iconIs(opened, R.drawable.bookmark_normal));
	}

	@Test
	public void facebookGetsThePageWithTheStoreLink() throws Exception {
		// A page large enough for the overlay, which is drawn at fixed pixels (y 188 to 240).
		AppHost.writePdf(new File(IssueManager.getIssuesDir(RuntimeEnvironment.getApplication()) + "101/Pdf/page2.pdf"),
				new PDRectangle(1600, 2000), Color.YELLOW);
		// Of the two installed senders, row 0's chooser targets only the second package, and the
		// image it receives has the overlay drawn on it.
		installSenders("com.example.notes", "com.example.notes.Share", "com.facebook.katana", "com.facebook.composer.ShareHandler");
		ReaderActivity reader = openReaderAt(AppHost.openShelf(publisher), 2);

		Intent chooser = share(reader, 0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.facebook.katana", send.getPackage());
		// An empty EXTRA_INITIAL_INTENTS adds no entries beside the targeted send intent.
		assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared file is a newly written share_images file with a numeric name, not the cached
		// page bitmap that rows 1 and 2 send.
		assertTrue(image.getPath().matches(".*/share_images/Image-\\d+\\.jpg"));
		Bitmap shared = BitmapFactory.decodeFile(image.getPath());
		assertEquals(400, shared.getWidth());
		// The shared image is 400 pixels wide. y 400 lies below the overlay and shows the yellow
		// page, while y 236 falls inside the 188 to 240 band and reads white.
		assertEquals(Color.YELLOW, color(shared, 200, 400));
		assertEquals(Color.WHITE, color(shared, 200, 236));
	}

	@Test
	public void iconShowsWhetherTheUserHasBookmarkedThePage() throws Exception {
		// Only the current user's bookmark on the current page marks the icon: page 2 has a row
		// for "reader", and page 3 has only a row for "other".
		storeBookmark("reader", "101", 2);
		storeBookmark("other", "101", 3);
		ReaderActivity reader = openReaderAt(AppHost.openShelf(publisher), 2);
		assertTrue(iconIs(reader, R.drawable.bookmark_selected));

		AppHost.pager(reader).setCurrentItem(2);
		AppHost.waitFor(() -> iconIs(reader, R.drawable.bookmark_normal));
		// Without a bookmark of this user on the page, the icon asks for one instead of removing.
		reader.findViewById(R.id.iv_reader_bookmark).performClick();
		assertNotNull(dialog(reader, AppConstants.ActionKeys.addBookmarkKey));
		// The other user's row on page 3 survives the tap.
		assertEquals(1, database.getArticlesByIds("101", "other").size());
	}

	@Test
	public void shelfListsAllTheUsersBookmarksAndTheReaderThoseOfItsIssue() throws Exception {
		// The shelf lists both of "reader"'s bookmarks across issues 101 and 102 and leaves out
		// the one belonging to "other"; the reader of issue 101 lists only its single page-2 row.
		AppHost.seedIssue("102", "2025-01-01", "READ", "N", Color.GREEN);
		storeBookmark("reader", "101", 2);
		storeBookmark("reader", "102", 1);
		storeBookmark("other", "101", 3);
		ShelfActivity shelf = AppHost.openShelf(publisher);

		bookmarkList(shelf, R.id.iv_shelf_bookmarkView, 2);
		// Dismissed before openReaderAt taps the grid's first cover.
		dialog(shelf, AppConstants.ActionKeys.addBookmarkListKey).dismiss();
		ReaderActivity reader = openReaderAt(shelf, 2);
		ListView list = bookmarkList(reader, R.id.iv_reader_bookmarkView, 1);
		assertEquals("Page 2", text(list.getChildAt(0), R.id.txt_pageno));
	}

	@Test
	public void bookmarkOpensOnlyDownloadedIssuesAndMovesAnOpenReader() throws Exception {
		AppHost.seedIssue("102", "2025-01-01", "READ", "N", Color.GREEN);
		storeBookmark("reader", "102", 1);
		storeBookmark("reader", "101", 3);
		ShelfActivity shelf = AppHost.openShelf(publisher);

		// Issue 102 has no content on the device: its bookmark opens nothing.
		ListView all = bookmarkList(shelf, R.id.iv_shelf_bookmarkView, 2);
		// Row 0 is the page-1 bookmark, which belongs to issue 102, because issue 101's bookmark
		// is on page 3.
		assertEquals("Page 1", text(all.getChildAt(0), R.id.txt_pageno));
		all.getChildAt(0).findViewById(R.id.rl_listitem).performClick();
		AppHost.waitFor(() -> shelf.getSupportFragmentManager().findFragmentByTag(AppConstants.ActionKeys.addBookmarkListKey) == null);
		// No activity starts and the shelf stays open, even though the list dialog has closed.
		assertNull(shadowOf(shelf).getNextStartedActivity());
		assertFalse(shelf.isFinishing());

		// From the reader, the open reader moves to the page.
		ReaderActivity reader = openReaderAt(shelf, 2);
		bookmarkList(reader, R.id.iv_reader_bookmarkView, 1).getChildAt(0).findViewById(R.id.rl_listitem).performClick();
		// Item 2 is page 3. Together with no started activity and a reader that is not finishing,
		// this shows the open pager moved instead of a new reader starting.
		AppHost.waitFor(() -> AppHost.pager(reader).getCurrentItem() == 2);
		assertNull(shadowOf(reader).getNextStartedActivity());
		assertFalse(reader.isFinishing());
	}

	@Test
	public void twitterAndEmailCarryThePageImageAndTheStoreLink() throws Exception {
		installSenders("com.twitter.android", "com.twitter.composer.ComposerShareActivity");
		ReaderActivity reader = openReaderAt(AppHost.openShelf(publisher), 2);
		// Rows 1 and 2 send this cached page bitmap itself as EXTRA_STREAM. Their store links
		// differ in scheme: http for row 1 and https for row 2.
		Uri page = Uri.fromFile(pageImage(reader, 2));

		// Row 1 also goes through a chooser, so the send intent is its EXTRA_INTENT.
		Intent tweet = share(reader, 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.twitter.android", tweet.getPackage());
		assertEquals(page, tweet.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Magazine Reader", tweet.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).contains("http://play.google.com/store/apps/details?id=" + reader.getPackageName()));

		Intent chooser = share(reader, 2);
		assertEquals("Select an Email Client:", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		// The recipient is the user name "reader" that setUp saved.
		assertArrayEquals(new String[] { "reader" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(page, mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=" + reader.getPackageName()));
	}

	@Test
	public void shareSendsNothingWithoutAMatchingAppOrThePageImage() throws Exception {
		// With only an unrelated sender installed, rows 0 and 1 start nothing. Row 2 starts
		// nothing once the page image is gone, and shows an alert instead.
		installSenders("com.example.notes", "com.example.notes.Share");
		ReaderActivity reader = openReaderAt(AppHost.openShelf(publisher), 2);

		assertNull(share(reader, 0));
		assertNull(share(reader, 1));

		// delete returns false for an absent file, so this also confirms that openReaderAt found
		// the image.
		assertTrue(pageImage(reader, 2).delete());
		assertNull(share(reader, 2));
		assertEquals("Downloading in progress", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
