/*
 * Runs the bookshelf screen, which lists the stored magazine issues of one year, starts background
 * issue syncing or cover downloads on launch, and handles Facebook login. onCreate builds the
 * screen, shows the grid and current-issue fragments, and then starts either an IssueSyncTask or
 * an ImageDownloadTask depending on how the screen was opened and on the sync flag. The
 * ContentCallback and ViewerControl methods re-query MagazineDao and hand the result to
 * IssueManager.refreshIssueList. Shared state is kept in the static flags of AppConstants and in
 * UserPrefs, whose stored issue title selects the year that is listed. A Facebook profile fetch
 * feeds a LoginTask, and showMessage then records the login and starts a sync.
 */
package com.eldarex.screens;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.eldarex.callbacks.ContentCallback;
import com.eldarex.callbacks.ViewerControl;
import com.eldarex.cache.AppConstants;
import com.eldarex.cache.AppUtils;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.IssueItem;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.LoadingHelper;
import com.eldarex.cache.TypefaceCache;
import com.eldarex.cache.UserPrefs;
import com.eldarex.cache2.StringLists;
import com.eldarex.uicomponents.fragments2.LatestIssueFragment;
import com.eldarex.utils.database.MagazineDao;
import com.eldarex.utils.download.ImageDownloadTask;
import com.eldarex.utils.account.LoginTask;
import com.eldarex.utils.account.IssueSyncTask;
import com.wts.highlightsgeniesmag.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the "bookshelf" screen of the application,
 * which contains grid of available magazine issues. Depending on the network
 * availability and user settings, it can download issues from the server, or display
 * the issues saved locally on the device.
 */
public class ShelfActivity extends FragmentActivity implements ContentCallback, ViewerControl {
    // Settings manager
    private UserPrefs userSettings;

    // Utils
    private IssueManager issueManager;
    /**
     * Hidden in showToolbar and cleared in onDestroy; it is separate from the short-lived helper
     * that fetchFacebookProfile creates.
     */
    LoadingHelper loadingIndicator;
    /**
     * Created in onCreate and replaced only when it is not RUNNING, so at most one cover download
     * started here runs at a time; onDestroy cancels it.
     */
    ImageDownloadTask coverDownloadTask;
    private MagazineDao magazineDatabase;
    private FragmentNavigator navigator;
    /**
     * Names the shelf screen in onCreate and sends the "User Login" event in showMessage.
     */
    public EasyTracker analyticsTracker;

    // Misc
    String appVersion = "0.0.0";

    // UI Elements
    private Button settingsButton;
    /**
     * Shows the selected year; onDestroy sets it to null, which is why showToolbar checks it
     * before use.
     */
    public Button yearSelectorButton;
    private ImageView bookmarkView;

    // Facebook
    private LoginButton facebookLoginButton;
    /**
     * Each Activity lifecycle call and onActivityResult is forwarded to it so the active Facebook
     * session tracks this screen.
     */
    private UiLifecycleHelper facebookHelper;

    private TextView logoView;

    /**
     * Looked up again on every showToolbar call, so it is null whenever the current-issue fragment
     * is not attached.
     */
    LatestIssueFragment latestIssueFragment;

    // Facebook Session Status Callback
    private Session.StatusCallback statusCallback = new Session.StatusCallback() {
        @Override
        public void call(final Session session, final SessionState state, final Exception exception) {
            // Hands each session change to onSessionStateChanged, which runs while facebookHelper
            // is active.
            onSessionStateChanged(session, state, exception);
        }
    };

    // Updates the UI based on Facebook session status
    private void onSessionStateChanged(final Session session, SessionState state, Exception exception) {
        // An opened session closes the login fragment and fetches the profile; a closed session
        // changes nothing here.
        if (state.isOpened()) {
            navigator.removeFragment(this, AppConstants.ActionKeys.loginKey);
            fetchFacebookProfile();
        } else if (state.isClosed()) {
            // Session not open
        }
    }

    /**
     * Picks the year to list: the stored issue title unless it is "NONE", or else the newest year
     * in the database. When the database has no year (empty string), the list stays null and
     * refreshIssueList receives null.
     */
    private void loadShelfEntries() {
        List<IssueItem> issuesInList = null;
        if (!(userSettings.getIssueTitle()).equals("NONE")) {
            issuesInList = magazineDatabase.getIssuesByYearMonth(userSettings.getIssueTitle(), null);
        } else {
            if (!magazineDatabase.getLatestYear().equals("")) {
                issuesInList = magazineDatabase.getIssuesByYearMonth(magazineDatabase.getLatestYear(), null);
            }
        }
        // Clearing the flag means the back button and header buttons reload the shelf only once
        // after a login before they return to their normal behaviour.
        AppConstants.isLoggedIn = false;

        issueManager.refreshIssueList(issuesInList, this);
    }

