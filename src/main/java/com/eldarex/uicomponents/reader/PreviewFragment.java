/*
 * Shows the preview PDF of the issue open in settings in a horizontally swiping PDFView wrapped in
 * a FrameLayout. onAttach builds the helpers and takes the activity as the PageViewer callback.
 * onCreateView restores orientation and page from the saved bundle, builds the view and sets the
 * title to the issue date. It also marks the app's download status as preview, shows the thumbnail
 * strip in portrait and sends analytics. Page changes update the subtitle to "page/total", and
 * taps toggle the activity's shared header together with the thumbnail fragment.
 */
package com.eldarex.uicomponents.reader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.eldarex.adapter.TabPagerAdapter;
import com.eldarex.cache.AppConstants;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.IssueItem;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.UserPrefs;
import com.eldarex.callbacks.PageViewer;
import com.eldarex.screens.ReaderActivity;
import com.eldarex.utils.database.MagazineDao;
import com.wts.highlightsgeniesmag.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewFragment extends Fragment {

	private PDFView pdfView;
	int currentPage = 0;
	String pdfPath = "";
	PageViewer readerCallback;
	boolean landscape = false;

	public EasyTracker analyticsTracker;

	IssueManager pathHelper;
	Activity activity;
	IssueItem issueInfo;
	UserPrefs settings;

	MagazineDao issueRepository;
	private TabPagerAdapter pagerAdapter;

	List<String> pageNames;
	FrameLayout container;
	FragmentNavigator fragmentFinder;

	/**
	 * Called by ThumbAdapter when a thumbnail is tapped; shows a one-based page over the PDFView's
	 * page count, so position 2 of 10 reads 3/10.
	 */
	public void showPageNumber(int position) {
		readerCallback.setSubtitle(String.valueOf(position + 1) + "/"
				+ pdfView.getPageCount());
	}

	@SuppressLint("UseSparseArrays")
	@Override
	public void onAttach(Activity activity) {

		this.activity = activity;
		issueInfo = new IssueItem();
		issueRepository = new MagazineDao(activity);
		settings = new UserPrefs(activity);

		// The host activity must implement PageViewer or this cast throws.
		readerCallback = (PageViewer) activity;

		pathHelper = new IssueManager();
		fragmentFinder = new FragmentNavigator();
		pageNames = new ArrayList<String>();
		analyticsTracker = EasyTracker.getInstance(activity);

		super.onAttach(activity);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		try {
			// On first creation the bundle is null; the exception is caught and the defaults,
			// portrait and page 0, remain.
			landscape = savedInstanceState.getBoolean("orientation");
			currentPage = savedInstanceState.getInt("current_page");
		} catch (Exception e) {
			e.printStackTrace();
		}

		issueInfo = issueRepository.getIssue(settings.getIssueId());

		pdfPath = pathHelper.getPreviewsDir(activity) + settings.getIssueId()
				+ "/preview.pdf";

		pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
		setupPdfView(savedInstanceState);
		onPageSelected(currentPage);
		readerCallback.setTitle(pathHelper.formatDate(issueInfo.getDate()));

		// Marks preview mode app-wide.
		AppConstants.statusDownload = AppConstants.previewType;

		// Portrait shows the thumbnail strip; onSaveInstanceState always stores true, so after a
		// recreation the strip is not shown here.
		if (!landscape) {
			fragmentFinder.showMainFragment((FragmentActivity) activity,
					AppConstants.ActionKeys.thumbPreviewKey);
		}

		// Readers without a username are logged by user id, signed-in readers by username.
		if (settings.getUsername().equals("")) {
			analyticsTracker.send(MapBuilder.createEvent(getActivity()
					.getResources().getString(R.string.app_analytics_category),
					"Reading Preview of Magazine " + issueInfo.getDate(),
					settings.getUserId(), null).build());
		} else {
			analyticsTracker.send(MapBuilder.createEvent(getActivity()
					.getResources().getString(R.string.app_analytics_category),
					"Reading Preview of Magazine " + issueInfo.getDate(),
					settings.getUsername(), null).build());
		}
		analyticsTracker.set("&cd", "PREVIEW SCREEN");
		analyticsTracker.send(MapBuilder.createAppView().build());
		// Returns the FrameLayout built in setupPdfView rather than the container argument, so
		// setupPdfView must run first.
		return this.container;
	}

	/**
	 * Hook that ThumbAdapter calls on a thumbnail tap; it does nothing.
	 */
	public void onPageSelected(int position) {
	}

	// Setting PDF View properties
	public void setupPdfView(Bundle savedInstanceState) {

		// Reads the saved page again; a null bundle is caught as in onCreateView.
		try {
			currentPage = savedInstanceState.getInt("current_page");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		pdfView = new PDFView(activity, null);
		pdfView.setBackgroundColor(Color.BLACK);
		// Pages fit the view's width and snap one at a time while swiping sideways.
		pdfView.fromFile(new File(pdfPath)).swipeHorizontal(true)
				.pageFitPolicy(FitPolicy.WIDTH).pageSnap(true)
				.onPageChange(new OnPageChangeListener() {
					@Override
					public void onPageChanged(int page, int total) {

						// page is zero-based, so the first of 12 pages shows 1/12.
						readerCallback.setSubtitle(String.valueOf(page + 1)
								+ "/" + total);
					}
				}).onTap(new OnTapListener() {

					@Override
					public boolean onTap(MotionEvent e) {

						// A visible header is hidden along with the thumbnail fragment; a hidden
						// one is shown above other views and the thumbnails are detached.
						if (ReaderActivity.headerLayout.getVisibility() == View.VISIBLE) {
							if (ReaderActivity.headerLayout != null) {

								
									ReaderActivity.headerLayout
											.setVisibility(View.INVISIBLE);
								
							}
							fragmentFinder.hideFragment(
									AppConstants.ActionKeys.thumbPreviewKey,
									(FragmentActivity) activity);
						} else {
							ReaderActivity.headerLayout
									.setVisibility(View.VISIBLE);
							ReaderActivity.headerLayout.bringToFront();

							fragmentFinder.detachFragment(
									AppConstants.ActionKeys.thumbPreviewKey,
									(FragmentActivity) activity);
						}
						// Returning true consumes the tap.
						return true;
					}
				}).load();
		container = new FrameLayout(activity);
		container.addView(pdfView);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		outState.putBoolean("orientation", true);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();

	}
}
