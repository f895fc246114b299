/*
 * Signs the user in with a social account token and applies the result on the UI thread.
 * onPreExecute shows the loading indicator, doInBackground posts a SocialSignUpRequest and keeps
 * the raw reply in responseBody, and onPostExecute parses it. A reply with code FB100 stores the
 * returned credentials and closes the login fragment; other replies carrying a message reopen the
 * login details and show that message.
 */
package com.eldarex.utils.account;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.google.analytics.tracking.android.EasyTracker;
import com.eldarex.cache.AppConstants;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.LoadingHelper;
import com.eldarex.cache.UserPrefs;
import com.eldarex.callbacks.ViewerControl;
import com.eldarex.data.request.SocialSignUpRequest;

import org.json.JSONObject;

/**
 * Asynchronous task that signs the user in with a social login token.
 */
public class LoginTask extends AsyncTask {
	String userName = "", appCode = "", deviceId = "", passwordHash = "",
			email = "", name = "", accessToken = "", uid = "",
			responseBody = "", loggedUserName = "", loggedPassword = "";
	JSONObject responseJson;
	ViewerControl callback;
	FragmentActivity activity;
	FragmentNavigator uiHelper;
	IssueManager storage;
	LoadingHelper progress;
	UserPrefs settings;
	EasyTracker tracker;

	/**
	 * Constructor for the asynchronous login task.
	 */
	public LoginTask(FragmentActivity act, String uid, String appCode,
			String deviceId, String username, String name, String accessToken) {

		this.userName = username;
		// Stays empty; it is the password value passed to callback.showMessage after a successful
		// sign-in.
		this.passwordHash = "";
		this.appCode = appCode;
		this.deviceId = deviceId;
		// The user name is also sent as the email address.
		this.email = username;
		this.name = name;
		this.uid = uid;
		this.accessToken = accessToken;
		this.activity = act;
		uiHelper = new FragmentNavigator();
		this.storage = new IssueManager();
		settings = new UserPrefs(this.activity);
		this.callback = (ViewerControl) this.activity;
		progress = new LoadingHelper();
		tracker = EasyTracker.getInstance(this.activity);

	}

	/**
	 * Called after login request has been completed.
	 */
	protected void onLoginFinished(Void result) {
		progress.hideLoading();

		// A null reply or AppConstants.exceptionTag both give the cannot-connect alert.
		if (responseBody != null && !responseBody.equals(AppConstants.exceptionTag)) {

			try {
				responseJson = new JSONObject(responseBody);

				if (responseJson.getString("code").equals("FB100")) {
					// The server-provided credentials are saved, while the callback below gets the
					// original user name and the empty passwordHash.
					loggedUserName = responseJson.getString("user_name");
					loggedPassword = responseJson.getString("password");
					settings.setRememberMe(true);
					settings.setFacebookEmail(email);
					settings.saveCredentials(loggedUserName,loggedPassword);
					uiHelper.removeFragment(activity,
							AppConstants.ActionKeys.loginKey);
					progress.hideLoading();
					callback.showMessage(userName,passwordHash);
				} else if (!responseJson.getString("msg").equals("")) {
					uiHelper.showDetailFragment(activity,
							AppConstants.ActionKeys.loginKey);
					uiHelper.showActivityAlert(activity, "Warning",
							responseJson.getString("msg"));

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {			
			uiHelper.showActivityAlert(activity, "Warning",
					"Unable to connect with server. Please try later.");
		}
		super.onPostExecute(result);
	}

	protected void updateProgress(String... values) {

		// Shows the loading indicator again on each progress update.
		progress.showLoading(activity);
		super.onProgressUpdate(values);
	}

	protected Void doLogin(String... values) {
		SocialSignUpRequest request = new SocialSignUpRequest(
				AppConstants.registrationUrlAlternate, "", uid, appCode, deviceId,
				email, name, accessToken);
		responseBody = request.sendWithTimeout(null, null);
		return null;
	}

	@Override
	protected Object doInBackground(Object... values) {
		return doLogin((String[]) values);
	}

	@Override
	protected void onCancelled() {
		progress.hideLoading();
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {

		onLoginFinished((Void) result);
	}

	@Override
	protected void onPreExecute() {
		progress.showLoading(activity);
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		updateProgress((String[]) values);
	}
}
