/*
 * Restores a user's purchases through a remote service on a background thread and reports the
 * outcome in a dialog. The constructor builds a combined key from the plain username, password and
 * app code, then encrypts those four values with the caller's key; the device id is sent as given.
 * restorePurchase posts the request and returns the decrypted reply text, which AsyncTask hands to
 * onPostExecute. The UI side therefore parses that text rather than the raw result field. On
 * SU001, confirming the dialog closes the restore and logout screens and hides the toolbar through
 * ViewerControl.
 */
package com.eldarex.utils.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.eldarex.cache.AppConstants;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.LoadingHelper;
import com.eldarex.callbacks.ViewerControl;
import com.eldarex.data.request.RestoreAccountRequest;
import com.eldarex.utils.crypto.AesCipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String result is the decrypted reply text, or an empty string on any failure.
 */
public class RestorePurchaseTask extends AsyncTask<String, String, String> {

    public AesCipher crypto;
    public AlertDialog dialog;
    Context context, appContext;
    com.eldarex.cache.IssueManager storage;
    FragmentNavigator dialogHelper;
    ViewerControl callbacks;
    LoadingHelper progress;
    JSONObject response;

    /**
     * result holds the raw reply written on the background thread; the decrypted text is passed
     * along and not stored in a field.
     */
    String username = "", password = "", appCode = "",
            key = "", deviceId = "", combinedKey = "", result = "";

    public RestorePurchaseTask(Context context, String username,
                               String password, String appCode, String deviceId, String key) {
        // get global params
        this.context = context;
        this.appContext = context.getApplicationContext();
        // The context must implement ViewerControl, and it is also cast to FragmentActivity when
        // the success dialog is confirmed.
        this.callbacks = (ViewerControl) context;
        this.username = username;
        this.password = password;
        this.appCode = appCode;
        this.key = key;
        this.deviceId = deviceId;
        // Built from plain values before encryptFields replaces them; for example, u1, p2 and c3
        // give u1p2c3.
        this.combinedKey = username + password + appCode;

        // encrypt all parameters
        encryptFields();

        // initialize required class instances
        storage = new com.eldarex.cache.IssueManager();
        callbacks = (ViewerControl) this.context;
        progress = new LoadingHelper();
        dialogHelper = new FragmentNavigator();

    }

    /**
     * Encrypt request parameters
     */
    private void encryptFields() {

        // Each value is encrypted with the key string and its platform-charset bytes. A failure is
        // only logged and leaves the remaining values plain.
        crypto = new AesCipher();

        try {
            this.username = crypto.encrypt(username, key,
                    key.getBytes());
            this.password = crypto.encrypt(password, key,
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
     * Runs on the UI thread with the decrypted text; the parameter shadows the result field. The
     * text must be a JSON array, and only the first element's message and resCode are read.
     */
    protected void showRestoreResult(String result) {

        progress.hideLoading();

        // Reading response
        try {
            // parse and get json object from result string
            JSONArray array = new JSONArray(result);

            // retrieve json object
            JSONObject object = array.getJSONObject(0);
            String data = object.getString("message");
            // SU001 gives a success dialog; any other code shows the server message under a
            // warning title.
            if (object.getString("resCode").equals("SU001")) {
                // purchase restored
                this.dialog = new AlertDialog.Builder(context).create();
                this.dialog.setTitle("Restore Wink Purchase");
                this.dialog.setMessage(data);
                this.dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();

                                // remove fragment
                                if (dialogHelper != null) {
                                    // Both the restore and logout fragments are removed, then the
                                    // toolbar is hidden through the activity's callbacks.
                                    dialogHelper.removeFragment((FragmentActivity) context,
                                            AppConstants.ActionKeys.restorePurchaseKey);
                                }
                                dialogHelper.removeFragment((FragmentActivity) context,
                                        AppConstants.ActionKeys.logoutKey);

                                callbacks.hideToolbar();

                            }
                        });
                this.dialog.show();
            } else {
                // display failure message
                this.dialog = new AlertDialog.Builder(
                        context).create();
                this.dialog.setTitle("Warning");
                this.dialog.setMessage(data);
                this.dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                this.dialog.show();
            }

        } catch (JSONException e) {
            // Text that cannot be parsed, such as the empty string returned after a failed
            // request, is only logged; the indicator is hidden but no dialog appears.
            e.printStackTrace();
        }

        super.onPostExecute(result);
    }

    protected void updateProgress(String... values) {

        super.onProgressUpdate(values);
    }

    /**
     * Decrypt request result
     */
    private String decryptResult() {

        // Decrypts the result entry of the raw reply with the same key used for the request. A
        // null reply, bad JSON, a missing entry or a decryption that throws all yield an empty
        // string.
        crypto = new AesCipher();

        if (result != null) {
            try {
                // get parsed result
                response = new JSONObject(result);
                String value = crypto.decrypt(
                        response.getString("result"), key,
                        key.getBytes());
                return value;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Runs on the background thread. If post throws, the indicator is hidden and result keeps its
     * previous value, which decryptResult turns into an empty string.
     */
    protected String restorePurchase(String... params) {

        // send restore request
        RestoreAccountRequest connector = new RestoreAccountRequest(
                AppConstants.deltaRpcUrlShared, username, password, appCode,
                combinedKey, deviceId);
        try {
            result = connector.post(null, null);

        } catch (Exception ex) {
            progress.hideLoading();
            ex.printStackTrace();
        }
        return decryptResult();
    }

    @Override
    protected void onCancelled() {
        // AsyncTask skips onPostExecute after cancellation, so the indicator is hidden here.
        progress.hideLoading();
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String result) {
        showRestoreResult(result);
    }

    @Override
    protected void onPreExecute() {
        // Shown before the background work starts; showRestoreResult or onCancelled hides it.
        progress.showLoading(context);
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        updateProgress(values);
    }

    @Override
    protected String doInBackground(String... arg0) {
        return restorePurchase(arg0);
    }

}
