/*
 * Runs one background sync of a magazine's issue catalogue against a remote service and writes the
 * result into the local store. The constructor encrypts the request fields with AesCipher and the
 * shared secretKey. onPreExecute shows a loading indicator. doInBackground posts a
 * VersionCheckRequest, then handleResponse decrypts the reply and applies its insert, update,
 * delete and purchased sections to MagazineDao in that order. onPostExecute refreshes the cover
 * and date shown by LatestIssueFragment and signals completion. The Context passed in must be a
 * FragmentActivity that also implements ContentCallback and ViewerControl, or the casts throw.
 */
package com.eldarex.utils.account;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.eldarex.cache.AppConstants;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.IssueItem;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.LoadingHelper;
import com.eldarex.cache.StringPair;
import com.eldarex.cache.StringRecord;
import com.eldarex.cache.UserPrefs;
import com.eldarex.callbacks.ContentCallback;
import com.eldarex.callbacks.ViewerControl;
import com.eldarex.data.request.VersionCheckRequest;
import com.eldarex.uicomponents.fragments2.LatestIssueFragment;
import com.eldarex.utils.crypto.AesCipher;
import com.eldarex.utils.database.MagazineDao;
import com.wts.highlightsgeniesmag.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String parameters and progress values are unused and there is no result value: every input
 * and output moves through the fields below.
 */
public class IssueSyncTask extends AsyncTask<String, String, Void> {
    /**
     * These hold plaintext only until encryptFields replaces them with ciphertext at the end of
     * the constructor; secretKey stays plain because it both encrypts the request and decrypts the
     * reply.
     */
    String response = "", secretKey = "", appVersion = "", userName = "", apiVersion = "", deviceId = "", platformName = "", appCode = "", appMagazineId = "";
    /**
     * magazineType and methodName are sent unencrypted. magazineId is read from resources and
     * filters every record in the reply, so entries for other magazines are skipped.
     */
    String combinedParams = "", magazineType = "", methodName = "", lastSyncTime = "", magazineId = "";
    public AesCipher cipher;
    /**
     * Scratch object that each insert, update and removal loop replaces for every matching record.
     */
    IssueItem currentIssue;
    /**
     * issueStore is recreated before each write, while issueDatabase is built once in the
     * constructor and used for reads, subscriptions and settings.
     */
    MagazineDao issueStore;
    IssueManager formatter;
    Context context;
    ContentCallback activityCallback;
    LoadingHelper progressHelper;
    UserPrefs preferences;
    LatestIssueFragment issueFragment;

    FragmentNavigator fragmentHelper;
    ViewerControl completionListener;
    MagazineDao issueDatabase;

    public IssueSyncTask(Context context, String appVersion, String userName, String apiVersion, String deviceId, String platformName, String appCode, String magazineType, String methodName, String appMagazineId, String key, String lastSyncTime) {
        this.context = context;
        formatter = new IssueManager();
        magazineId = context.getResources().getString(R.string.app_magazine_id);
        activityCallback = (ContentCallback) context;
        fragmentHelper = new FragmentNavigator();
        progressHelper = new LoadingHelper();
        this.secretKey = key;
        this.appVersion = appVersion;
        this.userName = userName;
        this.apiVersion = apiVersion;
        this.deviceId = deviceId;
        this.platformName = platformName;
        this.appCode = appCode;
        this.magazineType = magazineType;
        this.lastSyncTime = lastSyncTime;
        this.methodName = methodName;
        this.appMagazineId = appMagazineId;
        // Built from the plaintext values with no separators, so appVersion "1.0" followed by
        // userName "ann" gives "1.0ann…"; it must be assembled before encryptFields runs, which
        // then encrypts the whole string as one value.
        this.combinedParams = appVersion + userName + apiVersion + deviceId + platformName + appCode + appMagazineId + lastSyncTime;
        this.lastSyncTime = lastSyncTime;
        completionListener = (ViewerControl) context;
        encryptFields();

        // The stores are created after encryption because handleResponse and onPostExecute use
        // them, and neither runs before execute is called.
        issueDatabase = new MagazineDao(context);
        preferences = new UserPrefs(context);
    }

