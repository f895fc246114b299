/*
 * Shows one issue's PDF pages in a ViewPager and keeps the host's title, page counter and bookmark
 * control in step. onAttach keeps the host as PageViewer and ViewerControl and sizes
 * AppConstants.pageCount from device memory. onCreateView reads the PDF names for the issue id in
 * preferences, builds one PdfPageFragment per name, restores the start page and sends analytics
 * events. The page listener keeps currentPage and the bookmark state current, and onDestroyView
 * saves the pager position into the issue record for the next open.
 */
package com.eldarex.uicomponents.fragments2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.eldarex.adapter.TabPagerAdapter;
import com.eldarex.cache.AppConstants;
import com.eldarex.cache.BookmarkModel;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.IssueItem;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.LoadingHelper;
import com.eldarex.cache.UserPrefs;
import com.eldarex.callbacks.PageViewer;
import com.eldarex.callbacks.ViewerControl;
import com.eldarex.data.MagazineContentReader;
import com.eldarex.utils.database.MagazineDao;
import com.wts.highlightsgeniesmag.R;

import java.util.ArrayList;
import java.util.List;

public class PdfReaderFragment extends Fragment
{
    Context context;
    MagazineContentReader contentReader;
    UserPrefs settings;
    MagazineDao dataManager;
    IssueItem issue;
    IssueManager utils;
    ViewerControl bookmarkCallback;
    LoadingHelper loadingIndicator;
    PageViewer pageCallback;
    FragmentNavigator alertHelper;
    EasyTracker tracker;
    List<String> pdfNames;

    int pageCount = 0;
    public int currentPage = 0;

    public ViewPager pager;
    public TabPagerAdapter pagerAdapter;
    List<BookmarkModel> bookmarks = null;
    Bundle args = null;
    String startPage = "";

    public View rootView;

    /**
     * Returns the 1-based page last set by the page listener or by onCreateView, or 0 while no
     * adapter exists.
     */
    public int getCurrentPage()
    {
        if (pagerAdapter != null)
            return currentPage;

        return 0;
    }

    /**
     * Files are numbered from one, so index 0 maps to bitmap1.jpg in the folder of the current
     * issue id.
     */
    public String pagePath(int index){
    	return IssueManager.getIssuesDir(context) + settings.getIssueId() + "/bitmap" + (index+1) + ".jpg";
    }
    
    /**
     * Scans the whole list and reports whether any bookmark has the given page number; a null list
     * throws NullPointerException from size().
     */
    public boolean containsPage(List<BookmarkModel> list, int pageNumber)
    {
		boolean value = false;
		
		for (int i = 0; i < list.size(); i++)
		{
			if(list.get(i).getPageNo() == pageNumber)
				value = true;
		}
		
		return value;
	}
    
    public void disableView()
    {
        rootView.setClickable(false);
        rootView.setEnabled(false);
    }

    /**
     * Bookmarks are read again from the database before the check, so changes made since
     * onCreateView count. setBusy receives whether the current page is bookmarked.
     */
    public void refreshBookmarkState()
    {
        loadBookmarks();

        if (containsPage(bookmarks, currentPage))
            bookmarkCallback.setBusy(true);
        else
            bookmarkCallback.setBusy(false);
    }
    
    public void loadBookmarks()
    {
    	bookmarks = dataManager.getArticlesByIds(issue.getFolderName(), settings.getUsername());
    }
    
    /**
     * startPage and the stored session page are 1-based while the pager is 0-based, so a
     * Current_page of "5" selects item 4. Each static flag is cleared once used, so it affects a
     * single open. The fallback issue.getPosition is the 0-based index that onDestroyView saved,
     * and a non-numeric page string makes Integer.valueOf throw.
     */
    public void restoreCurrentPage()
    {
        if (startPage != null && !startPage.isEmpty())
            pager.setCurrentItem(Integer.valueOf(startPage) - 1);
		else
		{
			if (AppConstants.isSearching)
			{
				pager.setCurrentItem(Integer.valueOf(settings.getSessionCode()) - 1);
	            AppConstants.isSearching = false;
			}
			else if (AppConstants.isRefreshing)
			{
	        	pager.setCurrentItem(Integer.valueOf(settings.getSessionCode()) - 1);
	        	AppConstants.isRefreshing = false;
			}
			else
			{
                pager.setCurrentItem(issue.getPosition());
			}
		}

		pageCallback.bindPager(pager);
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
    	// The connection warning is only shown; attaching continues either way.
    	if (!utils.isNetworkConnected(context))
    		alertHelper.showActivityAlert((FragmentActivity) context, "Warning", AppConstants.connectionErrorMessage);

    	super.onActivityCreated(savedInstanceState);
	}
    