    /**
     * Does nothing unless the active session is open and the network is up; the loading dialog is
     * hidden as soon as the Graph response arrives, whether or not it carries data.
     */
    private void fetchFacebookProfile() {
        // Request the user's profile through a Graph API call
        final Session session = Session.getActiveSession();
        if (session.isOpened() && issueManager.isNetworkConnected(this)) {
            // Show loading dialog
            final LoadingHelper loadingHelper = new LoadingHelper();
            loadingHelper.showLoading(this);
            // Captured before the asynchronous request so the LoginTask receives the token of the
            // session that made the request.
            final String accessToken = session.getAccessToken();

            Request request = new Request(
                    session,
                    "/me",
                    buildProfileParams(),
                    HttpMethod.GET,
                    new Request.Callback() {
                        public void onCompleted(Response response) {
                            loadingHelper.hideLoading();
                            if (response.getGraphObject() == null) {
                                System.out.println("Facebook insufficient details");
                                return;
                            }
                            JSONObject graphObject = response.getGraphObject().getInnerJSONObject();
                            String userId = "";
                            String userEmail = "";
                            String userName = "";

                            try {
                                // getString throws when a field is absent, so the fields after it
                                // keep "". For example, with no email granted, name is also left
                                // "", and the check below rejects the login.
                                userId = graphObject.getString("id");
                                userEmail = graphObject.getString("email");
                                userName = graphObject.getString("name");

                            } catch (JSONException jsonError) {
                                jsonError.printStackTrace();
                            }

                            // All three of id, email and name must be non-empty before the server
                            // login starts.
                            if (!userEmail.isEmpty() && !userId.isEmpty() && !userName.isEmpty()) {
                                new LoginTask(ShelfActivity.this,
                                        userId,
                                        getResources().getString(R.string.app_code),
                                        userSettings.getUserId(),
                                        userEmail,
                                        userName,
                                        accessToken)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                            } else {
                                System.out.println("Facebook insufficient details");
                            }
                        }
                    });
            request.executeAsync();
        }
    }

    /**
     * Limits the /me request to the id, name and email fields read in the callback.
     */
    private Bundle buildProfileParams() {
        Bundle params = new Bundle(1);
        params.putString("fields", "id,name,email");
        return params;
    }

    @Override
    public void onLoad() {
        loadShelfEntries();
    }

    @Override
    public void onReady() {
        // Marks a download in progress and removes duplicate rows before listing, so
        // refreshIssueList sees each issue once.
        AppConstants.isDownloading = true;
        magazineDatabase.deleteDuplicateIssues();

        List<IssueItem> issuesInList = magazineDatabase.getIssuesByYearMonth(userSettings.getIssueTitle(), null);

        issueManager.refreshIssueList(issuesInList, this);

        // Starts the same IssueSyncTask that showMessage and onCreate build.
        hideToolbar();
    }

    @Override
    public void onItemSelected(String selectedYear) {
        // Only relabels the button; the list is reloaded elsewhere.
        yearSelectorButton.setText(selectedYear);
    }

    @Override
    public void showError(String errorMessage) {
        // Only closes the settings fragment; the message text is not shown.
        navigator.removeFragment(this, AppConstants.ActionKeys.settingsKey);
    }

    @Override
    public void setBusy(boolean isBusy) {
        // NECESSARY EMPTY IMPLEMENTATION

    }

