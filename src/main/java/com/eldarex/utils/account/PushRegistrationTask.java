/*
 * Registers a push-messaging registration id with a remote service on a background thread and
 * records success through MessagingTools. The constructor gets the key from
 * IssueManager.buildKeyT, reads the app code from resources and forms a combined key from the
 * plain registration id and app code, then encrypts those three values. sendRegistration posts
 * them with the category and action from AppConstants, and handleResult decrypts the reply with
 * the same key. A rejection message is shown as a toast, other failures are only logged, and no
 * loading indicator or dialog is involved.
 */
package com.eldarex.utils.account;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.eldarex.cache.AppConstants;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.UserPrefs;
import com.eldarex.data.request.PushRegistrationRequest;
import com.eldarex.utils.crypto.AesCipher;
import com.wts.highlightsgeniesmag.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushRegistrationTask extends AsyncTask<String, String, Void> {


    public Context context;
    com.eldarex.data.MagazineContentReader dbHelper;

    FragmentNavigator dialogHelper;
    UserPrefs prefs;
    IssueManager storage;
    com.eldarex.utils.database.MagazineDao store;
    public AesCipher crypto;
    String result = "";
    String registrationId = "", appCode = "", combinedKey = "", category = "",
            action = "", email = "", password = "";
    /**
     * Set once in the constructor and reused for decrypting the reply, so encryption and
     * decryption use the same key.
     */
    public String key = "";
    JSONObject response;


    public PushRegistrationTask(Context context, String registrationId) {

        this.context = context;
        storage = new IssueManager();
        dbHelper = new com.eldarex.data.MagazineContentReader(context);
        dialogHelper = new FragmentNavigator();
        // generate encryption key
        this.key = storage.buildKeyT();

        // get global params
        this.registrationId = registrationId;
        this.appCode = context.getResources().getString(R.string.app_code);
        this.category = AppConstants.magazineType;
        this.action = AppConstants.pushNotificationMethod;
        // Built from plain values before encryptParams replaces them; for example, id r1 and code
        // c2 give r1c2.
        this.combinedKey = registrationId + appCode;
        this.email = registrationId;

        // encrypt parameters
        encryptParams();

        store = new com.eldarex.utils.database.MagazineDao(context);
        prefs = new UserPrefs(context);

    }

    /**
     * Encrypt request parameters
     */
    private void encryptParams() {

        // Only the registration id, app code and combined key are encrypted; category and action
        // are sent as given. A failure is only logged and leaves the remaining values plain.
        crypto = new AesCipher();
        try {
            this.registrationId = crypto.encrypt(registrationId, key,
                    key.getBytes());
            this.appCode = crypto.encrypt(appCode, key,
                    key.getBytes());
            this.combinedKey = crypto.encrypt(combinedKey, key,
                    key.getBytes());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Handle Push Notification Result
     */
    private void handleResult() {

        // A reply equal to exceptionTag, or a null one, is skipped without any message. Otherwise
        // the result entry is decrypted, and the first element of the resulting JSON array decides
        // the outcome.
        crypto = new AesCipher();

        // network error handler
        if (!AppConstants.exceptionTag.equals(result)) {
            if (result != null) {
                try {
                    // get parsed result
                    response = new JSONObject(result);
                    String value = crypto.decrypt(
                            response.getString("result"), key,
                            key.getBytes());

                    JSONArray array = new JSONArray(value);
                    JSONObject json = array.getJSONObject(0);

                    // SU001 sets the stored registration status to true, and ER002 publishes the
                    // server message. Any other code leaves the status as it was.
                    if (json.getString("resCode").equals("SU001")) {
                        // mark as registered
                        com.eldarex.messaging.MessagingTools.setRegistrationStatus(context, true);

                    } else if (json.getString("resCode").equals("ER002")) {
                        if (json.getString("message") != null) {
                            publishProgress(json.getString("message"));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    protected void finishTask(Void result) {

        super.onPostExecute(result);
    }

    /**
     * Runs on the UI thread and shows values[0] as a short toast.
     */
    protected void showToast(String... values) {

        Toast.makeText(context, values[0], Toast.LENGTH_SHORT).show();
        super.onProgressUpdate(values);
    }

    /**
     * Posts to deltaRpcUrlSecondary with null as the second argument, then handles the reply on
     * the same background thread.
     */
    protected Void sendRegistration(String... params) {

        // create new request object
        PushRegistrationRequest connector = new PushRegistrationRequest(
                AppConstants.deltaRpcUrlSecondary, null, registrationId,
                combinedKey, category, action, appCode);

        // get request result
        result = connector.post(null, null);

        // process result
        handleResult();

        return null;
    }

    @Override
    protected void onCancelled() {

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
        showToast(values);
    }

    @Override
    protected Void doInBackground(String... arg0) {
        return sendRegistration(arg0);
    }

}
