/*
 * Hosts the full-screen magazine reader. onCreate reads the ReaderType, DownloadType and PageNo
 * extras to pick which main fragments the FragmentNavigator shows: PDF pages with thumbnails, a
 * preview, or a purchase screen. For a downloaded PDF it also starts a PageDownloadTask. The
 * header's close, bookmark, bookmark-list and share views open fragments or delete bookmarks
 * through MagazineDao, keyed by username, issue id and 1-based page. Fragments report back through
 * the PageViewer and ViewerControl methods, which set bookmark state, preview mode and header
 * text. The static header views and instance are assigned in onCreate, and onDestroy clears
 * headerLayout and instance.
 */
package com.eldarex.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.eldarex.cache.AppConstants;
import com.eldarex.cache.AppConstants.ActionKeys;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.LoadingHelper;
import com.eldarex.cache.TypefaceCache;
import com.eldarex.cache.UserPrefs;
import com.eldarex.callbacks.PageViewer;
import com.eldarex.callbacks.ViewerControl;
import com.eldarex.uicomponents.pages.PageDownloadTask;
import com.eldarex.uicomponents.pages.ReaderCache;
import com.eldarex.uicomponents.fragments2.PdfReaderFragment;
import com.eldarex.uicomponents.fragments2.ThumbnailFragment;
import com.eldarex.uicomponents.fragments2.WebViewFragment;
import com.eldarex.utils.database.MagazineDao;
import com.wts.highlightsgeniesmag.R;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public class ReaderActivity extends FragmentActivity implements PageViewer, ViewerControl {
	/**
	 * Holds the value of Configuration.orientation, written on each onCreate.
	 */
	public static int orientation;
	/**
	 * Static so code outside this activity can reach the header. onCreate reassigns it and
	 * onDestroy sets it back to null.
	 */
	public static RelativeLayout headerLayout;
	public static ImageView shareView, bookmarkView, bookmarkListView;
	String readerType = "", subscriptionId;
	ViewPager pager = null;
	LoadingHelper loadingHelper;
	IssueManager contentManager;	
	MagazineDao bookmarkManager;
	UserPrefs magazineInfo;
	public EasyTracker tracker;
	public Button closeButton;
	public TextView issueDateView, pageNoView;
	FragmentNavigator fragmentNavigator;
	Intent shelfIntent;
	/**
	 * Both are restored from the saved state in onCreate and otherwise stay 0.
	 */
	int currentPage = 0, thumbPosition = 0;
	/**
	 * portrait starts true and turns false only through saved state, because onSaveInstanceState
	 * writes false under "orientation" whenever a PDF fragment exists. bookmarked decides whether
	 * the bookmark button deletes or adds.
	 */
	boolean portrait = true, pending = false, downloadType, bookmarked = false, previewMode = false;
	private String pageNo;
	/**
	 * Kept so onDestroy can cancel the page download it started.
	 */
	private AsyncTask<String, String, String> downloadTask;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while an activity is alive.
	 */
	public static ReaderActivity instance;
	Uri uri;
	
	@Override
	public int getCurrentPage()
	{
		return currentPage;
	}	
	
	// The argument is applied as the header bar's visibility.
	@Override
	public void setCurrentPage(int visibility)
	{
		if(headerLayout!=null)
			headerLayout.setVisibility(visibility);
	}	
	
	@Override
	public void showToolbar() {}
	
	@Override
	public void hideToolbar() {}
	
	@Override
	public void bindPager(ViewPager pager) 
	{
		// Stores the pager only when it is non-null. The bookmark and share click handlers later
		// read the current page from it.
		updateBookmarkVisibility(pager);
	}
	
	@Override
	public void setTitle(String title) 
	{
		issueDateView.setText(title);
	}
	
	@Override
	public void showMessage(String title, String message) {}
	
	@Override
	public void showError(String message) {}
	
	@Override
	public void onReady() {}
	
	@Override
	public void setBusy(boolean bookmarked)
	{		
		// The stored flag makes the next bookmark tap delete instead of add. When it is true, the
		// PDF fragment also reloads its bookmarks so its marks match.
		this.bookmarked = bookmarked;
		
		if(bookmarked)
		{
			bookmarkView.setImageResource(R.drawable.bookmark_selected);			
			PdfReaderFragment pdfView = (PdfReaderFragment)fragmentNavigator.findFragment(this,ActionKeys.pdfKey);
			
			if(pdfView!=null)
				pdfView.loadBookmarks();
		}
		else
		{
			bookmarkView.setImageResource(R.drawable.bookmark_normal);
		}
	}
	
	@Override
	public void setLoading(boolean previewMode, String pageNo) 
	{ 
		ReaderActivity.this.previewMode = previewMode;
		this.pageNo = pageNo;		
		
		// Every PdfReaderFragment in the fragment manager is asked to restore its page, not just
		// the one under pdfKey.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		
		for(Fragment fragment : fragments)
		{
			if(fragment instanceof PdfReaderFragment)
				((PdfReaderFragment)fragment).restoreCurrentPage();
		}
	}	
	
	@Override
	public void onNextPage() {}
	
	@Override
	public void onPreviousPage() {}
	
	@Override
	public int getPageCount()
	{
		// Returns the first visible thumbnail page restored from "thumb_position", not a count of
		// pages.
		return thumbPosition;
	}	

	@Override
	public void setSubtitle(String subTitle) 
	{ 	
		pageNoView.setText(subTitle);
	}
	
	@Override
	public Uri getImageUri() 
	{ return uri; }
	
	// The bookmark and bookmark list buttons are hidden on the first page.
	private void updateBookmarkVisibility(ViewPager pager)
	{
		if(pager!=null)
		{
			this.pager = pager;
			
			int part = pager.getCurrentItem();	
								
			// The first pager item hides both bookmark buttons. For example, item 0 hides them and
			// item 3 shows them.
			if(part==0)
			{
				bookmarkView.setVisibility(View.GONE);
				bookmarkListView.setVisibility(View.GONE);
			}
			else
			{
				bookmarkView.setVisibility(View.VISIBLE);
				bookmarkListView.setVisibility(View.VISIBLE);
			}

			
		}		
	}	
	
	private void handleBack()
	{		
		// Which branch runs depends on AppConstants.statusDownload. If it matches none of the
		// three types, back does nothing.
		if(AppConstants.statusDownload.equals(AppConstants.pdfType))
    	{    		
    		PdfReaderFragment pdfFragment = (PdfReaderFragment)fragmentNavigator.findFragment(this,ActionKeys.pdfKey);
    		
    		if(pdfFragment!=null)
    		{
    			if(pdfFragment.pager!=null)
    			{
    				pdfFragment.pager.getAdapter();
    			}
    		}
    		returnToShelf();	
    	}
    	else if(AppConstants.statusDownload.equals(AppConstants.previewType))
    	{
    		startActivity(shelfIntent);
    		finish();
    	}
    	else if(AppConstants.statusDownload.equals(AppConstants.purchaseType))
    	{
    		// The purchase path removes the preview fragment before returning to the shelf.
    		fragmentNavigator.removeFragment(this,ActionKeys.previewKey);
    		startActivity(shelfIntent);
    		finish();
    	}
	}
	
	private void returnToShelf()
	{		
		startActivity(shelfIntent);
		finish();
	}	
	
	@Override
	public void onBackPressed() 
	{
		WebViewFragment webViewFragment = (WebViewFragment)fragmentNavigator.findFragment(this,ActionKeys.webviewKey);
		
		// An open web view is closed first, so the reader is left only when none is showing.
		if(webViewFragment==null)
		{
			handleBack();
		}
		else
		{
			fragmentNavigator.removeFragment(this,ActionKeys.webviewKey);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
    {
      super.onCreate(savedInstanceState);
      
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
      WindowManager.LayoutParams.FLAG_FULLSCREEN);
      setContentView(R.layout.activity_reader);
      
      try
      {
    	  // On a first launch savedInstanceState is null, so the NullPointerException is caught.
    	  // The fields then keep page 0, portrait true and thumb 0.
    	  currentPage = savedInstanceState.getInt("currentPage");
    	  portrait = savedInstanceState.getBoolean("orientation");
    	  thumbPosition = savedInstanceState.getInt("thumb_position");
      }
      catch(Exception e)
      {
    	  e.printStackTrace();
      }

      orientation = getResources().getConfiguration().orientation;
      closeButton = (Button)findViewById(R.id.b_reader_button_close);
      
      issueDateView = (TextView)findViewById(R.id.tv_reader_issue_date);
      pageNoView = (TextView)findViewById(R.id.tv_reader_page_no);
      
      headerLayout = (RelativeLayout)findViewById(R.id.fl_shelf_header);
      
      bookmarkListView = (ImageView)findViewById(R.id.iv_reader_bookmarkView);
      bookmarkView = (ImageView)findViewById(R.id.iv_reader_bookmark);
      shareView = (ImageView)findViewById(R.id.iv_share);
      
      issueDateView.setTypeface(TypefaceCache.loadTypeface(this, AppConstants.robotoRegularFontPath));
      pageNoView.setTypeface(TypefaceCache.loadTypeface(this, AppConstants.robotoRegularFontPath));
      
      magazineInfo = new UserPrefs(this);
      fragmentNavigator = new FragmentNavigator();    
      contentManager = new IssueManager();
      tracker = EasyTracker.getInstance(this);
      bookmarkManager = new MagazineDao(this);
      instance = this;
      
        loadingHelper = new LoadingHelper();
        // The extras must be present, and ReaderType must be non-null because equals is called on
        // it below.
        readerType = getIntent().getExtras().getString("ReaderType");
        downloadType = getIntent().getExtras().getBoolean("DownloadType");
        pageNo = getIntent().getExtras().getString("PageNo");
        
        shelfIntent = new Intent(this,ShelfActivity.class);
        // This one intent is reused by every path that goes back to the shelf.
        shelfIntent.putExtra("fromSplash", false);
          
            closeButton.setOnClickListener(new View.OnClickListener() 
            {
        	@Override
        	public void onClick(View v) 
        	{
        		handleBack();
        	}
        });
            
            bookmarkListView.setOnClickListener(new View.OnClickListener() 
            {
    			@Override
    			public void onClick(View v) 
    			{
    				Bundle fragmentInfo = new Bundle();
    				fragmentInfo.putString("ActivityFrom","ReaderActivity");
    				
    				fragmentNavigator.showFragment(ReaderActivity.this, ActionKeys.addBookmarkListKey, fragmentInfo);
    			}
    		});
            
        	bookmarkView.setOnClickListener(new View.OnClickListener() 
            {			
    			@Override
    			public void onClick(View v) 
    			{
    				if(bookmarked)
    				{    					
    					// The bookmark key uses the 1-based page, so pager item 4 is stored as
    					// "5". It needs the pager already set by bindPager.
    					bookmarkManager.deleteArticle(magazineInfo.getUsername(), magazineInfo.getIssueId(), String.valueOf(pager.getCurrentItem()+1));
    					bookmarkView.setImageResource(R.drawable.bookmark_normal);
    					
    					PdfReaderFragment pdfView = (PdfReaderFragment)fragmentNavigator.findFragment(ReaderActivity.this,ActionKeys.pdfKey);
    					
    					if(pdfView!=null)
    						pdfView.loadBookmarks();
    					
    					bookmarked = false;
    				}
    				else
    				{
    					// Adding a bookmark needs the PDF fragment and its page file on disk. If
    					// the file is missing, a downloading warning replaces the add dialog.
    					PdfReaderFragment pdfView = (PdfReaderFragment)fragmentNavigator.findFragment(ReaderActivity.this,ActionKeys.pdfKey);
    					int pageNo = pdfView.pager.getCurrentItem();
    					String path = pdfView.pagePath(pageNo);    					
    					
    					if(contentManager.fileExists(path))
        				{    					
	    					Bundle fragmentInfo = new Bundle();
	    					
	    					if(pager!=null)
	    					{
	    						// The dialog also gets the 1-based page. It opens only once
	    						// bindPager has supplied a pager.
	    						fragmentInfo.putInt("current_pageNo", pager.getCurrentItem()+1);	    						
	    						fragmentNavigator.showFragment(ReaderActivity.this, ActionKeys.addBookmarkKey, fragmentInfo);
	    					}
        				}
        				else
        				{
        					contentManager.showDownloadingWarning(ReaderActivity.this);
        				}
    				}
    			}
    		});
    		
    		shareView.setOnClickListener(new View.OnClickListener() 
    		{					
    			@Override
    			public void onClick(View v)
    			{
    				Bundle fragmentInfo = new Bundle();    				
    				fragmentInfo.putString("MagazineId",magazineInfo.getMagazineId());
    				fragmentInfo.putString("MagazineName",magazineInfo.getMagazineName());
    				fragmentInfo.putString("IssueId",magazineInfo.getIssueId());    				
    				
    				// isNetworkReady works as a one-shot flag: the first share after it is set
    				// uses page 1 and clears it. Later shares use the current page.
    				if(AppConstants.isNetworkReady)
    				{    					
    					AppConstants.isNetworkReady = false;
    					fragmentInfo.putInt("current_pageNo", 1);
    				}
    				else
    					fragmentInfo.putInt("current_pageNo", pager.getCurrentItem()+1);
    					
        			fragmentInfo.putString("UserName", magazineInfo.getUsername());
        			
        			fragmentNavigator.showFragment(ReaderActivity.this, ActionKeys.shareDialogFragmentKey, fragmentInfo);
    			}
    		});
      
      if(readerType.equals("PDF"))
      {   
    	  if(downloadType)
    	  {
    		  // PDF and thumbnail fragments are shown only while portrait is still true. After a
    		  // recreation that saved PDF state they are skipped.
    		  if(portrait)            
    			  fragmentNavigator.showMainFragment(this, ActionKeys.pdfKey);
	          
	          if(portrait)
	          {
	        	  fragmentNavigator.showMainFragment(this, ActionKeys.thumbKey);
	          }
  	    
	          // On a fresh onCreate the field is always null, so a task starts for each created
	          // activity.
	          if(downloadTask==null)
	          {
	        	  String appID = getResources().getString(R.string.app_magazine_id);
	        	  String maxKey = contentManager.buildKeyT();
	        	  
	        	  downloadTask = new PageDownloadTask(this,appID,AppConstants.apiVersion,maxKey,AppConstants.magazineType,AppConstants.getFileDataMethod,AppConstants.encryptionVersion);
	        	  // Uses THREAD_POOL_EXECUTOR so the download does not queue behind other
	        	  // AsyncTasks on the default serial executor. The issue id is its only parameter.
	        	  downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {magazineInfo.getIssueId()});    		  
	          }
    	  }
    	  else
    	  {
    		  Bundle pageInfo = new Bundle();
	          pageInfo.putString("Current_page", pageNo);
	          
	          if(portrait)            
	        	  fragmentNavigator.showMainFragment(this, ActionKeys.pdfKey);
	          
	          if(portrait)
	        	  fragmentNavigator.showMainFragment(this, ActionKeys.thumbKey);
    	  }
      }   
      else if(readerType.equals("Preview"))
      {
    	  // Path is the previews directory plus issue id plus "/preview.pdf". If that file is
    	  // absent no main fragment is shown, yet the header buttons below are still hidden.
    	  String previewPath = contentManager.getPreviewsDir(getApplicationContext()) + magazineInfo.getIssueId() + "/preview.pdf";
    	  
    	  if(contentManager.fileExists(previewPath))
    	  {
    		  if(portrait)
    			 fragmentNavigator.showMainFragment(this, ActionKeys.previewKey);
    	  }    	  
    	  
    	  shareView.setVisibility(View.GONE);
          bookmarkView.setVisibility(View.GONE);
          bookmarkListView.setVisibility(View.GONE);
      }
      // This is a separate check, but the three reader types are distinct strings, so only one
      // branch runs.
      if(readerType.equals("PURCHASE"))
      {
        subscriptionId = getIntent().getExtras().getString("SubscriptionID");
      
        if(portrait)
          fragmentNavigator.showMainFragment(this, ActionKeys.purchaseKey);
      }           
    }
    
    @Override
	protected void onDestroy() 
    {
    	if(downloadTask!=null)
    	{
    		// After cancel(true), get() throws the CancellationException caught below instead of
    		// returning a result. The reference is dropped either way.
    		downloadTask.cancel(true);
    		
    		try {
				downloadTask.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}catch (CancellationException e) {
				e.printStackTrace();
			}
    		
    		downloadTask = null;
    	}
    	  
    	// While a sync is running, the loading indicator is left up and the sync flag is reset
    	// instead.
    	if(!AppConstants.isSyncing)
	    	loadingHelper.hideLoading();
    	else
    		AppConstants.isSyncing = false;
    	
    	closeButton.setOnClickListener(null);    	
    	
    	instance = null;
    	
    	if(headerLayout!=null)
    		headerLayout = null;
        
    	// Only a real finish clears and drops the shared bitmap cache. A configuration change
    	// keeps the decoded pages.
    	if(isFinishing())
    	{
    		if(ReaderCache.bitmaps !=null)
    			ReaderCache.bitmaps.clear();
    		
    		ReaderCache.bitmaps = null;
    	}
    	
    	super.onDestroy();
    }
    
    @Override
    public void onLowMemory() 
    {    	
    	super.onLowMemory();
    	// Under memory pressure the reader leaves the same way as back.
    	handleBack();
    }
    
    @Override
    protected void onResume() 
    {    	
    	super.onResume();
    	
    	// Brings the header above the fragment views for every type except purchase.
    	if(!readerType.equals("PURCHASE"))
    		headerLayout.bringToFront();
    }
    
    @Override
	protected void onSaveInstanceState(Bundle outState) 
    {        	
    	AppConstants.isInitialized = true;
    	
		// The bookmark-list and share dialogs are removed before saving, so they are not part of
		// the saved fragment state.
		if(fragmentNavigator.hasFragment(ActionKeys.addBookmarkListKey,this))
        {
			fragmentNavigator.removeFragment(this, ActionKeys.addBookmarkListKey);
        }
		
		if(fragmentNavigator.hasFragment(ActionKeys.shareDialogFragmentKey,this))
        {
			fragmentNavigator.removeFragment(this, ActionKeys.shareDialogFragmentKey);
        }
    	
    	PdfReaderFragment pdfView = (PdfReaderFragment)fragmentNavigator.findFragment(this,ActionKeys.pdfKey);
		
		if(pdfView!=null)
		{
			outState.putInt("currentPage", pdfView.getCurrentPage());
			// Writing false here is what makes the next onCreate skip re-adding the PDF and
			// thumbnail fragments.
			outState.putBoolean("orientation", false);
			
			 pdfView.disableView();
			 
			 ThumbnailFragment thumbnailView = (ThumbnailFragment)fragmentNavigator.findFragment(this,ActionKeys.thumbKey);
			 
			 if(thumbnailView!=null)
				 outState.putInt("thumb_position", thumbnailView.getFirstVisiblePage());
		}
		super.onSaveInstanceState(outState);				
	}
    
    @Override
    public void onStart() 
    {
        super.onStart();
        // The analytics session is started here and stopped in onStop, following the visible
        // lifetime.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() 
    {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }		
}