    @Override
    public void showMessage(String userName, String userMailAddress) {
        // The analytics label is the user id when no username is stored, otherwise the username.
        if (userSettings.getUsername().equals("")) {
            analyticsTracker.send(MapBuilder.createEvent(getResources().getString(R.string.app_analytics_category), "User Login", userSettings.getUserId(), null).
                    build());
        } else {
            analyticsTracker.send(MapBuilder.createEvent(getResources().getString(R.string.app_analytics_category), "User Login", userSettings.getUsername(), null).
                    build());
        }
        // Credentials are saved only when remember-me is off.
        if (!userSettings.isRememberMe()) {
            userSettings.saveCredentials(userName, userMailAddress);
        }
        navigator.removeFragment(this, AppConstants.ActionKeys.loginKey);
        AppConstants.isDownloading = true;

        new IssueSyncTask(this,
                appVersion,
                userSettings.getUsername(),
                AppConstants.apiVersion,
                userSettings.getUserId(),
                AppConstants.platformName,
                getResources().getString(R.string.app_code),
                AppConstants.magazineType,
                AppConstants.getIssuesMethod,
                getResources().getString(R.string.app_magazine_id),
                issueManager.buildKeyT(),
                userSettings.getCacheValue(getResources().getString(R.string.app_magazine_id)))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    @Override
    public void onFailure(String status) {
        // The status string is passed on as the SubscriptionID extra.
        Intent purchaseIntent = new Intent(ShelfActivity.this, PurchaseActivity.class);
        purchaseIntent.putExtra("SubscriptionID", (status));

        AppConstants.isOfflineMode = false;
        startActivity(purchaseIntent);
        // Finishing removes the shelf, so back from the purchase screen does not return here.
        finish();
    }

    @Override
    public void onNextPage() {
        // Creates the login button on first use and binds it to the active session; it is clicked
        // only when that session is already open.
        final Session session = Session.getActiveSession();
        if (facebookLoginButton == null) {
            facebookLoginButton = new LoginButton(ShelfActivity.this);
            facebookLoginButton.setSession(session);
        }
        if (session.isOpened()) {
            if (facebookLoginButton != null) {
                facebookLoginButton.performClick();
            }
        }
    }

    @Override
    public void onPreviousPage() {
        // Read permissions are set only when this method creates the button; a button first
        // created by onNextPage has none set here.
        if (facebookLoginButton == null) {
            facebookLoginButton = new LoginButton(ShelfActivity.this);
            facebookLoginButton.setReadPermissions(Arrays.asList("user_friends", "email"));
        }
        final Session session = Session.getActiveSession();
        if (session.isOpened()) {
            // An open session skips the login flow and fetches the profile directly; otherwise the
            // button click starts login, and the status callback later fetches the profile.
            fetchFacebookProfile();
        } else {
            facebookLoginButton.performClick();
        }
    }

    @Override
    public void showToolbar() {
        latestIssueFragment = (LatestIssueFragment) navigator.findFragment(this, AppConstants.ActionKeys.currentKey);
        // The second value of the magazine's stored setting is read as an integer. For example,
        // "3" hides the subscribe button and "0" shows it; null leaves the button unchanged, and a
        // non-numeric value throws NumberFormatException.
        if (magazineDatabase.getSetting(getResources().getString(R.string.app_magazine_id)).getSecond() != null) {

            if (Integer.valueOf(magazineDatabase.getSetting(getResources().getString(R.string.app_magazine_id)).getSecond()) > 0) {
                if (latestIssueFragment != null && latestIssueFragment.subscribeButton.isShown()) {
                    latestIssueFragment.subscribeButton.setVisibility(View.GONE);
                }
            } else {
                if (latestIssueFragment != null && !latestIssueFragment.subscribeButton.isShown()) {
                    latestIssueFragment.subscribeButton.setVisibility(View.VISIBLE);
                }
            }
        }

        if ((yearSelectorButton != null
                && !magazineDatabase.getYears().isEmpty()
                && magazineDatabase.getYears().get(0) != null)) {

            // The first year returned by getYears becomes the stored title, so the list below is
            // for that year.
            userSettings.setIssueTitle(magazineDatabase.getYears().get(0));
            yearSelectorButton.setText(userSettings.getIssueTitle());
        }


        List<IssueItem> issuesInList = magazineDatabase.getIssuesByYearMonth(userSettings.getIssueTitle(), null);

        loadingIndicator.hideLoading();
        issueManager.refreshIssueList(issuesInList, this);

        // Update the list in the background
        if (coverDownloadTask != null && coverDownloadTask.getStatus() != AsyncTask.Status.RUNNING) {
            coverDownloadTask = new ImageDownloadTask(this);
            coverDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new List[]{magazineDatabase.getUnreadIssues()});
        }
    }

