/*
 * Robolectric tests of the shelf screen at a fixed 480 by 800 dp screen size. Before each test,
 * setUp asks AppHost for a PublisherServer and opens a MagazineDao. Each test seeds issues through
 * AppHost or the MagazineDao, opens ShelfActivity with AppHost.openShelf, then drives its views
 * and checks the grid, the dialogs, the recorded requests and the database rows. Work the activity
 * finishes later is awaited with AppHost.waitFor on a condition. Static helpers read each grid
 * cell's footer text and the centre colour of its cover, and click rows of lists inside dialogs.
 */
package com.eldarex;

import static com.eldarex.AppHost.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.eldarex.cache.AppConstants;
import com.eldarex.cache.BookmarkModel;
import com.eldarex.cache.IssueItem;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.UserPrefs;
import com.eldarex.screens.ShelfActivity;
import com.eldarex.utils.database.MagazineDao;
import com.wts.highlightsgeniesmag.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.PublisherServer;

/** The shelf's jobs: sync (J2), browse (J3), pick a year (J4), settings and Sync, trash (J21), exit (J25). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class ShelfTest {

	/**
	 * Holds every request body the app sent; tests read its last entry or count entries to see
	 * what an action sent.
	 */
	PublisherServer publisher;
	/**
	 * Opened on the test application, so it sees the same rows that AppHost.seedIssue writes and
	 * the shelf shows.
	 */
	MagazineDao database;

	@Before
	public void setUp() throws Exception {
		publisher = AppHost.publisher();
		database = new MagazineDao(RuntimeEnvironment.getApplication());
	}

	private static GridView grid(ShelfActivity shelf) {
		return (GridView) shelf.findViewById(R.id.gv_issues);
	}

	/**
	 * Collects the footer text of the grid children that currently exist as views, in child order;
	 * cells that have no view yet are not included.
	 */
	private static List<String> footers(GridView grid) {
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++)
			labels.add(((Button) grid.getChildAt(i).findViewById(R.id.b_footer)).getText().toString());
		return labels;
	}

	/**
	 * Samples the pixel at the middle of a cell's cover bitmap and assumes the cover drawable is a
	 * BitmapDrawable; in waitFor it sits behind a child-count check, and the short-circuiting &&
	 * keeps it from running until the cells exist.
	 */
	private static int coverColor(GridView grid, int position) {
		ImageView cover = (ImageView) grid.getChildAt(position).findViewById(R.id.iv_cover_page);
		BitmapDrawable drawable = (BitmapDrawable) cover.getDrawable();
		return drawable.getBitmap().getPixel(drawable.getBitmap().getWidth() / 2, drawable.getBitmap().getHeight() / 2);
	}

	/**
	 * Compares red, green and blue separately, each within less than 16, so a scaled or compressed
	 * cover still matches: a pixel of (243, 10, 4) counts as near Color.RED (255, 0, 0) because no
	 * channel differs by more than 12.
	 */
	private static boolean near(int color, int expected) {
		return Math.abs(Color.red(color) - Color.red(expected)) < 16 && Math.abs(Color.green(color) - Color.green(expected)) < 16
				&& Math.abs(Color.blue(color) - Color.blue(expected)) < 16;
	}

	/**
	 * Builds a fresh row view from the adapter and clicks it with the position as both position
	 * and id, so the click does not depend on the list having created its own child views.
	 */
	private static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void syncRunsAndItsSpinnerCloses() throws Exception {
		ShelfActivity shelf = AppHost.openShelf(publisher);
		String request = publisher.getRequests().get(publisher.getRequests().size() - 1);
		// The hidden key encrypts nothing, so only the plain fields travel and nothing comes back to store.
		assertTrue(request.contains("\"reqType\":\"2\"") && !request.contains("userName"));
		assertTrue(database.getAllIssues().isEmpty());
		// The shelf is expected to stay open once the sync is over.
		assertFalse(shelf.isFinishing());
	}

	@Test
	public void syncRunsOnADeviceWithoutBluetooth() throws Exception {
		// With Bluetooth reported as unsupported, the shelf must still open and still store a user
		// id of 32 upper-case hexadecimal characters.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		ShelfActivity shelf = AppHost.openShelf(publisher);
		assertTrue(new UserPrefs(RuntimeEnvironment.getApplication()).getUserId().matches("[0-9A-F]{32}"));
		assertFalse(shelf.isFinishing());
	}

	@Test
	public void shelfShowsTheChosenYearWithLabelsAndCovers() throws Exception {
		// Issues 101 and 102 fall in the same, latest year and 90 falls in the year before, so the
		// shelf is expected to choose the latest year and show only two cells.
		AppHost.seedIssue("101", "2025-03-01", "READ", "N", Color.RED);
		AppHost.seedIssue("102", "2025-01-01", AppConstants.buyUsdPrefix, "N", Color.GREEN);
		AppHost.seedIssue("90", "2024-06-01", "READ", "N", Color.RED);
		ShelfActivity shelf = AppHost.openShelf(publisher);

		assertEquals("2025", shelf.yearSelectorButton.getText().toString());
		GridView grid = grid(shelf);
		// Cells are expected newest first: 101, the later of the two in that year, takes position
		// 0 with its red cover, and 102 takes position 1 with its green one.
		AppHost.waitFor(() -> grid.getChildCount() == 2 && near(coverColor(grid, 0), Color.RED) && near(coverColor(grid, 1), Color.GREEN));
		// A READ issue shows READ on its footer, while the issue stored with the dollar buy prefix
		// shows a price label instead.
		assertEquals(List.of("READ", "BUY $ 1.99"), footers(grid));
		// The cover path is joined by plain concatenation, so this relies on getCoversDir
		// returning a directory path that ends in a separator.
		assertTrue(new File(new IssueManager().getCoversDir(shelf) + "101.jpg").isFile());
		AppHost.screen(shelf, "shelf-with-issues");
	}

	@Test
	public void yearSelectorChangesTheGrid() throws Exception {
		AppHost.seedIssue("101", "2025-03-01", "READ", "N", Color.RED);
		// There is one issue per year, and the older one carries the dollar buy label, so its
		// footer tells the two grids apart.
		AppHost.seedIssue("90", "2024-06-01", AppConstants.buyUsdPrefix, "N", Color.BLUE);
		ShelfActivity shelf = AppHost.openShelf(publisher);

		shelf.yearSelectorButton.performClick();
		AppHost.waitFor(() -> dialog(shelf, AppConstants.ActionKeys.yearSelKey) != null);
		ListView years = (ListView) dialog(shelf, AppConstants.ActionKeys.yearSelKey).getDialog().findViewById(R.id.listView_yearselector);
		// The list has one row per year that has issues; row 1 is the older year because the list
		// is expected newest first.
		assertEquals(2, years.getAdapter().getCount());
		tapRow(years, 1);
		AppHost.waitFor(() -> footers(grid(shelf)).equals(List.of("BUY $ 1.99")));
		assertEquals("2024", shelf.yearSelectorButton.getText().toString());
	}

	@Test
	public void settingsMenuShowsItsRowsAndSyncStartsASync() throws Exception {
		ShelfActivity shelf = AppHost.openShelf(publisher);
		// Syncs are counted before the menu is used, so the wait below needs exactly one more.
		int syncs = AppHost.syncs(publisher);

		shelf.findViewById(R.id.button_settings).performClick();
		AppHost.waitFor(() -> dialog(shelf, AppConstants.ActionKeys.settingsKey) != null);
		ListView menu = (ListView) dialog(shelf, AppConstants.ActionKeys.settingsKey).getDialog().findViewById(R.id.dialogListview);
		// Six rows are expected. The tests open row 1 for help, 2 for Sync, 3 for about, 4 for
		// trash and 5 for feedback.
		assertEquals(6, menu.getAdapter().getCount());
		AppHost.screen(dialog(shelf, AppConstants.ActionKeys.settingsKey).getDialog().getWindow(), "shelf-settings");
		tapRow(menu, 2);
		// Waits both for the extra sync request and for the shared loading dialog to close, so the
		// spinner the sync opened is known to be dismissed.
		AppHost.waitFor(() -> AppHost.syncs(publisher) == syncs + 1 && !com.eldarex.cache.LoadingHelper.dialog.isShowing());
		// Choosing a row is expected to dismiss the settings dialog, so no fragment is left under
		// its key.
		assertEquals(null, dialog(shelf, AppConstants.ActionKeys.settingsKey));
	}

	@Test
	public void trashContentRemovesFilesAndBookmarks() throws Exception {
		// A saved login lets the test see the delete log the reader out; the bookmark below is
		// stored under the same user name.
		new UserPrefs(RuntimeEnvironment.getApplication()).saveCredentials("reader", "secret");
		AppHost.seedIssue("101", "2025-03-01", "READ", "N", Color.RED);
		AppHost.seedIssue("102", "2025-01-01", "READ", "N", Color.GREEN);
		// Only issue 101 gets a file on disk, which makes it the one downloaded issue;
		// getIssuesDir is joined by concatenation, so it must end in a separator.
		File content = new File(IssueManager.getIssuesDir(RuntimeEnvironment.getApplication()) + "101/Pdf/page1.pdf");
		content.getParentFile().mkdirs();
		assertTrue(content.createNewFile());
		// Built in the argument order that BookmarkDialogFragment uses.
		database.insertArticle(new BookmarkModel("reader", "Issue 101", "101", 1, "", "", "Title", "", "Magazine"));
		// The bookmark is confirmed present before the shelf opens, so the empty result after the
		// delete shows it was removed.
		assertEquals(1, database.getArticlesByIds("101", "reader").size());
		ShelfActivity shelf = AppHost.openShelf(publisher);

		shelf.findViewById(R.id.button_settings).performClick();
		AppHost.waitFor(() -> dialog(shelf, AppConstants.ActionKeys.settingsKey) != null);
		// Row 4 of the settings menu switches the grid to trash mode.
		tapRow((ListView) dialog(shelf, AppConstants.ActionKeys.settingsKey).getDialog().findViewById(R.id.dialogListview), 4);
		// Only the downloaded issue is listed, with its delete icon showing.
		AppHost.waitFor(() -> grid(shelf).getChildCount() == 1);
		View delete = grid(shelf).getChildAt(0).findViewById(R.id.iv_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// The grandparent of content is the issue's own 101 folder; the delete is expected to
		// remove that whole folder and clear the logged-in flag.
		AppHost.waitFor(() -> !content.getParentFile().getParentFile().exists() && !AppConstants.isLoggedIn);
		assertTrue(database.getArticlesByIds("101", "reader").isEmpty());
		// After the delete, the grid is expected to leave trash mode and list both seeded issues
		// again.
		AppHost.waitFor(() -> grid(shelf).getChildCount() == 2);
	}

	@Test
	public void backAsksBeforeExiting() throws Exception {
		ShelfActivity shelf = AppHost.openShelf(publisher);
		// Back does not finish the activity at once; it opens an AlertDialog to confirm.
		shelf.onBackPressed();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertFalse(shelf.isFinishing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-looper work queued by the click before the check that the shelf is
		// finishing.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(shelf.isFinishing());
	}

	@Test
	public void specialIssuesShowOnlyWhenRead() throws Exception {
		// The fourth argument is a flag. Issue 1 is N and priced, so it is shown; 2 is Y and read,
		// so it is shown; 3 is Y but priced, so it is hidden; 4 is read but flagged X, so it is
		// hidden too.
		AppHost.seedIssue("1", "2025-01-01", AppConstants.buyUsdPrefix, "N", Color.RED);
		AppHost.seedIssue("2", "2025-02-01", "READ", "Y", Color.RED);
		AppHost.seedIssue("3", "2025-03-01", AppConstants.buyUsdPrefix, "Y", Color.RED);
		AppHost.seedIssue("4", "2025-04-01", "READ", "X", Color.RED);
		List<String> shown = new ArrayList<>();
		// With null as the month, issues from different months of the year both come back, newest
		// first, which gives 2 before 1.
		for (IssueItem issue : database.getIssuesByYearMonth("2025", null))
			shown.add(issue.getFolderName());
		assertEquals(List.of("2", "1"), shown);
	}

	@Test
	public void countryCodeChoosesInrOrDollars() throws Exception {
		UserPrefs prefs = new UserPrefs(RuntimeEnvironment.getApplication());
		AppHost.seedIssue("1", "2025-01-01", "READ", "N", Color.RED);
		prefs.setCountryCode("IN");
		// setAllStatus rewrites the read state of issue 1 even though it was seeded READ: IN gives
		// buyInrPrefix and US gives buyUsdPrefix.
		database.setAllStatus(prefs.getCountryCode());
		assertEquals(AppConstants.buyInrPrefix, database.getIssue("1").getReadState());
		prefs.setCountryCode("US");
		database.setAllStatus(prefs.getCountryCode());
		assertEquals(AppConstants.buyUsdPrefix, database.getIssue("1").getReadState());
	}

	@Test
	public void removeIssueDeletesOnlyThatIssueOfThatMagazine() throws Exception {
		IssueItem first = AppHost.seedIssue("1", "2025-01-01", "READ", "N", Color.RED);
		AppHost.seedIssue("2", "2025-02-01", "READ", "N", Color.RED);
		IssueItem otherMagazine = new IssueItem();
		otherMagazine.setFolderName("2");
		otherMagazine.setTitle("9");
		// otherMagazine shares folder name 2 with a seeded issue but has title 9, and nothing is
		// removed, so a match needs more than the folder name.
		database.removeIssue(otherMagazine);
		assertEquals(2, database.getAllIssues().size());
		// Removing the seeded item itself deletes only its row and leaves issue 2.
		database.removeIssue(first);
		assertEquals(1, database.getAllIssues().size());
		assertEquals("2", database.getAllIssues().get(0).getFolderName());
	}
}
