/*
 * Sends a problem or feedback report, with user, app and device details, to a remote service on a
 * background thread and shows the outcome in an alert. The constructor replaces null arguments
 * with empty strings and concatenates the plain values into a payload. It then encrypts the fields
 * and the payload with the caller's key, so every value handed to the request is ciphertext except
 * the API version. onPreExecute shows a loading indicator, doInBackground stores the raw reply in
 * the result field, and onPostExecute parses that field, hides the indicator and picks the dialog.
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
import com.eldarex.data.request.SupportRequest;
import com.eldarex.utils.crypto.AesCipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackTask extends AsyncTask<String, String, Void> {

    public AesCipher crypto;
    /**
     * Holds the most recent outcome dialog; each showFeedbackResult call replaces it.
     */
    public AlertDialog dialog;
    Context context, appContext;
    com.eldarex.cache.IssueManager storage;
    FragmentNavigator dialogHelper;
    ViewerControl callbacks;
    LoadingHelper progress;
    JSONObject response;

    /**
     * The request fields start as empty strings and hold ciphertext once construction ends. result
     * holds the raw server reply, written on the background thread and read later on the UI
     * thread.
     */
    String name = "", email = "", contactNo = "",
            feedbackText = "", apiVersion = "", userName = "", userId = "",
            appName = "", appVersion = "", manufacturer = "", deviceModel = "", osVersion = "",
            payload = "", key = "", imageData = "", result = "";

    /**
     * Throws ClassCastException if the context does not implement ViewerControl. The key is kept
     * exactly as given and is used unencrypted as the cipher key.
     */
    public FeedbackTask(Context context, String name, String email,
                        String apiVersion, String userName, String userId, String appName,
                        String appVersion, String manufacturer, String deviceModel, String osVersion,
                        String contactNo, String feedbackText, String imageData, String key
    ) {
        this.context = context;
        this.appContext = context.getApplicationContext();
        this.callbacks = (ViewerControl) context;

        // initialize global params
        if (name != null) {
            this.name = name;
        } else {
            this.name = "";
        }

        if (email != null) {
            this.email = email;
        } else {
            this.email = "";
        }

        if (contactNo != null) {
            this.contactNo = contactNo;
        } else {
            this.contactNo = "";
        }

        if (feedbackText != null) {
            this.feedbackText = feedbackText;
        } else {
            this.feedbackText = "";
        }

        if (apiVersion != null) {
            this.apiVersion = apiVersion;
        } else {
            this.apiVersion = "";
        }

        if (userName != null) {
            this.userName = userName;
        } else {
            this.userName = "";
        }

        if (userId != null) {
            this.userId = userId;
        } else {
            this.userId = "";
        }

        if (appName != null) {
            this.appName = appName;
        } else {
            this.appName = "";
        }

        if (appVersion != null) {
            this.appVersion = appVersion;
        } else {
            this.appVersion = "";
        }

        if (manufacturer != null) {
            this.manufacturer = manufacturer;
        } else {
            this.manufacturer = "";
        }

        if (deviceModel != null) {
            this.deviceModel = deviceModel;
        } else {
            this.deviceModel = "";
        }

        if (osVersion != null) {
            this.osVersion = osVersion;
        } else {
            this.osVersion = "";
        }

        if (imageData != null) {
            this.imageData = imageData;
        } else {
            this.imageData = "";
        }

        if (key != null) {
            this.key = key;
        } else {
            this.key = "";
        }

        // combine contact details
        this.payload = name + email + userName + userId
                + appName + appVersion + manufacturer + deviceModel + osVersion
                + contactNo + feedbackText + imageData;

        // encrypt all parameters
        encryptFields();

        // initialize required class instances
        storage = new com.eldarex.cache.IssueManager();
        // Repeats the cast made above. The loading and navigation helpers created here are first
        // used by onPreExecute and the dialog callbacks.
        callbacks = (ViewerControl) this.context;
        progress = new LoadingHelper();
        dialogHelper = new FragmentNavigator();
    }

    /**
     * Encrypt request parameters
     */
    private void encryptFields() {

        // Replaces each field with its ciphertext, passing the key string and its platform-charset
        // bytes to every call. The payload was concatenated from the plain constructor arguments
        // before this runs. Its order is name, email, user name, user id, app name, app version,
        // manufacturer, device model, OS version, contact number, feedback text and image data,
        // and it is encrypted as one block. If any call throws, fields already replaced stay
        // encrypted, the rest keep their plain values, and the error is only logged.
        crypto = new AesCipher();

        try {
            this.name = crypto.encrypt(name, key,
                    key.getBytes());
            this.email = crypto.encrypt(email, key,
                    key.getBytes());
            this.userName = crypto.encrypt(userName, key,
                    key.getBytes());
            this.userId = crypto.encrypt(userId, key,
                    key.getBytes());
            this.appName = crypto.encrypt(appName, key,
                    key.getBytes());
            this.appVersion = crypto.encrypt(appVersion, key,
                    key.getBytes());
            this.manufacturer = crypto.encrypt(manufacturer, key,
                    key.getBytes());
            this.deviceModel = crypto.encrypt(deviceModel, key,
                    key.getBytes());
            this.osVersion = crypto.encrypt(osVersion, key,
                    key.getBytes());
            this.contactNo = crypto.encrypt(contactNo, key,
                    key.getBytes());
            this.feedbackText = crypto.encrypt(feedbackText, key,
                    key.getBytes());
            this.imageData = crypto.encrypt(imageData, key,
                    key.getBytes());
            this.payload = crypto.encrypt(payload, key,
                    key.getBytes());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Runs on the UI thread from onPostExecute and ignores its parameter, reading the reply from
     * the result field instead. The reply must be a JSON object whose result entry is itself the
     * text of a JSON array. Only the first element's message and resCode are read.
     */
    protected void showFeedbackResult(Void result) {

        progress.hideLoading();

        // Reading response
        try {
            // parse and get json object from result string
            response = new JSONObject(this.result);
            JSONArray array = new JSONArray(response.getString("result"));

            // retrieve json object
            JSONObject object = array.getJSONObject(0);
            String data = object.getString("message");
            // SU001 shows the server message and closes the feedback screen once OK is pressed.
            // ER002 and any other code both show the server message as the title above a fixed
            // not-sent text, and leave the screen open.
            if (object.getString("resCode").equals("SU001")) {
                // feedback accepted
                this.dialog = new AlertDialog.Builder(context).create();
                this.dialog.setTitle("Problem & Feedback");
                this.dialog.setMessage(data);
                this.dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                // Removes the fragment registered under the feedback key, so the
                                // context must be a FragmentActivity by this point.
                                dialogHelper.removeFragment((FragmentActivity) context,
                                        AppConstants.ActionKeys.feedbackKey);
                            }
                        });
                this.dialog.show();
            } else if (object.getString("resCode").equals("ER002")) {
                // feedback rejected
                this.dialog = new AlertDialog.Builder(context).create();
                this.dialog.setTitle(data);
                this.dialog.setMessage("Feedback Not Send");
                this.dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                this.dialog.show();
            } else {
                // any other response
                this.dialog = new AlertDialog.Builder(
                        context).create();
                this.dialog.setTitle(data);
                this.dialog.setMessage("Feedback Not Send");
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
            // A reply that cannot be parsed or lacks these fields ends here, with the indicator
            // already hidden and no dialog shown. If the post threw, result keeps its initial
            // value, which JSONObject cannot parse.
            e.printStackTrace();
        }

        super.onPostExecute(result);
    }

    protected void updateProgress(String... values) {

        super.onProgressUpdate(values);
    }

    /**
     * Runs on the background thread and builds the request from the fields encrypted in the
     * constructor, posting it to AppConstants.deltaRpcUrl.
     */
    protected Void sendFeedback(String... params) {

        // send feedback request
        SupportRequest connector = new SupportRequest(
                AppConstants.deltaRpcUrl, name, email, apiVersion,
                userName, userId, appName, appVersion, manufacturer, deviceModel,
                osVersion, contactNo, feedbackText, imageData, payload);

        try {
            // Stores the reply for showFeedbackResult; both null arguments go straight to the
            // request's post.
            result = connector.post(null, null);

        } catch (Exception ex) {
            // On failure the indicator is hidden here, and showFeedbackResult hides it again
            // before failing to parse the unchanged result.
            progress.hideLoading();
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after cancellation, so the indicator must
        // be hidden here too.
        progress.hideLoading();
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Void result) {
        showFeedbackResult(result);
    }

    @Override
    protected void onPreExecute() {
        // Shown before the background work starts; showFeedbackResult or onCancelled hides it.
        progress.showLoading(context);
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Forwards progress values to the base implementation through updateProgress.
        updateProgress(values);
    }

    @Override
    protected Void doInBackground(String... arg0) {
        return sendFeedback(arg0);
    }
}
