/*
 * Robolectric tests that start the app from its first screen as a user would. startReachesShelf
 * passes the permission gate, the splash screen and the shelf in turn. It waits on the publisher's
 * recorded requests and the global sync flag, then checks the shelf's two fragments and the page
 * image size the app took from the display. oldFolderStaysWhenItsCopyFails plants files in the old
 * app directory on external storage and checks that a copy that fails leaves them in place.
 */
package com.eldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.eldarex.cache.AppConstants;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.screens.ShelfActivity;
import com.eldarex.screens.SplashActivity;
import com.eldarex.screens.SplashScreenActivity;
import com.eldarex.uicomponents.fragments2.CompleteIssueFragment;
import com.eldarex.uicomponents.fragments2.LatestIssueFragment;
import com.wts.highlightsgeniesmag.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import standin.PublisherServer;

/** J1: the app starts from its launcher as a user starts it and reaches the shelf; each screen is saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartTest {

	@Test
	public void startReachesShelf() throws Exception {
		PublisherServer publisher = AppHost.publisher();
		// The gate is expected to ask for these three permissions in one request; the same array
		// is granted and reported back below.
		String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS};

		SplashScreenActivity gate = AppHost.start(SplashScreenActivity.class, null);
		assertEquals(permissions.length, shadowOf(gate).getLastRequestedPermission().requestedPermissions.length);
		AppHost.screen(gate, "1-permission-gate");
		// Granting in the shadow does not call the gate back, so the result callback is then
		// invoked by hand with all three granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
		gate.onRequestPermissionsResult(100, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

		SplashActivity splash = AppHost.next(gate, SplashActivity.class);
		AppHost.screen(splash, "2-splash");

		ShelfActivity shelf = AppHost.next(splash, ShelfActivity.class);
		// The shelf counts as ready once a getIssues request has been recorded and
		// AppConstants.isSyncing is false again.
		AppHost.waitFor(() -> publisher.getRequests().stream().anyMatch(r -> r.contains("getIssues")) && !AppConstants.isSyncing);
		FragmentNavigator navigator = new FragmentNavigator(shelf);
		// Fragments are found by their ActionKeys tags, and each cast checks that the fragment has
		// the expected type.
		assertNotNull((LatestIssueFragment) navigator.findFragment(shelf, AppConstants.ActionKeys.currentKey));
		CompleteIssueFragment grid = (CompleteIssueFragment) navigator.findFragment(shelf, AppConstants.ActionKeys.gridKey);
		assertTrue(grid.getView().findViewById(R.id.gv_issues) instanceof GridView);
		// The page image size is the screen's, width for width.
		assertEquals(shelf.getResources().getDisplayMetrics().widthPixels, AppConstants.imageWidth);
		assertEquals(shelf.getResources().getDisplayMetrics().heightPixels, AppConstants.imageHeight);
		AppHost.screen(shelf, "3-shelf");
	}

	@Test
	public void oldFolderStaysWhenItsCopyFails() throws Exception {
		PublisherServer publisher = AppHost.publisher();
		// The old directory's name comes from the app_old_directory string and sits at the root of
		// external storage.
		File old = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_old_directory));
		File page = new File(old, "Issues/101/Pdf/page1.pdf");
		page.getParentFile().mkdirs();
		// A real page with content, which must still be there after the shelf has tried to copy
		// the folder.
		Files.write(page.toPath(), new byte[]{1, 2, 3});
		// The tests run as root, who reads every file; a link to a removed file is one the copy cannot open.
		Files.createSymbolicLink(new File(page.getParentFile(), "page2.pdf").toPath(), new File(old, "removed.pdf").toPath());

		AppHost.openShelf(publisher);
		// Waits until no AsyncTask worker is active, then drains the main looper, so any
		// completion step of the copy has run before the check.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		AppHost.waitFor(() -> pool.getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The copy fails on the dangling link, and the old page is expected to survive it.
		assertTrue(page.isFile());
	}
}
