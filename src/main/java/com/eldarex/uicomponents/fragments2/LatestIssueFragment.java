/*
 * Presents the newest issue on the shelf and opens it on request. onCreateView loads the latest
 * issue from MagazineDao, stores its folder name in AppConstants.latestIssueId, shows its cover
 * and date, and decides whether the subscribe button is visible. When the global login flag is
 * set, onClick sends every handled tap to ContentCallback.onLoad; otherwise the cover opens the
 * issue and the button shows a subscribe or login screen. openIssue chooses the full reader, a
 * download task or a preview from login state, connectivity and the files on disk. openReader and
 * openDownloadedReader start ReaderActivity and finish the shelf.
 */
package com.eldarex.uicomponents.fragments2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eldarex.cache.AppConstants;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.IssueItem;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.LoadingHelper;
import com.eldarex.cache.TypefaceCache;
import com.eldarex.cache.UserPrefs;
import com.eldarex.callbacks.ContentCallback;
import com.eldarex.data.MagazineContentReader;
import com.eldarex.screens.ReaderActivity;
import com.eldarex.screens.ShelfActivity;
import com.eldarex.uicomponents.reader.PreviewDownloadTask;
import com.eldarex.utils.account.OpenIssueTask;
import com.eldarex.utils.database.MagazineDao;
import com.wts.highlightsgeniesmag.R;

public class LatestIssueFragment extends Fragment implements View.OnClickListener
{
	Context context;
	ShelfActivity shelfActivity;
	LoadingHelper loadingIndicator;
	IssueManager utils;
	UserPrefs settings;
	public FragmentNavigator alertHelper;
	ContentCallback shelfCallback;
	MagazineDao dataManager;
	private MagazineContentReader contentReader;

	public TextView editionView;
	TextView titleView, categoryView, publisherView, descriptionView, aboutView;
	FrameLayout mainLayout;
	LinearLayout topTileLayout;
    ScrollView scrollView;
	public Button subscribeButton;
	public ImageView coverImage;

    private View rootView;