    /**
     * Each field is overwritten in place with the cipher output, using the key string and its
     * bytes as the last two arguments. If one call throws, the fields already processed stay
     * encrypted and the rest keep their plaintext, because the catch only prints the trace.
     */
    private void encryptFields() {
        this.cipher = new AesCipher();
        try {
            appVersion = cipher.encrypt(appVersion, secretKey, secretKey.getBytes());
            userName = cipher.encrypt(userName, secretKey, secretKey.getBytes());
            apiVersion = cipher.encrypt(apiVersion, secretKey, secretKey.getBytes());
            deviceId = cipher.encrypt(deviceId, secretKey, secretKey.getBytes());
            platformName = cipher.encrypt(platformName, secretKey, secretKey.getBytes());
            appCode = cipher.encrypt(appCode, secretKey, secretKey.getBytes());
            appMagazineId = cipher.encrypt(appMagazineId, secretKey, secretKey.getBytes());
            combinedParams = cipher.encrypt(combinedParams, secretKey, secretKey.getBytes());
            lastSyncTime = cipher.encrypt(lastSyncTime, secretKey, secretKey.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite its name, this method deletes nothing: it sets the read state of every stored issue
     * from the purchased folder names. For one issue the inner loop sets a buy state on each
     * mismatch and the read label on a match, then stops. With data ["A","B"], issue "B" gets a
     * buy state at "A" and then the read label, so the last write wins only on a match. An empty
     * or null array returns early and leaves the states from the insert and update passes
     * untouched.
     */
    private void deleteIssueRecords(JSONArray data) throws JSONException {
        if (data == null || data.length() == 0) {
            return;
        }

        List<IssueItem> issues = issueDatabase.getAllIssues();
        for (int counter = 0; counter < issues.size(); counter++) {
            for (int counter2 = 0; counter2 < data.length(); counter2++) {
                if (issues.get(counter).getFolderName().equals(data.getString(counter2))) {
                    issues.get(counter).setReadState(AppConstants.readLabel);
                    break;
                } else if (preferences.getCountryCode().equals("IN")) {
                    issues.get(counter).setReadState(AppConstants.buyInrPrefix);
                } else {
                    issues.get(counter).setReadState(AppConstants.buyUsdPrefix);
                }
            }
        }
        // The full list, including unchanged issues, is written back in one updateIssueStatus
        // call.
        issueStore = new MagazineDao(context);
        issueStore.updateIssueStatus(issues);
    }

    /**
     * Only MAGAZINE_ID and ISSUE_ID are filled in, so removeIssue receives an item carrying just
     * the title and folder name. A missing "data" array throws and stops the remaining steps in
     * handleResponse.
     */
    private void removeIssues(JSONObject data) throws JSONException {
        JSONArray dataArray = data.getJSONArray("data");
        for (int counter = 0; counter < dataArray.length(); counter++) {
            JSONObject innerObject = dataArray.getJSONObject(counter);
            if (innerObject.getString("MAGAZINE_ID").equals(magazineId)) {
                currentIssue = new IssueItem();
                currentIssue.setTitle(innerObject.getString("MAGAZINE_ID"));
                currentIssue.setFolderName(innerObject.getString("ISSUE_ID"));
                issueStore = new MagazineDao(context);
                issueStore.removeIssue(currentIssue);
            }
        }
    }

    private void insertIssueRecords(JSONObject data) throws JSONException {
        String amount = "";
        // The country code is stored before any pricing, so the "IN" checks below already see this
        // reply's value; an empty code keeps the one saved earlier.
        String countryCode = data.getString("countryCode");
        if (!countryCode.equals("")) {
            preferences.setCountryCode(countryCode);
        }
        JSONArray subscriptionArray = data.getJSONArray("subList");
        String priceInr = "";
        // Every subscription plan is saved. The plan with noIssues "1" supplies the single-issue
        // prices; if several match, the last one wins, and if none match both prices stay empty.
        for (int counter = 0; counter < subscriptionArray.length(); counter++) {
            JSONObject subscriptionObject = subscriptionArray.getJSONObject(counter);
            if (subscriptionObject.getString("noIssues").trim().equalsIgnoreCase("1")) {
                priceInr = subscriptionObject.getString("priceInr");
                amount = subscriptionObject.getString("amount");
            }
            StringRecord subscriptionInfo = new StringRecord();
            subscriptionInfo.setSubscriptionKey(subscriptionObject.getString(AppConstants.SubListTable.subscriptionKeyColumn));
            subscriptionInfo.setAmount(subscriptionObject.getString(AppConstants.SubListTable.amountColumn));
            subscriptionInfo.setPackageName(subscriptionObject.getString(AppConstants.SubListTable.packageNameColumn));
            subscriptionInfo.setSubscriptionId(subscriptionObject.getString(AppConstants.SubListTable.subscriptionIdColumn));
            subscriptionInfo.setPriceInr(subscriptionObject.getString(AppConstants.SubListTable.priceInrColumn));
            subscriptionInfo.setMagazineId(subscriptionObject.getString(AppConstants.SubListTable.magazineIdColumn));
            subscriptionInfo.setNoOfIssues(subscriptionObject.getString(AppConstants.SubListTable.noIssuesColumn));
            issueDatabase.saveSubscription(subscriptionInfo);
        }

        JSONArray dataArray = data.getJSONArray("data");
        for (int counter = 0; counter < dataArray.length(); counter++) {
            JSONObject innerObject = dataArray.getJSONObject(counter);
            if (innerObject.getString("MAGAZINE_ID").equals(magazineId)) {
                currentIssue = new IssueItem();
                currentIssue.setTitle(innerObject.getString("MAGAZINE_ID"));
                currentIssue.setFolderName(innerObject.getString("ISSUE_ID"));
                currentIssue.setSubtitle(innerObject.getString("ISSUE_NAME"));
                currentIssue.setDate(innerObject.getString("ISSUE_DATE"));
                currentIssue.setLastPage(innerObject.getInt("PARENT_ISSUE"));
                currentIssue.setPageCount(1);
                currentIssue.setCoverPath(innerObject.getString("COVER_PAGE_THUMB"));
                currentIssue.setPosition(0);
                currentIssue.setPath(innerObject.getString("PREVIEW_PDF_PATH"));
                currentIssue.setIndex(innerObject.getInt("PREVIEW_FLAG"));
                currentIssue.setPageRange(innerObject.getString("SPECIAL_ISSUE"));
                currentIssue.setDownloadUrl(innerObject.getString("SPECIAL_STATUS"));
                currentIssue.setLocalPath(innerObject.getString("DecryptIssueId"));
                // SPECIAL_ISSUE "0" marks a regular issue, priced from the single-issue plan;
                // other issues carry their own price. For example, country "IN", SPECIAL_ISSUE "0"
                // and plan priceInr "50" store "50" through setProgress.
                if (innerObject.getString("SPECIAL_ISSUE").equals("0")) {
                    if (preferences.getCountryCode().equals("IN")) {
                        currentIssue.setProgress(priceInr);
                    } else {
                        currentIssue.setProgress(amount);
                    }
                } else {
                    if (preferences.getCountryCode().equals("IN")) {
                        currentIssue.setProgress(innerObject.getString("PRICE"));
                    } else {
                        currentIssue.setProgress(innerObject.getString("PRICE_DLR"));
                    }
                }

                // Every new issue starts in a buy state; the purchased pass in handleResponse
                // later switches owned ones to the read label.
                if (preferences.getCountryCode().equals("IN")) {
                    currentIssue.setReadState(AppConstants.buyInrPrefix);
                } else {
                    currentIssue.setReadState(AppConstants.buyUsdPrefix);
                }

                issueStore = new MagazineDao(context);
                issueStore.saveIssue(currentIssue);
            }
        }

        // getString throws if "isSubscribed" is absent, which aborts the sync in handleResponse's
        // catch. A non-empty value is kept as a setting keyed by magazineId.
        String subscribed = data.getString("isSubscribed");
        if (subscribed != null && !subscribed.equals("")) {
            StringPair subscriptionStatus = new StringPair();
            subscriptionStatus.setFirst(magazineId);
            subscriptionStatus.setSecond(subscribed);
            issueDatabase.saveSetting(subscriptionStatus);
        }
    }

    /**
     * This repeats the insert mapping, but a regular issue takes its price from the subscription
     * stored under its title, which is the magazine id. It therefore relies on insertIssueRecords
     * having saved the plans earlier in the same pass. It also resets the read state to buy, which
     * is why the purchased pass must come after it.
     */
    private void updateIssueRecords(JSONObject data) throws JSONException {
        JSONArray dataArray = data.getJSONArray("data");
        for (int counter = 0; counter < dataArray.length(); counter++) {
            JSONObject innerObject = dataArray.getJSONObject(counter);
            if (innerObject.getString("MAGAZINE_ID").equals(magazineId)) {
                currentIssue = new IssueItem();
                currentIssue.setTitle(innerObject.getString("MAGAZINE_ID"));
                currentIssue.setFolderName(innerObject.getString("ISSUE_ID"));
                currentIssue.setSubtitle(innerObject.getString("ISSUE_NAME"));
                currentIssue.setDate(innerObject.getString("ISSUE_DATE"));
                currentIssue.setLastPage(innerObject.getInt("PARENT_ISSUE"));
                currentIssue.setPageCount(1);
                currentIssue.setCoverPath(innerObject.getString("COVER_PAGE_THUMB"));
                currentIssue.setPosition(0);
                currentIssue.setPath(innerObject.getString("PREVIEW_PDF_PATH"));
                currentIssue.setIndex(innerObject.getInt("PREVIEW_FLAG"));
                currentIssue.setPageRange(innerObject.getString("SPECIAL_ISSUE"));
                currentIssue.setDownloadUrl(innerObject.getString("SPECIAL_STATUS"));
                currentIssue.setLocalPath(innerObject.getString("DecryptIssueId"));
                if (innerObject.getString("SPECIAL_ISSUE").equals("0")) {
                    StringRecord subscriptionInfo = issueDatabase.getSubscription(currentIssue.getTitle());
                    if (preferences.getCountryCode().equals("IN")) {
                        currentIssue.setProgress(subscriptionInfo.getPriceInr());
                    } else {
                        currentIssue.setProgress(subscriptionInfo.getAmount());
                    }
                } else {
                    if (preferences.getCountryCode().equals("IN")) {
                        currentIssue.setProgress(innerObject.getString("PRICE"));
                    } else {
                        currentIssue.setProgress(innerObject.getString("PRICE_DLR"));
                    }
                }

                if (preferences.getCountryCode().equals("IN")) {
                    currentIssue.setReadState(AppConstants.buyInrPrefix);
                } else {
                    currentIssue.setReadState(AppConstants.buyUsdPrefix);
                }

                issueStore = new MagazineDao(context);
                issueStore.saveIssue(currentIssue);
            }
        }
    }

    private void handleResponse() {
        cipher = new AesCipher();
        // A null response or the exception tag skips the whole sync, so nothing in the store or
        // preferences changes.
        if (response != null && !response.equals(AppConstants.exceptionTag)) {
            try {
                JSONArray resultArray = new JSONArray(cipher.decrypt(new JSONObject(response).getString("result"), secretKey, secretKey.getBytes()));
                // The payload is decrypted a second time only for logging, which is split into
                // 1000-character pieces. A length of 2500 logs 0–1000, 1000–2000 and 2000–2500; an
                // exact multiple such as 2000 ends with an empty piece.
                String str = cipher.decrypt(new JSONObject(response).getString("result"), secretKey, secretKey.getBytes());
                final int chunkSize = 1000;
                final int strLength = str.length();
                for (int i = 0; i <= strLength / chunkSize; i++) {
                    int end = (i + 1) * chunkSize;
                    if (end > strLength) {
                        end = strLength;
                    }
                    Log.d("Response :", str.substring(i * chunkSize, end));
                }

                // Only the first element of the result array is read, and its message must equal
                // "Success" exactly.
                JSONObject innerObject = resultArray.getJSONObject(0);
                if (innerObject.getString("message").equals("Success")) {
                    // The order matters: inserts save the plans that updates read, updates reset
                    // read states that the purchased pass then corrects, and an exception at any
                    // step skips every later step, including storing the time.
                    JSONArray inserted = innerObject.getJSONArray("insert");
                    insertIssueRecords(inserted.getJSONObject(0));

                    JSONArray updated = innerObject.getJSONArray("update");
                    updateIssueRecords(updated.getJSONObject(0));

                    JSONArray deleted = innerObject.getJSONArray("delete");
                    removeIssues(deleted.getJSONObject(0));

                    JSONObject purchased = innerObject.getJSONArray("purchased").getJSONObject(0);
                    deleteIssueRecords(purchased.getJSONArray("data"));

                    // The server time is stored per magazine only after all four sections have
                    // been applied.
                    String cacheKey = innerObject.getString("time");
                    if (cacheKey != null) {
                        preferences.setCacheKey(magazineId, cacheKey);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected Void doInBackground(String... params) {
        // The request carries the encrypted fields plus the plain magazineType and methodName; the
        // varargs passed to execute are ignored.
        VersionCheckRequest versionCheckRequest = new VersionCheckRequest(AppConstants.deltaRpcUrlBackup, appVersion, userName, apiVersion, deviceId, platformName, appCode, combinedParams, magazineType, methodName, appMagazineId, lastSyncTime);
        try {
            response = versionCheckRequest.post(null, null);
        } catch (Exception ex) {
            progressHelper.hideLoading();
            ex.printStackTrace();
        }
        // This runs even after a failed post. The response then keeps its initial empty string, so
        // parsing throws and the exception is caught inside handleResponse.
        handleResponse();
        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        // The refresh only happens while a fragment is registered under currentKey. The latest
        // stored issue id is also published to the global latestIssueId.
        if (fragmentHelper.findFragment((FragmentActivity) context, AppConstants.ActionKeys.currentKey) != null) {
            IssueItem issue = issueDatabase.getLatestIssue();
            AppConstants.latestIssueId = issue.getFolderName();
            issueFragment = (LatestIssueFragment) fragmentHelper.findFragment((FragmentActivity) context, AppConstants.ActionKeys.currentKey);

            if (issueFragment != null) {
                issueFragment.coverImage.setImageDrawable(formatter.loadCover(AppConstants.latestIssueId, context));
                String currentText = issueFragment.editionView.getText().toString();
                // Only the text up to and including the first colon is kept, so "Edition: old"
                // becomes "Edition: " followed by the formatted date. Without a colon, indexOf
                // returns -1 and the whole label becomes a space followed by the date.
                issueFragment.editionView.setText(currentText.substring(0, currentText.indexOf(":") + 1) + " " + formatter.formatDate(issue.getDate()));
            }
        }

        // showToolbar serves as the completion signal; the loading indicator is hidden here
        // directly only when there is no listener.
        if (completionListener != null) {
            completionListener.showToolbar();
        } else {
            progressHelper.hideLoading();
        }
        super.onPostExecute(param);
    }

    @Override
    protected void onPreExecute() {
        // The loading indicator is shown on the UI thread before the background request starts.
        progressHelper.showLoading(context);
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