	@SuppressLint("UseSparseArrays")
	@Override
    public void onAttach(Activity activity)
    {
		context = activity;
		super.onAttach(activity);
    	// These casts come after super.onAttach; the host must implement both PageViewer and
    	// ViewerControl or attaching throws ClassCastException.
    	pageCallback = (PageViewer) context;
    	bookmarkCallback = (ViewerControl) context;
        loadingIndicator = new LoadingHelper();
		pdfNames = new ArrayList<String>();
		contentReader = new MagazineContentReader(context);
		settings = new UserPrefs(context);
		tracker = EasyTracker.getInstance(context);
		alertHelper = new FragmentNavigator();
        dataManager = new MagazineDao(activity);
        utils = new IssueManager();
        
        // Number of cached pages depends on the device's total memory in MB
        if (utils.readTotalMemoryBytes() != -1)
        {
            // Bytes are divided by 1048576 to get megabytes. For example, 536870912 bytes is 512
            // MB, above 500, so 30 pages are cached; 450 MB gives 25 and exactly 400 gives 15.
            int memory = (int) (utils.readTotalMemoryBytes()/1048576);

            if (memory <= 400)
                AppConstants.pageCount = 15;
            else
            {
                if (400 < memory && memory <= 500)
                    AppConstants.pageCount = 25;
                else
                {
                    if (500 < memory)
                        AppConstants.pageCount = 30;
                }
            }
        }
        else
            AppConstants.pageCount = 0;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// A null list of names is replaced by an empty one, which leaves the pager with no pages.
    	pdfNames = contentReader.getPdfNames(settings.getIssueId());
        
        if (pdfNames == null)
            pdfNames = new ArrayList<String>();

        rootView = inflater.inflate(R.layout.fragment_pdf,  container, false);
        // The issue is looked up by the id in preferences; its folder name, date and position are
        // used below without a null check.
        issue = dataManager.getIssue(settings.getIssueId());
        pager = (ViewPager) rootView.findViewById(R.id.viewpager);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());

        if (pdfNames.size() > 0)
        {
            for (String pdfName : pdfNames)
                pagerAdapter.addFragment(PdfPageFragment.newInstance(pdfName), pdfName);
        }

        // This shared flag stays true while a reader is open; CompleteIssueFragment clears it when
        // the shelf grid is built.
        AppConstants.isPurchasing = true;
    	bookmarks = dataManager.getArticlesByIds(issue.getFolderName(), settings.getUsername());
		pageCallback.setTitle(utils.formatDate(issue.getDate()));

        // The page total comes from countPdfs rather than from pdfNames.size(); the subtitle
        // starts at page one of that total, for example "1/12".
        pageCount = contentReader.countPdfs(settings.getIssueId());
		pageCallback.setSubtitle("1/" + String.valueOf(pageCount));
		
		args = getArguments();
		
		if (args != null)
            startPage = args.getString("Current_page");

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
			@Override
			public void onPageSelected(int position)
			{
                // The 0-based pager position becomes the 1-based page used by the subtitle and the
                // bookmarks, and it is mirrored in the static TabPagerAdapter.currentPage.
                // Position 4 in a 12-page issue shows "5/12".
                currentPage = position + 1;
                TabPagerAdapter.currentPage = currentPage;

                if (pageCount != 0 || currentPage != 0)
                {
                    pageCallback.setSubtitle(String.valueOf(currentPage) + "/" + String.valueOf(pageCount));
                    pageCallback.bindPager(pager);

                    if (containsPage(bookmarks, currentPage))
                        bookmarkCallback.setBusy(true);
                    else
                        bookmarkCallback.setBusy(false);
                }
            }

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int position) {}
    	});
        // The listener and the page limit are set before setAdapter. setCurrentItem below
        // therefore fires onPageSelected with these settings already in place, for any page but
        // the first, which the pager is on already.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(pagerAdapter);
        
        // When isTrialActive is set, the page comes from the host instead of restoreCurrentPage.
        // That flag is then cleared and isNetworkReady is set.
        if (AppConstants.isTrialActive)
        {
            AppConstants.isNetworkReady = true;
        	AppConstants.isTrialActive = false;
        	pager.setCurrentItem(pageCallback.getCurrentPage());
        }
        else
            restoreCurrentPage();

        // No page-selected event came for the first page, so its number and bookmark state are set here.
        if (pager.getCurrentItem() == 0)
        {
            currentPage = 1;
            refreshBookmarkState();
        }
        
        AppConstants.statusDownload = AppConstants.pdfType;

        // The analytics event carries the username, or the user id when no username is stored.
        if (settings.getUsername().equals(""))
            tracker.send(MapBuilder.createEvent(getActivity().getResources().getString(R.string.app_analytics_category),
                    "Reading Magazine " + issue.getDate(), settings.getUserId(), null).build());
        else
            tracker.send(MapBuilder.createEvent(getActivity().getResources().getString(R.string.app_analytics_category),
                    "Reading Magazine " + issue.getDate(), settings.getUsername(), null).build());

        tracker.set("&cd", "PDF READER SCREEN");
        tracker.send(MapBuilder.createAppView().build());

        return rootView;
    }

    @Override
    public void onDestroy()
    { 	
    	// onDestroyView runs before onDestroy, so the pager is still set when its position is
    	// saved there and is cleared only here.
    	pager = null;
    	System.gc();
    	
    	super.onDestroy();
    }
    
    @Override
    public void onDestroyView()
    {
        rootView = null;
        // Saving the current 0-based item lets restoreCurrentPage resume at the same page when no
        // start page or flag overrides it.
        issue.setPosition(pager.getCurrentItem());
        dataManager.saveIssue(issue);
        loadingIndicator.hideLoading();

        super.onDestroyView();
    }
    
	@Override
	public void onDetach() 
	{
		super.onDetach();
	}
}