	@Override
	public void onAttach(Activity activity)
	{
		this.context = activity;
		// The host must be a ShelfActivity that also implements ContentCallback; any other
		// activity makes these casts throw ClassCastException.
		shelfActivity = (ShelfActivity) activity;
		shelfCallback = (ContentCallback) activity;
		loadingIndicator = new LoadingHelper();
		alertHelper = new FragmentNavigator();
		contentReader = new MagazineContentReader(context);
		settings = new UserPrefs(activity);
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_latest_issue, container, false);
		titleView = (TextView) rootView.findViewById(R.id.Mag_name);
		editionView = (TextView) rootView.findViewById(R.id.edition);
		categoryView = (TextView) rootView.findViewById(R.id.category);
		publisherView = (TextView) rootView.findViewById(R.id.publisher);
		aboutView = (TextView) rootView.findViewById(R.id.aboutissue);
		mainLayout = (FrameLayout) rootView.findViewById(R.id.fl_latest_mainlayout);
		topTileLayout = (LinearLayout) rootView.findViewById(R.id.ll_latest_toptile);
		descriptionView = (TextView) rootView.findViewById(R.id.about_description);
		subscribeButton = (Button) rootView.findViewById(R.id.bnSubscribe);
		coverImage = (ImageView) rootView.findViewById(R.id.latest_imageview);
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);

        scrollView.setOnClickListener(this);
		subscribeButton.setOnClickListener(this);
		coverImage.setOnClickListener(this);

		dataManager = new MagazineDao(context);
		IssueItem issue = dataManager.getLatestIssue();
		utils = new IssueManager();

		// The returned issue is dereferenced at once, so getLatestIssue must return an issue here
		// or this line throws NullPointerException.
		AppConstants.latestIssueId = issue.getFolderName();
		coverImage.setImageDrawable(utils.loadCover(AppConstants.latestIssueId, context));
		// The date is appended to the text the layout already gives the edition view, so that
		// label stays in front of the date.
		editionView.setText(editionView.getText() + utils.formatDate(issue.getDate()));
		titleView.setTypeface(TypefaceCache.loadTypeface(context, AppConstants.robotoBoldFontPath));
		editionView.setTypeface(TypefaceCache.loadTypeface(context, AppConstants.robotoLightFontPath));
		categoryView.setTypeface(TypefaceCache.loadTypeface(context, AppConstants.robotoLightFontPath));
		publisherView.setTypeface(TypefaceCache.loadTypeface(context, AppConstants.robotoLightFontPath));
		aboutView.setTypeface(TypefaceCache.loadTypeface(context, AppConstants.robotoRegularFontPath));
		descriptionView.setTypeface(TypefaceCache.loadTypeface(context, AppConstants.robotoLightFontPath));
		subscribeButton.setTypeface(TypefaceCache.loadTypeface(context, AppConstants.robotoBoldFontPath));

        // The second value of the setting keyed by the app's magazine id is read as a number. Zero
        // or less reveals the subscribe button, and a missing value hides it. A value above zero
        // leaves visibility as the layout set it, and a non-numeric value makes Integer.valueOf
        // throw NumberFormatException.
        if (dataManager.getSetting(getActivity().getResources().getString(R.string.app_magazine_id)).getSecond() != null)
        {
            if (Integer.valueOf(dataManager.getSetting(getActivity().getResources().getString(R.string.app_magazine_id)).getSecond()) <= 0
                    && !subscribeButton.isShown())
                subscribeButton.setVisibility(View.VISIBLE);
        }
        else
        {
            if (subscribeButton.isShown())
                subscribeButton.setVisibility(View.INVISIBLE);
        }

		// Widths under 640 get a title size of 16 and wider screens 22; for example, a width of
		// 600 gives 16.
		if (utils.getScreenWidth(context) < 640)
			titleView.setTextSize(16);
		else
			titleView.setTextSize(22);

		return rootView;
	}

	@Override
	public void onDestroyView() 
	{
		// Listeners, images, typefaces and drawable callbacks are cleared and the view fields
		// nulled, so nothing held here keeps the old view tree reachable after it is destroyed.
		if (coverImage != null)
		{
			coverImage.setImageDrawable(null);
			coverImage.setOnClickListener(null);
			coverImage = null;
		}
		
		if (editionView != null)
		{
			editionView.setTypeface(null);
			editionView = null;
		}
		
		if (subscribeButton != null)
		{
			subscribeButton.setOnClickListener(null);
			subscribeButton.getBackground().setCallback(null);
			subscribeButton = null;
		}
		
		// These views are used without null checks, so this method expects onCreateView to have
		// run first.
		titleView.setTypeface(null);
		categoryView.setTypeface(null);
		publisherView.setTypeface(null);
		descriptionView.setTypeface(null);
		aboutView.setTypeface(null);

		titleView = null;
		categoryView = null;
		publisherView = null;
		descriptionView = null;
		aboutView = null;
		
		mainLayout.getBackground().setCallback(null);
		topTileLayout.getBackground().setCallback(null);
		mainLayout = null;

        rootView = null;
		
		super.onDestroyView();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
        // With the global login flag set, each handled tap, this one included, only calls onLoad
        // on the host.
        case R.id.scrollview:
			if (AppConstants.isLoggedIn)
				shelfCallback.onLoad();

			break;
		case R.id.latestissuelayout:
			if (AppConstants.isLoggedIn)
				shelfCallback.onLoad();

			break;
		// The latest issue is read again, and its folder name and local path are stored in
		// preferences before opening. openIssue builds its file paths from settings.getIssueId,
		// not from the issue passed in.
		case R.id.latest_imageview:
        	IssueItem issue = dataManager.getLatestIssue();
        	AppConstants.latestIssueId = issue.getFolderName();
        	settings.setIssueId(issue.getFolderName());
        	settings.setReaderState(issue.getLocalPath());

			if (AppConstants.isLoggedIn)
				shelfCallback.onLoad();
			else
				openIssue(issue);
        	
			break;
		case R.id.bnSubscribe:
			if (AppConstants.isLoggedIn)
				shelfCallback.onLoad();
			else
			{
				// The stored preference decides here: a saved login leads to the subscribe screen,
				// otherwise the login screen opens.
				if (settings.isLoggedIn())
					alertHelper.showDetailFragment(shelfActivity, AppConstants.ActionKeys.subscribeKey);
				else
					alertHelper.showDetailFragment((FragmentActivity) context, AppConstants.ActionKeys.loginKey);
			}

			break;
		}
	}
	
	public void openIssue(IssueItem issue)
	{
		// The indicator is shown first. Each branch that ends in an alert or opens the reader
		// hides it again, while the download tasks start with it still showing.
		loadingIndicator.showLoading(context);
		
		// The whole decision below is made only when offline mode is off.
		if (!AppConstants.isOfflineMode)
		{
			if (settings.isLoggedIn())
			{
				if (utils.isNetworkConnected(context))
				{
					// For a read issue, the downloaded text file decides; for issue id abc it is
					// <issuesDir>abc/abc.txt. If the file exists and the content reader lists at
					// least one PDF, the downloaded reader opens; a null or empty list shows a
					// warning. If the file is missing, OpenIssueTask fetches the issue on the
					// thread pool.
					if (issue != null && issue.getReadState().equals("READ"))
					{
						if (utils.fileExists(IssueManager.getIssuesDir(context) + settings.getIssueId() + "/" + settings.getIssueId() + ".txt"))
						{
							if (contentReader.getPdfNames(settings.getIssueId()) != null && contentReader.getPdfNames(settings.getIssueId()).size() != 0)
								openDownloadedReader();
							else
							{
								AppConstants.isOfflineMode = false;
								loadingIndicator.hideLoading();
								alertHelper.showActivityAlert((FragmentActivity) context, "Warning", "No Supported file content. Please contact customer service for more details.");
							}
						}
						else
                            new OpenIssueTask(context, utils.buildKeyT(), getActivity().getResources().getString(R.string.app_magazine_id), settings.getIssueId(),
                                    settings.getUsername(), AppConstants.apiVersion, AppConstants.magazineType, AppConstants.getJsonDataMethod)
                           .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					else
					{
						// An unread issue opens as a preview. An existing preview.pdf under the
						// issue's previews folder opens the reader in Preview mode; otherwise
						// PreviewDownloadTask fetches it on the thread pool, or a connection
						// warning is shown.
						if (utils.fileExists(utils.getPreviewsDir(context) + settings.getIssueId() + "/preview.pdf"))
						{
							loadingIndicator.hideLoading();
							Intent intent = new Intent(context, ReaderActivity.class);
							intent.putExtra("ReaderType", "Preview");
							intent.putExtra("DownloadType", false);
							context.startActivity(intent);
							shelfActivity.finish();
						}
						else
						{
							if (utils.isNetworkConnected(context))
                                new PreviewDownloadTask(shelfActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							else
							{
								loadingIndicator.hideLoading();
								alertHelper.showActivityAlert(shelfActivity, "Warning", AppConstants.connectionErrorMessage);
							}
						}
					}
				}
				else
				{
					// Without a connection, only an issue whose text file is already on disk can
					// open; otherwise the user is warned and offline mode is cleared.
					if (utils.fileExists(IssueManager.getIssuesDir(context) + settings.getIssueId() + "/" + settings.getIssueId() + ".txt"))
					{
						openReader();
					}
					else
					{
						AppConstants.isOfflineMode = false;
						loadingIndicator.hideLoading();
						alertHelper.showActivityAlert((FragmentActivity) context, "Warning", "Unable to connect with server. Please try later.");
					}
				}
			}
			else
			{
				// Users who are not logged in only get the preview path, the same steps as for an
				// unread issue.
				AppConstants.isOfflineMode = false;
				
				if (utils.fileExists(utils.getPreviewsDir(context) + settings.getIssueId() + "/preview.pdf"))
				{
					loadingIndicator.hideLoading();
					Intent intent = new Intent(context, ReaderActivity.class);
					intent.putExtra("ReaderType", "Preview");
					intent.putExtra("DownloadType", false);
					context.startActivity(intent);
					shelfActivity.finish();
				}
				else
				{
					if (utils.isNetworkConnected(context))
                        new PreviewDownloadTask(shelfActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
					{
						loadingIndicator.hideLoading();
						alertHelper.showActivityAlert(shelfActivity, "Warning", AppConstants.connectionErrorMessage);
					}
				}
			}
		}
	}
	
	private void openReader()
	{
		// The shelf activity is finished once the reader is started, so it is not kept beneath the
		// reader.
		loadingIndicator.hideLoading();
		Intent intent = new Intent(context, ReaderActivity.class);
		intent.putExtra("ReaderType", "PDF");
		intent.putExtra("DownloadType", false);
		AppConstants.isOfflineMode = false;
		context.startActivity(intent);
		shelfActivity.finish();
	}
	
	private void openDownloadedReader() 
	{
		try
		{
			// When the issue id equals AppConstants.downloadingIssueId, openReader is used, which sets
			// DownloadType to false. Every other id opens with DownloadType set to true.
			if (!AppConstants.downloadingIssueId.equals(settings.getIssueId()))
			{
				loadingIndicator.hideLoading();
				Intent intent = new Intent(context, ReaderActivity.class);
				intent.putExtra("ReaderType", "PDF");
				intent.putExtra("DownloadType", true);
				AppConstants.isOfflineMode = false;
				context.startActivity(intent);
				shelfActivity.finish();
			}
			else
			{
				AppConstants.isOfflineMode = false;
				loadingIndicator.hideLoading();
				openReader();
			}
		}
		catch (IllegalStateException e)
		{
			AppConstants.isOfflineMode = false;
			loadingIndicator.hideLoading();
		}
	}
}