    @Override
    public void hideToolbar() {
        // Sends a sync request built from the app version, user identity, platform, magazine type
        // and id, a key from IssueManager and the cached value stored for this magazine.
        new IssueSyncTask(ShelfActivity.this,
                appVersion,
                userSettings.getUsername(),
                AppConstants.apiVersion,
                userSettings.getUserId(),
                AppConstants.platformName,
                getResources().getString(R.string.app_code),
                AppConstants.magazineType,
                AppConstants.getIssuesMethod,
                getResources().getString(R.string.app_magazine_id),
                issueManager.buildKeyT(),
                userSettings.getCacheValue(getResources().getString(R.string.app_magazine_id)))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Delivers the Facebook login result to the session so the status callback can fire.
        facebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While the login flag is set, back reloads the shelf, which clears the flag, instead of
        // asking to exit.
        if (AppConstants.isLoggedIn) {
            loadShelfEntries();
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            // Resetting both values to "NONE" makes loadShelfEntries fall back to
                            // the newest year next time.
                            userSettings.setIssueId("NONE");
                            userSettings.setIssueTitle("NONE");
                            finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appVersion = AppUtils.getAppVersion(this);

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_shelf);

        // Activate UI Life Cycle Helper for Facebook integration
        facebookHelper = new UiLifecycleHelper(this, statusCallback);
        // Must run before any Facebook session use in this activity.
        facebookHelper.onCreate(savedInstanceState);

        // Initialize UI components
        logoView = (TextView) findViewById(R.id.iv_logo);
        settingsButton = (Button) findViewById(R.id.button_settings);
        yearSelectorButton = (Button) findViewById(R.id.button_yearselector);
        bookmarkView = (ImageView) findViewById(R.id.iv_shelf_bookmarkView);

        logoView.setTypeface(TypefaceCache.loadTypeface(this, AppConstants.robotoBoldFontPath));

        coverDownloadTask = new ImageDownloadTask(ShelfActivity.this);

        // Initialize utilities
        navigator = new FragmentNavigator();
        loadingIndicator = new LoadingHelper();
        magazineDatabase = new MagazineDao(this);
        analyticsTracker = EasyTracker.getInstance(this);
        analyticsTracker.set("&cd",
                "SHELF SCREEN");
        analyticsTracker.send(MapBuilder
                .createAppView()
                .build());

        issueManager = new IssueManager();
        userSettings = new UserPrefs(this);

        // "0" means nothing is pending; any other value is treated as the path of a file to
        // delete, after which the value is reset.
        if (!userSettings.getBookmarks().equals("0")) {
            AppUtils.deleteCorruptedFile(new File(userSettings.getBookmarks()));
            userSettings.setBookmarks("0");
        }

        // Check display size
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // Recorded in a global so other classes can tell extra-large screens apart.
            AppConstants.screenSize = "XLARGE";
        }

