/*
 * Requests password recovery for a username and email on a background thread and reports the
 * outcome in a dialog. The constructor reads the app code from resources and uses the stored user
 * id from UserPrefs as the device id. The outcome reaches the UI through publishProgress rather
 * than onPostExecute. recoverPassword posts the request, handleResponse publishes a status, and
 * onProgressUpdate turns that status into a dialog and hides the loading indicator shown in
 * onPreExecute.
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
import com.eldarex.cache.UserPrefs;
import com.eldarex.data.request.ForgotPasswordRequest;
import com.wts.highlightsgeniesmag.R;

import org.json.JSONObject;

public class ForgotPasswordTask extends AsyncTask<String, String, Void> {
    UserPrefs prefs;
    AlertDialog dialog;
    Context context;
    LoadingHelper progress;
    FragmentNavigator dialogHelper;
    JSONObject response;
    /**
     * These values are passed to the request as given.
     */
    String username = "", email = "", appCode = "", deviceId = "", result = "";

    public ForgotPasswordTask(Context context, String username,
                          String email) {

        this.context = context;
        this.prefs = new UserPrefs(context);
        this.username = username;
        this.email = email;
        this.appCode = context.getResources().getString(R.string.app_code);
        this.progress = new LoadingHelper();
        this.deviceId = prefs.getUserId();
        this.dialogHelper = new FragmentNavigator();

    }

    /**
     * Handle request response from server
     */
    private void handleResponse(String result) {
        // Runs on the background thread and publishes exactly one update per call. It sends FP100
        // or Warning with the server msg as a second value. It sends exceptionTag alone for a null
        // reply, a reply equal to exceptionTag, or a reply that is not JSON or lacks code or msg.
        if (result != null) {
            if (!result.equals(AppConstants.exceptionTag)) {
                try {
                    response = new JSONObject(result);
                    // pass the server message with its status header
                    if (response.getString("code").equals("FP100")) {
                        // msg is read before publishProgress is called, so a missing msg drops
                        // into the catch and only the failure tag is published.
                        publishProgress("FP100",
                                response.getString("msg"));
                    } else {
                        publishProgress("Warning",
                                response.getString("msg"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // report a reply that is not JSON or lacks a field as a connection failure
                    publishProgress(AppConstants.exceptionTag);
                }
            } else {
                // report connection failure
                publishProgress(AppConstants.exceptionTag);
            }
        } else {
            // report connection failure if no result is returned
            publishProgress(AppConstants.exceptionTag);
        }
    }

    /**
     * Nothing remains to do here because handleResponse has already reported the outcome through a
     * progress update.
     */
    protected void finishTask(Void result) {
        super.onPostExecute(result);
    }

    /**
     * Runs on the UI thread. values[0] is the status and values[1] the message, which is present
     * only for FP100 and Warning. This is the one place the indicator is hidden on both success
     * and failure, so every run depends on handleResponse publishing.
     */
    protected void showResultDialog(String... values) {

        progress.hideLoading();

        if (values[0].equals(AppConstants.exceptionTag)) {
            dialogHelper.showActivityAlert((FragmentActivity) context, "Warning",
                    "Unable to connect with server. Please try later.");
        } else if (values[0].equals("FP100")) {
            dialog = new AlertDialog.Builder((FragmentActivity) context).create();
            dialog.setTitle("Success..!");
            dialog.setMessage(values[1]);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismisses through the task's own dialog field, then shows the login
                            // fragment before removing the forgot-password fragment.
                            ForgotPasswordTask.this.dialog.dismiss();
                            // show login fragment
                            dialogHelper.showDetailFragment((FragmentActivity) context, AppConstants.ActionKeys.loginKey);
                            // remove forgot password fragment
                            dialogHelper.removeFragment((FragmentActivity) context, AppConstants.ActionKeys.forgotPasswordKey);
                        }
                    });
            dialog.show();
        } else if (values[0].equals("Warning")) {
            dialogHelper.showActivityAlert((FragmentActivity) context, "Warning",
                    values[1]);
        }

        super.onProgressUpdate(values);
    }

    /**
     * Runs on the background thread. Posts the values to recoverPasswordUrl with an empty second
     * argument, then handles the reply here instead of in onPostExecute.
     */
    protected Void recoverPassword(String... params) {
        // create new request object
        ForgotPasswordRequest connector = new ForgotPasswordRequest(
                AppConstants.recoverPasswordUrl, "", username, email,
                appCode, deviceId);

        // get request result
        result = connector.post(null, null);

        // handle response
        handleResponse(result);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        finishTask(result);
    }

    @Override
    protected void onPreExecute() {
        progress.showLoading(context);
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        showResultDialog(values);
    }

    @Override
    protected Void doInBackground(String... arg0) {
        return recoverPassword(arg0);
    }

}
