/*
 * Registers a new account on a background thread and, on success, records an analytics event and
 * starts a login with the same email and password. The constructor uses the email as the request
 * key, and requestRegistration posts the values as given and stores the raw reply.
 * handleRegistration parses that reply on the UI thread. A UR100 code shows the server message as
 * a toast, tracks the event, starts AccountCheckTask and removes the registration fragment. Any
 * other code or a null reply shows a warning alert.
 */
package com.eldarex.utils.account;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.eldarex.cache.AppConstants;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.LoadingHelper;
import com.eldarex.cache.UserPrefs;
import com.eldarex.data.request.RegisterRequest;
import com.wts.highlightsgeniesmag.R;

import org.json.JSONObject;

public class RegisterUserTask extends AsyncTask<String, String, Void> {

    FragmentActivity activity;
    FragmentNavigator dialogHelper;
    IssueManager storage;
    LoadingHelper progress;
    EasyTracker tracker;
    JSONObject response;
    UserPrefs prefs;
    String email = "", password = "", appCode = "", deviceId = "", key = "", fullName = "", result = "", category = "";

    public RegisterUserTask(FragmentActivity activity, String fullName,
                            String password, String appCode, String deviceId, String email) {

        this.email = email;
        this.password = password;
        this.appCode = appCode;
        this.deviceId = deviceId;
        this.fullName = fullName;
        // The email doubles as the key value sent with the request.
        this.key = email;
        this.activity = activity;

        this.dialogHelper = new FragmentNavigator();
        this.storage = new IssueManager();
        this.tracker = EasyTracker.getInstance(activity);
        this.progress = new LoadingHelper();
        this.prefs = new UserPrefs(this.activity);
        this.category = activity.getResources().getString(R.string.app_analytics_category);
    }

    /**
     * Shows the indicator again for the login step and runs AccountCheckTask on the shared thread
     * pool, passing the stored user id from UserPrefs with the credentials. Without a connection,
     * the indicator is hidden and a warning is shown instead.
     */
    private void startLogin() {

        progress.showLoading(activity);

        //check internet connectivity
        boolean network = storage.isNetworkConnected(activity);
        if (network) {
            AccountCheckTask task = new AccountCheckTask(activity, email, password, prefs.getUserId());
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // return if there is no internet
            progress.hideLoading();
            dialogHelper.showActivityAlert(activity, "Warning",
                    "Unable to connect with server. Please try later.");
        }

    }

    protected void handleRegistration(Void result) {

        // Hidden before the outcome is handled; startLogin may show it again below.
        progress.hideLoading();

        if (this.result != null) {
            try {

                // get json object from the string message
                response = new JSONObject(this.result);
                // pass alert dialog message depend upon the status
                if (response.getString("code").equals("UR100")) {
                    Toast.makeText(activity, response.getString("msg")
                                    .toString(),
                            Toast.LENGTH_SHORT).show();

                    // track registration event
                    if (prefs.getUsername().equals("")) {
                        // The event label is the stored user id when no username is saved,
                        // otherwise the username.
                        tracker.send(MapBuilder.createEvent(category, "User Registration",
                                prefs.getUserId(), null).build());
                    } else {
                        tracker.send(MapBuilder.createEvent(category, "User Registration",
                                prefs.getUsername(), null).build());
                    }

                    // The login task is only started here, so the registration fragment is removed
                    // right away, without waiting for the login to finish.
                    startLogin();
                    // remove fragment
                    dialogHelper.removeFragment(activity, AppConstants.ActionKeys.registrationKey);
                } else {

                    dialogHelper.showActivityAlert(activity,
                            "Warning", response.getString("msg").toString());
                }

            } catch (Exception ex) {
                // A reply that is not JSON or lacks code or msg is only logged, and no alert
                // appears.
                ex.printStackTrace();
            }
        } else {

            dialogHelper.showActivityAlert(activity,
                    "Warning", "Network Problem.");

        }

        super.onPostExecute(result);
    }

    protected void updateProgress(String... values) {

        super.onProgressUpdate(values);
    }

    /**
     * Runs on the background thread; the values are posted to registrationUrl as given, and the
     * raw reply is kept for handleRegistration.
     */
    protected Void requestRegistration(String... params) {

        // create new request object
        RegisterRequest connector = new RegisterRequest(
                AppConstants.registrationUrl, "", email, password, appCode,
                deviceId, fullName, key);

        // get request result
        result = connector.post(null, null);

        return null;
    }

    @Override
    protected void onCancelled() {

        // AsyncTask skips onPostExecute after cancellation, so the indicator is hidden here.
        progress.hideLoading();
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Void result) {
        handleRegistration(result);
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        updateProgress(values);
    }

    @Override
    protected Void doInBackground(String... arg0) {
        return requestRegistration(arg0);
    }

}
