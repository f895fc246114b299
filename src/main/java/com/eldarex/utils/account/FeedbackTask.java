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
    public AlertDialog dialog;
    Context context, appContext;
    com.eldarex.cache.IssueManager storage;
    FragmentNavigator dialogHelper;
    ViewerControl callbacks;
    LoadingHelper progress;
    JSONObject response;

    String name = "", email = "", subject = "",
            device = "", version = "", appId = "", osVersion = "",
            model = "", locale = "", userId = "", token = "", message = "",
            payload = "", key = "", extra = "", result = "";

    public FeedbackTask(Context context, String name, String email,
                        String version, String appId, String osVersion, String model,
                        String locale, String userId, String token, String message,
                        String subject, String device, String extra, String key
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

        if (subject != null) {
            this.subject = subject;
        } else {
            this.subject = "";
        }

        if (device != null) {
            this.device = device;
        } else {
            this.device = "";
        }

        if (version != null) {
            this.version = version;
        } else {
            this.version = "";
        }

        if (appId != null) {
            this.appId = appId;
        } else {
            this.appId = "";
        }

        if (osVersion != null) {
            this.osVersion = osVersion;
        } else {
            this.osVersion = "";
        }

        if (model != null) {
            this.model = model;
        } else {
            this.model = "";
        }

        if (locale != null) {
            this.locale = locale;
        } else {
            this.locale = "";
        }

        if (userId != null) {
            this.userId = userId;
        } else {
            this.userId = "";
        }

        if (token != null) {
            this.token = token;
        } else {
            this.token = "";
        }

        if (message != null) {
            this.message = message;
        } else {
            this.message = "";
        }

        if (extra != null) {
            this.extra = extra;
        } else {
            this.extra = "";
        }

        if (key != null) {
            this.key = key;
        } else {
            this.key = "";
        }

        // combine contact details
        this.payload = name + email + appId + osVersion
                + model + locale + userId + token + message
                + subject + device + extra;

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

        crypto = new AesCipher();

        try {
            this.name = crypto.encrypt(name, key,
                    key.getBytes());
            this.email = crypto.encrypt(email, key,
                    key.getBytes());
            this.appId = crypto.encrypt(appId, key,
                    key.getBytes());
            this.osVersion = crypto.encrypt(osVersion, key,
                    key.getBytes());
            this.model = crypto.encrypt(model, key,
                    key.getBytes());
            this.locale = crypto.encrypt(locale, key,
                    key.getBytes());
            this.userId = crypto.encrypt(userId, key,
                    key.getBytes());
            this.token = crypto.encrypt(token, key,
                    key.getBytes());
            this.message = crypto.encrypt(message, key,
                    key.getBytes());
            this.subject = crypto.encrypt(subject, key,
                    key.getBytes());
            this.device = crypto.encrypt(device, key,
                    key.getBytes());
            this.extra = crypto.encrypt(extra, key,
                    key.getBytes());
            this.payload = crypto.encrypt(payload, key,
                    key.getBytes());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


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
            e.printStackTrace();
        }

        super.onPostExecute(result);
    }

    protected void updateProgress(String... values) {

        super.onProgressUpdate(values);
    }

    protected Void sendFeedback(String... params) {

        // send feedback request
        SupportRequest connector = new SupportRequest(
                AppConstants.deltaRpcUrl, name, email, version,
                appId, osVersion, model, locale, userId, token,
                message, subject, device, extra, payload);

        try {
            result = connector.post(null, null);

        } catch (Exception ex) {
            progress.hideLoading();
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        progress.hideLoading();
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Void result) {
        showFeedbackResult(result);
    }

    @Override
    protected void onPreExecute() {
        progress.showLoading(context);
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        updateProgress(values);
    }

    @Override
    protected Void doInBackground(String... arg0) {
        return sendFeedback(arg0);
    }
}
