/*
 * Fetches an issue's content from a remote service on a background thread and saves the decrypted
 * reply as a text file in the issue's folder. If that file exists and the local database lists PDF
 * names for the issue, it opens the reader and finishes the shelf screen. The constructor keeps
 * the plain issue id as the folder name and builds a combined key from the plain ids, user name
 * and API version. It encrypts those values with the caller's key before requestDownload posts
 * them. Failures are published as progress and shown as warning alerts, and every path that
 * touches AppConstants.isOfflineMode sets it to false.
 */
package com.eldarex.utils.account;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.eldarex.cache.AppConstants;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.LoadingHelper;
import com.eldarex.cache.UserPrefs;
import com.eldarex.callbacks.ViewerControl;
import com.eldarex.data.request.IssueAccessRequest;
import com.eldarex.screens.ShelfActivity;
import com.eldarex.utils.crypto.AesCipher;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenIssueTask extends AsyncTask<String, String, Void> {


    public Context context;
    ViewerControl callbacks;
    UserPrefs prefs;
    com.eldarex.utils.database.MagazineDao store;
    /**
     * folder keeps the plain issue id for file paths and database lookups, because issueId is
     * replaced by ciphertext. type is set once to AppConstants.encryptionVersion.
     */
    String result = "", key = "", magazineId = "", issueId = "",
            userName = "", apiVersion = "", combinedKey = "", magazineType = "",
            type = "", methodName = "", folder = "", extra = "";
    private com.eldarex.data.MagazineContentReader dbHelper;
    FragmentNavigator dialogHelper;
    IssueManager storage;
    public AesCipher crypto;
    JSONObject response;
    LoadingHelper progress;

    /**
     * The context must be a FragmentActivity for alerts and a ShelfActivity for openReader.
     * magazineType and methodName are passed to the request without encryption.
     */
    public OpenIssueTask(Context context, String key, String magazineId, String issueId,
                         String userName, String apiVersion, String magazineType, String methodName) {

        this.context = context;
        storage = new IssueManager();
        dialogHelper = new FragmentNavigator();
        dbHelper = new com.eldarex.data.MagazineContentReader(context);
        progress = new LoadingHelper();
        this.key = key;
        this.magazineId = magazineId;
        this.issueId = issueId;
        this.userName = userName;
        this.apiVersion = apiVersion;
        this.type = AppConstants.encryptionVersion;
        this.magazineType = magazineType;
        this.methodName = methodName;
        // Must be set before encryptFields replaces issueId with ciphertext.
        this.folder = issueId;
        // Example: magazine m1, issue i2, user u and API version v3 give m1i2uv3 before
        // encryption.
        this.combinedKey = magazineId + issueId + userName
                + apiVersion;
        this.callbacks = (ViewerControl) this.context;

        // encrypt all parameters
        encryptFields();

        store = new com.eldarex.utils.database.MagazineDao(context);
        prefs = new UserPrefs(context);

    }

    /**
     * Encrypt request parameters
     */
    private void encryptFields() {

        // Encrypts each value with the key string and its platform-charset bytes. A failure is
        // only logged and leaves the remaining values plain.
        crypto = new AesCipher();

        try {
            this.magazineId = crypto.encrypt(magazineId, key, key.getBytes());
            this.issueId = crypto.encrypt(issueId, key,
                    key.getBytes());
            this.userName = crypto.encrypt(userName, key,
                    key.getBytes());
            this.apiVersion = crypto.encrypt(apiVersion, key, key.getBytes());
            this.combinedKey = crypto.encrypt(combinedKey, key,
                    key.getBytes());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Opens the reader only when AppConstants.downloadingIssueId differs from the issue id stored
     * in UserPrefs, then finishes the shelf screen so the reader replaces it. An
     * IllegalStateException from either step is ignored.
     */
    private void openReader() {

        try {
            if (!AppConstants.downloadingIssueId.equals(prefs.getIssueId())) {
                // call reader to open selected ebook
                Intent intent = new Intent(context,
                        com.eldarex.screens.ReaderActivity.class);
                intent.putExtra("ReaderType", "PDF");
                intent.putExtra("DownloadType", true);
                AppConstants.isOfflineMode = false;
                // Start the activity
                context.startActivity(intent);
                ((ShelfActivity) context).finish();
            }
        } catch (IllegalStateException e) {
        }

    }

    /**
     * Store the issue content if the response succeeded, otherwise alert the user
     */

    private void handleDownloadResponse() {

        crypto = new AesCipher();

        AppConstants.isOfflineMode = false;

        // Runs on the background thread. A reply equal to exceptionTag, or a null one, publishes
        // the connection error message. Otherwise the result entry is decrypted with the same key,
        // and the decrypted text must be a JSON array.
        if (AppConstants.exceptionTag.equals(result)) {
            // report connection failure
            AppConstants.isOfflineMode = false;
            publishProgress(AppConstants.connectionErrorMessage);
        } else {
            if (result != null) {
                try {
                    // get parsed result string to json object
                    response = new JSONObject(result);
                    String value = crypto.decrypt(
                            response.getString("result"), key,
                            key.getBytes());
                    JSONArray array = new JSONArray(value);
                    JSONObject json = array.getJSONObject(0);

                    // On Success the whole decrypted array text is written to the issue folder,
                    // where finishTask later looks for it. On ER002 the server message is
                    // published. Any other code produces no alert.
                    if (json.getString("message").equals("Success")) {
                        // write to text file if content is downloaded
                        IssueManager.writeTextFile(folder,
                                value, context);
                    } else {
                        // show invalid content status
                        if (json.getString("resCode").equals("ER002")) {
                            if (json.getString("message") != null) {
                                publishProgress(json.getString("message"));
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Bad JSON, a decryption that throws or a missing field is reported as a
                    // connection error.
                    ex.printStackTrace();
                    // an unreadable reply is reported as a connection failure
                    publishProgress(AppConstants.connectionErrorMessage);
                }
            } else {
                // report connection failure if no result is returned
                AppConstants.isOfflineMode = false;
                publishProgress(AppConstants.connectionErrorMessage);
            }
        }

    }


    /**
     * Runs on the UI thread after the background work. For folder 42 the file checked is the
     * issues directory followed by 42/42.txt. The reader opens only when the reply was not
     * exceptionTag, the file exists and the database returns at least one PDF name for the folder.
     * When the file is missing, nothing is shown here beyond what handleDownloadResponse
     * published.
     */
    protected void finishTask(Void result) {

        String filePath = IssueManager.getIssuesDir(context) + folder
                + "/" + folder + ".txt";
        // open reader if issue content downloaded successfully
        if (!AppConstants.exceptionTag.equals(this.result)) {
            if (storage.fileExists(filePath)) {
                if (dbHelper.getPdfNames(folder).size() != 0) {
                    // start reader
                    openReader();
                } else {
                    AppConstants.isOfflineMode = false;
                    dialogHelper.showActivityAlert((FragmentActivity) context, "Warning",
                            "No Supported file content. Please contact customer service for more details.");
                }
            }
        }

        // Hidden on every outcome, as onCancelled does for a cancelled run.
        progress.hideLoading();
        super.onPostExecute(result);
    }

    /**
     * Runs on the UI thread for each published message and shows values[0] as the alert text.
     */
    protected void showWarning(String... values) {

        dialogHelper.showActivityAlert((FragmentActivity) context, "Warning",
                values[0]);

        super.onProgressUpdate(values);
    }

    protected Void requestDownload(String... params) {

        // create new request object
        IssueAccessRequest connector = new IssueAccessRequest(
                AppConstants.deltaRpcUrlBackup, magazineId, issueId, userName, apiVersion,
                combinedKey, magazineType, methodName, type);

        // get request result
        result = connector.post(null, null);

        // process request result
        handleDownloadResponse();

        return null;
    }

    @Override
    protected void onCancelled() {

        progress.hideLoading();
        AppConstants.isOfflineMode = false;
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Void result) {
        finishTask(result);
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        showWarning(values);
    }

    @Override
    protected Void doInBackground(String... arg0) {
        return requestDownload(arg0);
    }

}