        // Read memory capacity
        final ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // The large heap class is only available from API 11 and counts only if the largeheap
        // resource is true. The value in MB is stored through setMemoryClass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getResources().getBoolean(R.bool.largeheap)) {
            // The large class is used only from Honeycomb on and only when the largeheap resource
            // is true.
            userSettings.setMemoryClass(am.getLargeMemoryClass());
        } else {
            userSettings.setMemoryClass(am.getMemoryClass());
        }

        yearSelectorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three header buttons share this rule: while the login flag is set, they
                // first reload the shelf.
                if (AppConstants.isLoggedIn) {
                    loadShelfEntries();
                }
                navigator.showDetailFragment(ShelfActivity.this, AppConstants.ActionKeys.yearSelKey);
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppConstants.isLoggedIn) {
                    loadShelfEntries();
                }
                // Settings do not open while a purchase is in progress.
                if (!AppConstants.isPurchasing) {
                    navigator.showDetailFragment(ShelfActivity.this, AppConstants.ActionKeys.settingsKey);
                }
            }
        });

        bookmarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppConstants.isLoggedIn) {
                    loadShelfEntries();
                }
                Bundle bookmarksBundle = new Bundle();
                bookmarksBundle.putString("ActivityFrom", "ShelfActivity");
                navigator.showFragment(ShelfActivity.this, AppConstants.ActionKeys.addBookmarkListKey, bookmarksBundle);
            }
        });
        IssueSyncTask updateIssues;
        // From the splash screen, the newest year is selected and stored. A sync runs only when
        // the network is connected, and the early return skips the cover download below.
        if (getIntent().getExtras().getBoolean("fromSplash")) {
            yearSelectorButton.setText(magazineDatabase.getLatestYear());
            userSettings.setIssueTitle(magazineDatabase.getLatestYear());

            issueManager.readScreenSize(ShelfActivity.this);
            // Refresh shelf
            if (!issueManager.isNetworkConnected(ShelfActivity.this)) {
                navigator.showMainFragment(this, AppConstants.ActionKeys.gridKey);
                navigator.showMainFragment(this, AppConstants.ActionKeys.currentKey);
            } else {
                navigator.showMainFragment(this, AppConstants.ActionKeys.gridKey);
                navigator.showMainFragment(this, AppConstants.ActionKeys.currentKey);
                updateIssues = new IssueSyncTask(this,
                        appVersion,
                        userSettings.getUsername(),
                        AppConstants.apiVersion,
                        userSettings.getUserId(),
                        AppConstants.platformName,
                        getResources().getString(R.string.app_code),
                        AppConstants.magazineType,
                        AppConstants.getIssuesMethod,
                        getResources().getString(R.string.app_magazine_id),
                        issueManager.buildKeyT(),
                        userSettings.getCacheValue(getResources().getString(R.string.app_magazine_id)));
                updateIssues.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
            return;
        }

        navigator.showMainFragment(this, AppConstants.ActionKeys.gridKey);
        navigator.showMainFragment(this, AppConstants.ActionKeys.currentKey);

        // The statusNone value means no year was chosen yet, so the newest year is shown.
        if (userSettings.getIssueTitle().equals(AppConstants.statusNone)) {
            yearSelectorButton.setText(magazineDatabase.getLatestYear());
        } else {
            yearSelectorButton.setText(userSettings.getIssueTitle());
        }

        // Without a sync pending, only the missing covers are downloaded; otherwise a full issue
        // sync runs.
        if (!AppConstants.isSyncing) {

            // Update the list in the background
            if (coverDownloadTask.getStatus() != AsyncTask.Status.RUNNING) {
                coverDownloadTask = new ImageDownloadTask(this);
                coverDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new List[]{magazineDatabase.getUnreadIssues()});
            }
        } else {
            updateIssues = new IssueSyncTask(this,
                    appVersion,
                    userSettings.getUsername(),
                    AppConstants.apiVersion,
                    userSettings.getUserId(),
                    AppConstants.platformName,
                    getResources().getString(R.string.app_code),
                    AppConstants.magazineType,
                    AppConstants.getIssuesMethod,
                    getResources().getString(R.string.app_magazine_id),
                    issueManager.buildKeyT(),
                    userSettings.getCacheValue(getResources().getString(R.string.app_magazine_id)));
            updateIssues.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the offline flag and the shared issue lists in StringLists so a later shelf
        // starts from empty state.
        AppConstants.isOfflineMode = false;
        super.onDestroy();

        facebookHelper.onDestroy();

        if (coverDownloadTask != null) {
            coverDownloadTask.cancel(true);
        }

        StringLists.issueIds.clear();
        StringLists.issueStates.clear();
        StringLists.issueDates.clear();
        StringLists.decryptIssueIds.clear();

        // prevent memory leaks
        if (logoView != null) {
            logoView.setTypeface(null);
        }

        if (yearSelectorButton != null) {
            // Detaching the drawable callback and the listener stops them from holding this
            // activity after it is destroyed.
            yearSelectorButton.getBackground().setCallback(null);
            yearSelectorButton.setOnClickListener(null);
            yearSelectorButton = null;
        }

        if (settingsButton != null) {
            settingsButton.getBackground().setCallback(null);
            settingsButton.setOnClickListener(null);
        }

        // Dismisses any dialog the loading helper still holds.
        loadingIndicator.clearDialog();
    }

    @Override
    protected void onPause() {
        // The settings and year-selector overlays are removed before pausing, so they are not
        // shown again on return.
        navigator.removeFragment(this, AppConstants.ActionKeys.settingsKey);
        navigator.removeFragment(this, AppConstants.ActionKeys.yearSelKey);
        super.onPause();

        facebookHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        facebookHelper.onResume();

        final Session session = Session.getActiveSession();
        // A session that opened while the screen was away closes the login fragment.
        if (session.isOpened()) {
            navigator.removeFragment(this, AppConstants.ActionKeys.loginKey);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /* (non-Javadoc)
    * @see android.app.Activity#onStart()
    */
    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so analytics counts the time this screen is visible.
        EasyTracker.getInstance(this).activityStart(this);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
