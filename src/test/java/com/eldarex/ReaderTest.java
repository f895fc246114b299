/*
 * Opens issues from the shelf under Robolectric and checks what the reader shows and fetches:
 * headers, page moves, the thumbnail strip, content requests to the PublisherServer, preview
 * downloads, and the reader type each cover tap starts. Each test seeds its issues with AppHost,
 * opens the shelf against the shared publisher, and follows the activity each tap starts. The user
 * "reader" is logged in unless a test clears the credentials.
 */
package com.eldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarex.cache.AppConstants;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.LoadingHelper;
import com.eldarex.cache.UserPrefs;
import com.eldarex.screens.ReaderActivity;
import com.eldarex.screens.ShelfActivity;
import com.eldarex.uicomponents.thumbreader.HorizontalListView;
import com.wts.highlightsgeniesmag.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.PublisherServer;

/** The reader's jobs: read a bought issue (J6), download (J5), thumbnails (J7), preview (J8). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class ReaderTest {

	/**
	 * Its request log is what requests counts, and its folder holds the preview PDFs that the
	 * tests write.
	 */
	PublisherServer publisher;

	@Before
	public void setUp() throws Exception {
		publisher = AppHost.publisher();
		new UserPrefs(RuntimeEnvironment.getApplication()).saveCredentials("reader", "secret");
	}

	/** Taps the first cover of the grid once the grid shows it. */
	private static void tapCover(ShelfActivity shelf) throws InterruptedException {
		GridView grid = (GridView) shelf.findViewById(R.id.gv_issues);
		// Waits for exactly one cover, so this helper only suits shelves with a single issue; the
		// two-issue tests wait for two children themselves.
		AppHost.waitFor(() -> grid.getChildCount() == 1);
		grid.getChildAt(0).findViewById(R.id.iv_cover_page).performClick();
	}

	/** Opens the bought issue 101 of two pages, blue and yellow, from the shelf's grid. */
	private ReaderActivity openBoughtIssue() throws Exception {
		AppHost.seedIssue("101", "2025-03-01", "READ", "N", Color.RED);
		// Two content colours make a two-page issue, so the page counter reads "1/2".
		AppHost.placeContent("101", Color.BLUE, Color.YELLOW);
		ShelfActivity shelf = AppHost.openShelf(publisher);
		tapCover(shelf);
		ReaderActivity reader = AppHost.next(shelf, ReaderActivity.class);
		// Opening the reader finishes the shelf; closing the reader later leads to a new
		// ShelfActivity.
		assertTrue(shelf.isFinishing());
		return reader;
	}

	private static TextView header(ReaderActivity reader, int id) {
		return (TextView) reader.findViewById(id);
	}

	@Test
	public void boughtIssueOpensPagesAndReopensWhereLeft() throws Exception {
		ReaderActivity reader = openBoughtIssue();
		assertEquals("01 March 2025", header(reader, R.id.tv_reader_issue_date).getText().toString());
		assertEquals("1/2", header(reader, R.id.tv_reader_page_no).getText().toString());
		// The page's progress frame must be gone before the capture.
		AppHost.waitFor(() -> AppHost.pager(reader).findViewById(R.id.fl_progress).getVisibility() == View.GONE);
		AppHost.screen(reader, "reader-page1");

		View page = AppHost.pager(reader).findViewById(R.id.pdfView);
		// A first tap-up on the page hides the static headerLayout, and a second shows it again,
		// so the header toggles on each tap.
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(View.INVISIBLE, ReaderActivity.headerLayout.getVisibility());
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(View.VISIBLE, ReaderActivity.headerLayout.getVisibility());

		AppHost.pager(reader).setCurrentItem(1);
		AppHost.waitFor(() -> "2/2".equals(header(reader, R.id.tv_reader_page_no).getText().toString()));
		reader.findViewById(R.id.b_reader_button_close).performClick();
		ShelfActivity back = AppHost.next(reader, ShelfActivity.class);
		assertTrue(reader.isFinishing());

		tapCover(back);
		ReaderActivity again = AppHost.next(back, ReaderActivity.class);
		// The second open starts at item 1, the page left before closing, and the counter matches
		// it as "2/2".
		assertEquals(1, AppHost.pager(again).getCurrentItem());
		assertEquals("2/2", header(again, R.id.tv_reader_page_no).getText().toString());
	}

	@Test
	public void thumbnailsShowThePagesAndMoveThePager() throws Exception {
		ReaderActivity reader = openBoughtIssue();

		HorizontalListView strip = (HorizontalListView) reader.findViewById(R.id.hlv_reader_thumb);
		// Thumbnails load after the strip has its two children, so the wait also checks their
		// centre colours: blue for page 1 and yellow for page 2.
		AppHost.waitFor(() -> strip.getChildCount() == 2 && thumbColor(strip, 0) == Color.BLUE && thumbColor(strip, 1) == Color.YELLOW);
		assertEquals("2", ((TextView) strip.getChildAt(1).findViewById(R.id.tv_thumb_footer)).getText().toString());
		// Clicking position 1 moves the pager to item 1 at once; that thumbnail's footer shows the
		// one-based number 2.
		strip.performItemClick(strip.getChildAt(1), 1, 1);
		assertEquals(1, AppHost.pager(reader).getCurrentItem());
		AppHost.screen(reader, "reader-thumbnails");
	}

	@Test
	public void downloadsReachThePublisherAndStoreNothingWhileTheKeyIsHidden() throws Exception {
		AppHost.seedIssue("101", "2025-03-01", "READ", "N", Color.RED);
		ShelfActivity shelf = AppHost.openShelf(publisher);
		tapCover(shelf);
		// With no content on the device, the cover tap sends one getJsonData request. The shelf
		// stays open, no 101.txt is kept, and offline mode stays off.
		AppHost.waitFor(() -> requests("getJsonData") == 1 && !LoadingHelper.dialog.isShowing());
		assertFalse(new File(IssueManager.getIssuesDir(shelf) + "101/101.txt").exists());
		assertFalse(shelf.isFinishing());
		assertFalse(AppConstants.isOfflineMode);

		// With the content list in place but a page file missing, the reader asks for that page.
		AppHost.placeContent("101", Color.BLUE, Color.YELLOW, Color.GREEN);
		File missing = new File(IssueManager.getIssuesDir(shelf) + "101/Pdf/page3.pdf");
		// Deleting page 3 leaves the content list in place with one page file missing; a true
		// result confirms the file existed.
		assertTrue(missing.delete());
		tapCover(shelf);
		ReaderActivity reader = AppHost.next(shelf, ReaderActivity.class);
		// Waits for one getFileDataWithOutEncode request and for downloadingIssueId to read "NO"
		// again; page 3 is still not written, yet the counter shows three pages.
		AppHost.waitFor(() -> requests("getFileDataWithOutEncode") == 1 && AppConstants.downloadingIssueId.equals("NO"));
		assertFalse(missing.exists());
		assertEquals("1/3", header(reader, R.id.tv_reader_page_no).getText().toString());
	}

	@Test
	public void unboughtIssueDownloadsAndShowsItsPreview() throws Exception {
		// A status of buyUsdPrefix marks the issue as unbought, so the cover tap downloads the
		// three-page preview instead of opening content.
		AppHost.seedIssue("102", "2025-01-01", AppConstants.buyUsdPrefix, "N", Color.GREEN);
		AppHost.writePdf(new File(publisher.getFolder(), "magazines.example/previews/102.pdf"), Color.CYAN, Color.MAGENTA, Color.GRAY);
		ShelfActivity shelf = AppHost.openShelf(publisher);
		tapCover(shelf);
		ReaderActivity reader = AppHost.next(shelf, ReaderActivity.class);
		assertTrue(new File(new IssueManager().getPreviewsDir(reader) + "102/preview.pdf").isFile());
		AppHost.waitFor(() -> "1/3".equals(header(reader, R.id.tv_reader_page_no).getText().toString()));
		assertEquals("01 January 2025", header(reader, R.id.tv_reader_issue_date).getText().toString());
		// Sharing is hidden in the preview reader.
		assertEquals(View.GONE, reader.findViewById(R.id.iv_share).getVisibility());
		AppHost.screen(reader, "preview");
	}

	@Test
	public void footerOfABoughtIssueLeavesTheNextCoverTapToThePreview() throws Exception {
		AppHost.seedIssue("101", "2025-03-01", "READ", "N", Color.RED);
		AppHost.placeContent("101", Color.BLUE);
		AppHost.seedIssue("102", "2025-01-01", AppConstants.buyUsdPrefix, "N", Color.GREEN);
		AppHost.writePdf(new File(publisher.getFolder(), "magazines.example/previews/102.pdf"), Color.CYAN);
		ShelfActivity shelf = AppHost.openShelf(publisher);
		GridView grid = (GridView) shelf.findViewById(R.id.gv_issues);
		AppHost.waitFor(() -> grid.getChildCount() == 2);
		// Issue 101 is opened through its footer button. The later tap on cover 1, the unbought
		// issue, must still start the reader as a preview.
		grid.getChildAt(0).findViewById(R.id.b_footer).performClick();
		ReaderActivity reader = AppHost.next(shelf, ReaderActivity.class);
		reader.findViewById(R.id.b_reader_button_close).performClick();
		ShelfActivity back = AppHost.next(reader, ShelfActivity.class);
		GridView again = (GridView) back.findViewById(R.id.gv_issues);
		AppHost.waitFor(() -> again.getChildCount() == 2);
		again.getChildAt(1).findViewById(R.id.iv_cover_page).performClick();
		assertEquals("Preview", AppHost.next(back, ReaderActivity.class).getIntent().getStringExtra("ReaderType"));
	}

	@Test
	public void latestCoverOpensTheIssueOnlyWhenLoggedInAndRead() throws Exception {
		AppHost.seedIssue("101", "2025-03-01", "READ", "N", Color.RED);
		AppHost.placeContent("101", Color.BLUE);
		AppHost.writePdf(new File(publisher.getFolder(), "magazines.example/previews/101.pdf"), Color.CYAN);
		UserPrefs prefs = new UserPrefs(RuntimeEnvironment.getApplication());
		// When logged out, the latest cover opens a preview even though issue 101 is bought; after
		// logging back in, the same tap opens reader type "PDF".
		prefs.clearCredentials();
		ShelfActivity shelf = AppHost.openShelf(publisher);

		shelf.findViewById(R.id.latest_imageview).performClick();
		ReaderActivity preview = AppHost.next(shelf, ReaderActivity.class);
		assertEquals("Preview", preview.getIntent().getStringExtra("ReaderType"));

		prefs.saveCredentials("reader", "secret");
		preview.findViewById(R.id.b_reader_button_close).performClick();
		ShelfActivity back = AppHost.next(preview, ShelfActivity.class);
		back.findViewById(R.id.latest_imageview).performClick();
		assertEquals("PDF", AppHost.next(back, ReaderActivity.class).getIntent().getStringExtra("ReaderType"));
	}

	private long requests(String method) {
		// Counts logged requests whose text contains the method name in double quotes, so
		// "getJsonData" does not match a longer name that merely starts with it.
		return publisher.getRequests().stream().filter(r -> r.contains("\"" + method + "\"")).count();
	}

	private static int thumbColor(HorizontalListView strip, int position) {
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) strip.getChildAt(position).findViewById(R.id.iv_thumb_item)).getDrawable()).getBitmap();
		int color = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		// Snaps each channel as in BookmarkShareTest: values 0 to 127 become 0, and 128 to 255
		// become 255.
		return Color.rgb(Color.red(color) / 128 * 255, Color.green(color) / 128 * 255, Color.blue(color) / 128 * 255);
	}
}
