/*
 * Fills a grid of magazine issues, where each cell shows a cover, a date title, a status footer
 * button and a delete icon, all read by position from four parallel lists kept in StringLists.
 * getView records each bound cover ImageView in coverViews under a key, and the PageCache progress
 * callback looks views up by that key to set the loaded bitmap. Each bind also sizes the cell by
 * screen class and reattaches click listeners that capture the current position. A cover tap goes,
 * by login, READ state, free space and network, to the reader, a download or preview task, the
 * purchase screen, or an alert.
 */
package com.eldarex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.eldarex.cache.AppConstants;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.IssueItem;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.LoadingHelper;
import com.eldarex.cache.PageCache;
import com.eldarex.cache.StringRecord;
import com.eldarex.cache.TypefaceCache;
import com.eldarex.cache.UserPrefs;
import com.eldarex.cache2.StringLists;
import com.eldarex.data.MagazineContentReader;
import com.eldarex.screens.PurchaseActivity;
import com.eldarex.screens.ReaderActivity;
import com.eldarex.uicomponents.reader.PreviewDownloadTask;
import com.eldarex.utils.account.OpenIssueTask;
import com.eldarex.utils.database.MagazineDao;
import com.eldarex.utils.trash.TrashMagazineTask;
import com.wts.highlightsgeniesmag.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShelfGridAdapter extends BaseAdapter {

    /**
     * Used both as the Context for views and intents and as the screen that is finished after a
     * reader, purchase or preview screen is started.
     */
    private Activity activity;
    /**
     * Queried by openIssue and checkAndOpen for the PDF names of the selected issue; a null or
     * empty result stops the issue from opening and shows an alert instead.
     */
    public MagazineContentReader issueDatabase;

    private Context context;
    private LayoutInflater inflater;
    private UserPrefs userSettings;
    /**
     * Supplies the subscription record that opens PurchaseActivity, and removes an issue's stored
     * articles when that issue's delete icon is tapped.
     */
    private MagazineDao subscriptionStore;
    private FragmentNavigator alertHelper;
    private IssueManager fileUtils;
    private Animation shakeAnimation;

    /**
     * Written by the cover click handler just before checkAndOpen reads it, so within one tap the
     * assignment must come first.
     */
    public String filePath;
    /**
     * Starts as an empty list and is replaced by each getPdfNames call in openIssue and
     * checkAndOpen.
     */
    List<String> supportedFiles;
    int itemCount = 0;
    /**
     * Filled from R.string.app_magazine_id in the constructor; passed to OpenIssueTask and used as
     * the key for the subscription lookup.
     */
    String magazineId = "";

    /**
     * Maps a key to the cover ImageView currently registered for it: the adapter position for
     * positions above 0, and a distinct non-positive key for each view bound to position 0. The
     * PageCache listener reads this map to decide which views to refresh.
     */
    HashMap<Integer, ImageView> coverViews;
    PageCache coverLoader;
    IssueItem issueItem;
    LoadingHelper loadingIndicator;
    public EasyTracker tracker;
    /**
     * Recomputed in pixels on every getView, so they hold the sizes from the most recent bind.
     */
    int gridWidth, gridHeight, gridMargin, footerHeight;

    /**
     * Leaves every field null or at its default; getView and the click handlers depend on the
     * fields set by the other constructor, while getCount only reads StringLists.
     */
    public ShelfGridAdapter() {
    }

    /**
     * The four lists are stored in StringLists by reference and read by position. issueDates holds
     * the dates shown as titles, issueStates holds footer labels ("READ" or other), issueIds holds
     * issue ids used as cover keys, and decryptIssueIds holds the ids stored as reader states. All four must be the same length as
     * issueIds, or getView indexes past the end.
     */
    @SuppressLint("UseSparseArrays")
    public ShelfGridAdapter(Activity activity, ArrayList<String> issueDates,
                            ArrayList<String> issueStates, ArrayList<String> issueIds,
                            ArrayList<String> decryptIssueIds) {
        this.context = activity;
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        magazineId = activity.getResources().getString(R.string.app_magazine_id);
        // The StringLists fields are static, so a second adapter built later replaces the lists
        // this one reads in getView and in its click handlers.
        StringLists.issueDates = issueDates;
        StringLists.issueStates = issueStates;
        StringLists.issueIds = issueIds;
        StringLists.decryptIssueIds = decryptIssueIds;
        issueDatabase = new MagazineContentReader(context);
        supportedFiles = new ArrayList<String>();
        userSettings = new UserPrefs(context);
        subscriptionStore = new MagazineDao(activity);
        // itemCount is a snapshot taken here. getCount reads StringLists.issueIds directly, so
        // later changes to that list are not reflected in itemCount.
        itemCount = issueIds.size();
        alertHelper = new FragmentNavigator();
        fileUtils = new IssueManager();
        loadingIndicator = new LoadingHelper();
        issueItem = new IssueItem();
        tracker = EasyTracker.getInstance(context);
        shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
        coverViews = new HashMap<Integer, ImageView>();
        Bitmap defaultBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.cover);

        // PageCache calls this with the position whose cover became available; only views still
        // registered for that position in coverViews are refreshed, so a view already recycled to
        // another position is left alone.
        PageCache.ProgressListener listener = new PageCache.ProgressListener() {
            @Override
            public void onProgress(int index) {
                // Example: with views registered under 0 and -1, both receive the bitmap for
                // issueIds.get(0), since position 0 has no single key.
                if (index == 0) {
                    // Views bound to position 0 are stored under non-positive keys
                    for (Integer key : coverViews.keySet()) {

                        if (key <= 0) {
                            ImageView v = coverViews.get(key);
                            v.setImageBitmap(coverLoader.getBitmap(StringLists.issueIds.get(index), coverPath(StringLists.issueIds.get(index)), "" + index));
                            v.invalidate();

                        }
                    }
                } else if (coverViews.containsKey(index) && index < StringLists.issueIds.size()) {

                    // The size check skips a callback whose position no longer exists in a list
                    // that has since shrunk.
                    ImageView v = coverViews.get(index);
                    v.setImageBitmap(coverLoader.getBitmap(StringLists.issueIds.get(index), coverPath(StringLists.issueIds.get(index)), "" + index));
                    v.invalidate();
                }
            }


        };
        // The default cover bitmap is what getBitmap hands out until the real cover is loaded.
        coverLoader = new PageCache("100", "100", defaultBitmap, listener);
    }

    /**
     * Joins the covers directory and the file name with no separator, so the directory string must
     * end with one; for id "42" the result is that directory followed by "42.jpg".
     */
    public String coverPath(String fileName) {
        return fileUtils.getCoversDir(context) + fileName + ".jpg";
    }


    /**
     * Drops cached bitmaps and every view mapping; a later getView repopulates coverViews and
     * requests covers again from the same cache object.
     */
    public void release() {
        if (coverLoader != null) {
            coverLoader.clear();
        }
        if (coverViews != null) {
            coverViews.clear();
        }
    }

    @Override
    public int getCount() {
        // Reads the shared list on each call rather than itemCount, so it follows additions and
        // removals made through StringLists.issueIds; a null list gives an empty grid.
        if (StringLists.issueIds == null)
            return 0;

        return StringLists.issueIds.size();
    }

    @Override
    public Object getItem(int position) {
        // The position itself serves as both item and id; code that needs the issue reads
        // StringLists at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one cell: finds or creates its holder, re-registers its cover view in coverViews,
     * requests the cover, sizes the frame, sets title and footer, toggles shake animation and
     * delete icon, then replaces all three click listeners so they capture this position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final ShelfViewHolder holderRef;

        if (convertView == null) {
            // Inflated with a null parent, so the layout params of the XML root are not applied;
            // the frame size is set explicitly further down.
            vi = inflater.inflate(R.layout.shelf_grid_item, null);
            holderRef = new ShelfViewHolder();
            holderRef.titleView = (TextView) vi.findViewById(R.id.tv_header);
            holderRef.frameLayout = (RelativeLayout) vi
                    .findViewById(R.id.Rl_imageframe);
            holderRef.deleteView = (ImageView) vi.findViewById(R.id.iv_delete);
            holderRef.coverView = (ImageView) vi
                    .findViewById(R.id.iv_cover_page);
            holderRef.footerButton = (Button) vi.findViewById(R.id.b_footer);

            // Typefaces are set only when the view is created, because a recycled view keeps the
            // ones it already has.
            holderRef.titleView.setTypeface(TypefaceCache.loadTypeface(
                    activity, AppConstants.robotoLightFontPath));
            holderRef.footerButton.setTypeface(TypefaceCache.loadTypeface(
                    activity, AppConstants.robotoBoldFontPath));


            // Position 0 can be bound by several views; each gets a free non-positive key
            if (position == 0) {
                // Example: with keys 0 and -1 taken, the loop steps 0, -1, -2 and takes -2.
                int lCount = 0;
                while (coverViews.containsKey(lCount)) {
                    lCount--;
                }
                holderRef.position = lCount;
            } else {
                holderRef.position = position;
            }

            // The tag lets a recycled convertView return the same holder, along with the
            // coverViews key it last used.
            vi.setTag(holderRef);
        } else {
            holderRef = (ShelfViewHolder) vi.getTag();
        }

        // Unregister this view's old key before picking a new one. Otherwise a recycled view stays
        // mapped to its previous position and gets that position's cover. A key that another view
        // has taken since stays with that view.
        if (coverViews.get(holderRef.position) == holderRef.coverView) {
            coverViews.remove(holderRef.position);
        }

        // For a new view this picks the same key as the block above, because that key has not been
        // put into the map yet. A recycled view rebound to position 0 first frees its old key, so
        // it takes the highest free key at or below 0, which may be that same key.
        if (position == 0) {
            int lCount = 0;
            while (coverViews.containsKey(lCount)) {
                lCount--;
            }
            holderRef.position = lCount;
        } else {
            holderRef.position = position;
        }

        // The view is registered before its cover is requested, so any progress callback for this
        // position that arrives after the request reaches this view.
        coverViews.put(holderRef.position, holderRef.coverView);

        // Uses the real position, not the map key, for the issue id, the cover path and the index
        // string passed to the cache.
        holderRef.coverView.setImageBitmap(coverLoader.getBitmap(
                StringLists.issueIds.get(position),
                coverPath(StringLists.issueIds.get(position)), "" + position));

        RelativeLayout.LayoutParams rlp = null;

        // Screens wider than 640 and taller than 720, as reported by fileUtils, pick sizes by
        // AppConstants.screenSize. Any other screen gets a fixed 140 by 170 dp frame with an 8 sp
        // title and no footer or margin changes.
        if (fileUtils.getScreenWidth(activity) > 640 && fileUtils.getScreenHeight(activity) > 720) {
            // This uses reference comparison, so it matches only when screenSize holds these same
            // interned literals.
            if (AppConstants.screenSize == "XLARGE") {

                // applyDimension scales dp by the display density and the cast truncates: at
                // density 1.5, 240 dp gives 360 px and 280 dp gives 420 px.
                gridWidth = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 240, activity.getResources()
                                .getDisplayMetrics());
                gridHeight = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 280, activity.getResources()
                                .getDisplayMetrics());
                footerHeight = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 25, activity.getResources()
                                .getDisplayMetrics());

                // setTextSize with a bare float uses sp units, so these sizes also follow the
                // user's font scale.
                holderRef.titleView.setTextSize(15f);
                holderRef.footerButton.setTextSize(14f);
                holderRef.footerButton.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, footerHeight));

                gridMargin = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 6, activity.getResources()
                                .getDisplayMetrics());
                // A 6 dp margin on every side means each cell takes its frame size plus 12 dp in
                // both directions.
                rlp = new RelativeLayout.LayoutParams(gridWidth, gridHeight);
                rlp.leftMargin = gridMargin;
                rlp.rightMargin = gridMargin;
                rlp.topMargin = gridMargin;
                rlp.bottomMargin = gridMargin;


            } else if (AppConstants.screenSize == "LARGE") {

                // Same steps as the XLARGE branch with a 200 by 220 dp frame; the footer height
                // and margins are unchanged.
                gridWidth = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 200, activity.getResources()
                                .getDisplayMetrics());
                gridHeight = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 220, activity.getResources()
                                .getDisplayMetrics());
                footerHeight = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 25, activity.getResources()
                                .getDisplayMetrics());

                holderRef.titleView.setTextSize(15f);
                holderRef.footerButton.setTextSize(14f);
                holderRef.footerButton.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, footerHeight));

                gridMargin = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 6, activity.getResources()
                                .getDisplayMetrics());
                rlp = new RelativeLayout.LayoutParams(gridWidth, gridHeight);
                rlp.leftMargin = gridMargin;
                rlp.rightMargin = gridMargin;
                rlp.topMargin = gridMargin;
                rlp.bottomMargin = gridMargin;

            } else {

                // Any other screenSize value lands here, including one equal in content but held
                // in a different String instance: a 140 by 190 dp frame, a 20 dp footer and text
                // one sp smaller.
                gridWidth = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 140, activity.getResources()
                                .getDisplayMetrics());
                gridHeight = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 190, activity.getResources()
                                .getDisplayMetrics());
                footerHeight = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources()
                                .getDisplayMetrics());

                holderRef.titleView.setTextSize(13f);
                holderRef.footerButton.setTextSize(12f);
                holderRef.footerButton.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, footerHeight));

                gridMargin = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 6, activity.getResources()
                                .getDisplayMetrics());
                rlp = new RelativeLayout.LayoutParams(gridWidth, gridHeight);
                rlp.leftMargin = gridMargin;
                rlp.rightMargin = gridMargin;
                rlp.topMargin = gridMargin;
                rlp.bottomMargin = gridMargin;


            }
        } else {


            // The footer keeps whatever layout params the inflated layout or an earlier bind of
            // this recycled view gave it, and the frame gets no margins.
            gridWidth = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 140, activity.getResources()
                            .getDisplayMetrics());
            gridHeight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 170, activity.getResources()
                            .getDisplayMetrics());

            holderRef.titleView.setTextSize(8f);

            rlp = new RelativeLayout.LayoutParams(gridWidth, gridHeight);


        }

        // Every branch above assigns rlp, so the frame always receives a size for the current
        // screen class.
        holderRef.frameLayout.setLayoutParams(rlp);


        holderRef.titleView.setText(StringLists.issueDates.get(position));

        // AppConstants.isLoggedIn, a global flag separate from userSettings.isLoggedIn, puts every
        // cell into a shaking state with the delete icon shown. When it is false the animations
        // are cleared, which also stops a shake left on a recycled view.
        if (AppConstants.isLoggedIn) {
            holderRef.footerButton.startAnimation(shakeAnimation);
            holderRef.titleView.startAnimation(shakeAnimation);
            // Only the exact string "READ" gets the green background; any other state is shown as
            // its own text on red.
            if (StringLists.issueStates.get(position).equals("READ")) {
                holderRef.footerButton.setText("READ");
                holderRef.footerButton
                        .setBackgroundResource(R.drawable.issue_selector_green);
            } else {
                holderRef.footerButton.setText(StringLists.issueStates
                        .get(position));
                holderRef.footerButton
                        .setBackgroundResource(R.drawable.issue_selector_red);
            }
            holderRef.coverView.startAnimation(shakeAnimation);
            holderRef.frameLayout.startAnimation(shakeAnimation);
            holderRef.deleteView.setVisibility(View.VISIBLE);

        } else {
            if (StringLists.issueStates.get(position).equals("READ")) {
                holderRef.footerButton.setText("READ");
                holderRef.footerButton
                        .setBackgroundResource(R.drawable.issue_selector_green);
            } else {
                holderRef.footerButton.setText(StringLists.issueStates
                        .get(position));
                holderRef.footerButton
                        .setBackgroundResource(R.drawable.issue_selector_red);
            }
            holderRef.footerButton.clearAnimation();
            holderRef.titleView.clearAnimation();
            holderRef.coverView.clearAnimation();
            holderRef.frameLayout.clearAnimation();
            // INVISIBLE rather than GONE keeps the delete icon's space, so cells lay out the same
            // whether or not the icon is shown.
            holderRef.deleteView.setVisibility(View.INVISIBLE);
        }


        // A new listener is set on each bind, so the position it captures always matches the
        // cell's current data.
        holderRef.coverView.setOnClickListener(new View.OnClickListener() {


            // Opens an issue already on disk. The marker path is the issues directory, the id, a
            // slash, the id again and ".txt", so id "42" gives a path ending in "42/42.txt". A
            // missing file shows the connection error, since this method is also used when there
            // is no network.
            private void openIssue() {
                String issuePath = IssueManager.getIssuesDir(context)
                        + userSettings.getIssueId() + "/"
                        + userSettings.getIssueId() + ".txt";
                if (fileUtils.fileExists(issuePath)) {
                    supportedFiles = issueDatabase
                            .getPdfNames(userSettings.getIssueId());
                    // A null or empty list of PDF names means there is nothing to show, so loading
                    // is hidden and the tap guard cleared before the alert.
                    if (supportedFiles != null && supportedFiles.size() != 0) {
                        startReader();
                    } else {
                        AppConstants.isOfflineMode = false;
                        loadingIndicator.hideLoading();
                        alertHelper.showActivityAlert(
                                (FragmentActivity) context,
                                "Warning",
                                "No Supported file content. Please contact customer service for more details.");
                    }
                } else {
                    AppConstants.isOfflineMode = false;
                    loadingIndicator.hideLoading();
                    alertHelper
                            .showActivityAlert(
                                    (FragmentActivity) activity,
                                    "Warning",
                                    AppConstants.connectionErrorMessage);
                }
            }


            // Opens the reader with DownloadType false; startDownloadReader differs only by
            // passing true. Both hide loading, clear the tap guard and finish this activity after
            // starting the reader.
            private void startReader() {
                loadingIndicator.hideLoading();
                Intent nIntent = new Intent(context, ReaderActivity.class);
                nIntent.putExtra("ReaderType", "PDF");
                nIntent.putExtra("DownloadType", false);
                AppConstants.isOfflineMode = false;
                context.startActivity(nIntent);
                activity.finish();
            }


            // An IllegalStateException from starting the reader or finishing the activity is
            // caught and dropped; the loading indicator has already been hidden by then.
            private void startDownloadReader() {
                try {
                    loadingIndicator.hideLoading();
                    Intent nIntent = new Intent(context, ReaderActivity.class);
                    nIntent.putExtra("ReaderType", "PDF");
                    nIntent.putExtra("DownloadType", true);
                    AppConstants.isOfflineMode = false;
                    context.startActivity(nIntent);
                    activity.finish();
                } catch (IllegalStateException ex) {
                }
            }

            // Reached only after onClick has found filePath on disk, so the first test normally
            // holds; if it did not, supportedFiles would keep the value a previous call left in
            // it.
            public void checkAndOpen() {
                if (fileUtils.fileExists(filePath)) {
                    supportedFiles = issueDatabase
                            .getPdfNames(userSettings.getIssueId());
                }
                if (supportedFiles != null && supportedFiles.size() != 0) {
                    startDownloadReader();

                } else {
                    AppConstants.isOfflineMode = false;
                    loadingIndicator.hideLoading();

                    alertHelper
                            .showActivityAlert(
                                    (FragmentActivity) context,
                                    "Warning",
                                    "No Supported file content. Please contact customer service for more details.");
                }
            }

            // isOfflineMode acts as a tap guard: a tap while it is true does nothing, and it is
            // set before any work starts. The alert, reader, purchase and preview paths clear it,
            // while the OpenIssueTask path leaves it set.
            @Override
            public void onClick(View v) {
                if (!AppConstants.isOfflineMode) {
                    AppConstants.isOfflineMode = true;
                    loadingIndicator.showLoading(context);
                    // When AppConstants.isLoggedIn is true, the tap only shows and then hides
                    // loading in the final else.
                    if (!AppConstants.isLoggedIn) {
                        // The tapped issue's id and decryptIssueIds entry are saved first; every
                        // path below reads the id back through getIssueId.
                        userSettings.setIssueId(StringLists.issueIds
                                .get(position));
                        userSettings.setReaderState(StringLists.decryptIssueIds
                                .get(position));
                        if (userSettings.isLoggedIn()) {
                            // READ issues are opened in full; any other state goes to the purchase
                            // or preview handling.
                            if (StringLists.issueStates.get(position).equals(
                                    "READ")) {
                                // The free-space check compares megabytes against
                                // AppConstants.minFreeSpaceMb.
                                if (fileUtils.getFreeSpaceMb(context) > AppConstants.minFreeSpaceMb) {
                                    // Without a network connection the issue can only be opened
                                    // from disk, through openIssue.
                                    if (fileUtils
                                            .isNetworkConnected(activity)) {
                                        // The same "<id>/<id>.txt" path that openIssue builds,
                                        // kept in the field so checkAndOpen can test it.
                                        filePath = IssueManager
                                                .getIssuesDir(context)
                                                + userSettings.getIssueId()
                                                + "/"
                                                + userSettings.getIssueId()
                                                + ".txt";
                                        if (!fileUtils.fileExists(filePath)) {
                                            // No local copy exists yet, so OpenIssueTask runs on
                                            // the thread pool with the issue id, username and API
                                            // constants; the loading indicator and tap guard are
                                            // left as they are.
                                            new OpenIssueTask(
                                                    activity,
                                                    fileUtils.buildKeyT(),
                                                    magazineId,
                                                    StringLists.issueIds
                                                            .get(position),
                                                    userSettings.getUsername(),
                                                    AppConstants.apiVersion,
                                                    AppConstants.magazineType,
                                                    AppConstants.getJsonDataMethod)
                                                    .executeOnExecutor(
                                                            AsyncTask.THREAD_POOL_EXECUTOR);
                                        } else {
                                            // When the issue id equals downloadingIssueId, it takes
                                            // the openIssue path instead of checkAndOpen.
                                            if (AppConstants.downloadingIssueId
                                                    .equals(userSettings
                                                            .getIssueId())) {
                                                openIssue();
                                            } else {
                                                checkAndOpen();
                                            }
                                        }
                                    } else {
                                        openIssue();
                                    }
                                } else {
                                    AppConstants.isOfflineMode = false;
                                    loadingIndicator.hideLoading();
                                    alertHelper
                                            .showActivityAlert(
                                                    (FragmentActivity) activity,
                                                    "Warning",
                                                    "You do not have sufficient space to download the files. Please clear some files and retry.");
                                }
                            } else {
                                // The footer button sets isRestored around its performClick call,
                                // so footer taps on issues that are not READ land in this branch.
                                if (AppConstants.isRestored) {
                                    if (fileUtils
                                            .isNetworkConnected(context)) {
                                        // With a null record nothing is opened, but the loading
                                        // indicator and flags below are still reset.
                                        StringRecord record = subscriptionStore
                                                .getSubscription(magazineId);
                                        if (record != null) {
                                            Intent pIntent = new Intent(
                                                    context,
                                                    PurchaseActivity.class);
                                            pIntent.putExtra("SubscriptionID",
                                                    record.getSubscriptionId());
                                            AppConstants.isDirty = true;
                                            context.startActivity(pIntent);
                                            activity.finish();
                                        }
                                    } else {
                                        alertHelper
                                                .showActivityAlert(
                                                        (FragmentActivity) activity,
                                                        "Warning",
                                                        AppConstants.connectionErrorMessage);
                                    }
                                    // These resets run on both network outcomes, and clearing
                                    // isRestored here means a later cover tap takes the preview
                                    // path.
                                    loadingIndicator.hideLoading();
                                    AppConstants.isOfflineMode = false;
                                    AppConstants.isRestored = false;
                                } else {
                                    // The guard is cleared at once on the preview path, whether
                                    // the preview then opens, downloads or fails.
                                    AppConstants.isOfflineMode = false;
                                    // The preview path is the previews directory, the id and
                                    // "/preview.pdf"; an existing file opens the reader in Preview
                                    // mode with DownloadType false.
                                    String previewPath = fileUtils
                                            .getPreviewsDir(context)
                                            + userSettings.getIssueId()
                                            + "/preview.pdf";
                                    if (fileUtils.fileExists(previewPath)) {
                                        Intent nIntent = new Intent(context,
                                                ReaderActivity.class);
                                        nIntent.putExtra("ReaderType",
                                                "Preview");
                                        nIntent.putExtra("DownloadType", false);

                                        context.startActivity(nIntent);
                                        loadingIndicator.hideLoading();
                                        activity.finish();
                                    } else {
                                        if (fileUtils
                                                .isNetworkConnected(context)) {
                                            // With no local preview, PreviewDownloadTask is given
                                            // the activity and run on the thread pool; the loading
                                            // indicator is left showing here.
                                            PreviewDownloadTask task = new PreviewDownloadTask(
                                                    activity);
                                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        } else {
                                            loadingIndicator.hideLoading();
                                            alertHelper
                                                    .showActivityAlert(
                                                            (FragmentActivity) activity,
                                                            "Warning",
                                                            AppConstants.connectionErrorMessage);
                                        }
                                    }
                                }
                            }
                        } else {
                            // A signed-out user tapping the footer is sent to the login fragment
                            // rather than to purchase.
                            if (AppConstants.isRestored) {
                                AppConstants.isOfflineMode = false;
                                loadingIndicator.hideLoading();
                                alertHelper
                                        .showDetailFragment(
                                                (FragmentActivity) activity,
                                                AppConstants.ActionKeys.loginKey);
                                AppConstants.isRestored = false;
                            } else {
                                // Signed-out cover taps get the same preview handling as signed-in
                                // taps on issues that are not READ.
                                AppConstants.isOfflineMode = false;
                                String previewPath = fileUtils.getPreviewsDir(context)
                                        + userSettings.getIssueId()
                                        + "/preview.pdf";
                                if (fileUtils.fileExists(previewPath)) {
                                    Intent nIntent = new Intent(context,
                                            ReaderActivity.class);
                                    nIntent.putExtra("ReaderType", "Preview");
                                    nIntent.putExtra("DownloadType", false);
                                    context.startActivity(nIntent);
                                    loadingIndicator.hideLoading();
                                    activity.finish();
                                } else {
                                    if (fileUtils
                                            .isNetworkConnected(context)) {
                                        PreviewDownloadTask task = new PreviewDownloadTask(
                                                activity);
                                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        loadingIndicator.hideLoading();
                                        alertHelper
                                                .showActivityAlert(
                                                        (FragmentActivity) activity,
                                                        "Warning",
                                                        AppConstants.connectionErrorMessage);
                                    }
                                }
                            }
                        }
                    } else {
                        // Undoes the guard and loading indicator that were set just above.
                        AppConstants.isOfflineMode = false;
                        loadingIndicator.hideLoading();
                    }
                }
            }

        });

        // Acts only when AppConstants.isLoggedIn is false. performClick runs the cover listener
        // synchronously, so isRestored is true for exactly that call and is reset right after.
        holderRef.footerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AppConstants.isLoggedIn) {
                    AppConstants.isRestored = true;
                    holderRef.coverView.performClick();
                    AppConstants.isRestored = false;
                }
            }

        });

        // Starts TrashMagazineTask for this issue on the thread pool and, without waiting for it,
        // removes this user's stored articles for the issue through MagazineDao. The grid's lists
        // are not changed here.
        holderRef.deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrashMagazineTask trashTask = new TrashMagazineTask(context);
                trashTask
                        .executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR,
                                new String[]{StringLists.issueIds
                                        .get(position)});
                subscriptionStore.removeArticleByIssue(
                        userSettings.getUsername(),
                        StringLists.issueIds.get(position));

            }

        });

        return vi;
    }

    /**
     * Keeps a cell's views so recycled rows skip findViewById; position holds the cell's
     * coverViews key, which for adapter position 0 is 0 or a negative number.
     */
    private static class ShelfViewHolder {
        public TextView titleView;
        public ImageView deleteView;
        public ImageView coverView;
        public Button footerButton;
        public RelativeLayout frameLayout;
        int position;
    }

}
