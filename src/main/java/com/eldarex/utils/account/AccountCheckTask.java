/*
 * Sends a login request off the UI thread and reports the outcome on it. doInBackground builds a
 * LoginRequest from the stored username, password, app code and device id and leaves the raw reply
 * in responseBody; onPostExecute reads that field and either calls the ViewerControl callback or
 * shows a warning alert. The context must be both a ViewerControl and a FragmentActivity, since it
 * is cast to each.
 */
package com.eldarex.utils.account;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.eldarex.cache.AppConstants;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.LoadingHelper;
import com.eldarex.cache.UserPrefs;
import com.eldarex.callbacks.ViewerControl;
import com.eldarex.data.request.LoginRequest;
import com.wts.highlightsgeniesmag.R;

import org.json.JSONObject;

/**
 * Asynchronous task for Logging in to the server.
 */
public class AccountCheckTask extends AsyncTask {

	Context context, appContext;
	JSONObject responseJson;
	String username = "", password = "", appCode = "",
			responseBody = "", deviceId = "";
	IssueManager storage;
	LoadingHelper progress;
	ViewerControl callback;
	UserPrefs settings;
	FragmentNavigator uiHelper;

	public AccountCheckTask(Context context, String username, String password,
			String deviceId) {

		this.context = context;
		this.appContext = context.getApplicationContext();
		// Throws ClassCastException at construction if the context does not implement
		// ViewerControl.
		this.callback = (ViewerControl) context;
		this.username = username;
		this.password = password;
		this.appCode = context.getResources().getString(R.string.app_code);
		this.deviceId = deviceId;
		this.storage = new IssueManager();
		progress = new LoadingHelper();
		settings = new UserPrefs(context);
		uiHelper = new FragmentNavigator();
	}

	protected void onCheckFinished(Void result) {
		progress.hideLoading();
		// Three outcomes for the reply: null gives the cannot-connect alert,
		// AppConstants.exceptionTag gives the connection error message, and anything else is
		// parsed as JSON.
		if (responseBody != null) {
			if (!responseBody.equals(AppConstants.exceptionTag)) {

				try {

					responseJson = new JSONObject(responseBody);

					// Code UL100 hands the entered credentials to the callback; any other
					// non-empty code shows the server's msg, or "Login Failed" when msg is empty;
					// an empty code also shows "Login Failed".
					if (responseJson.getString("code").equals("UL100")) {
						callback.showMessage(username, password);

					} else {
						if (!responseJson.getString("code").equals("")) {
							if (!responseJson.getString("msg").equals(""))
								uiHelper
										.showActivityAlert(
												(FragmentActivity) context,
												"Warning",
												responseJson.getString("msg"));
							else
								uiHelper.showActivityAlert(
										(FragmentActivity) context, "Warning",
										"Login Failed");
						} else {
							uiHelper.showActivityAlert(
									(FragmentActivity) context, "Warning",
									"Login Failed");
						}
					}
				} catch (Exception e) {
					// A body that is not JSON, or lacks code or msg, ends here and no alert is
					// shown.
					e.printStackTrace();
				}
			} else {

				uiHelper.showActivityAlert((FragmentActivity) context,
						"Warning", AppConstants.connectionErrorMessage);
			}
		} else {

			uiHelper.showActivityAlert((FragmentActivity) context, "Warning",
					"Unable to connect with server. Please try later.");
		}
		super.onPostExecute(result);
	}

	protected void updateProgress(String... values) {
		super.onProgressUpdate(values);
	}

	protected Void doCheck(String... values) {

		LoginRequest request = new LoginRequest(AppConstants.loginUrl, "",
				username, password, appCode, deviceId);
		// Written on the background thread and read only in onCheckFinished after the task
		// completes.
		responseBody = request.sendWithTimeout(null, null);
		return null;
	}

	@Override
	protected Object doInBackground(Object... values) {
		return doCheck();
	}

	@Override
	protected void onCancelled() {
		progress.hideLoading();
		super.onCancelled();

	}

	@Override
	protected void onPostExecute(Object result) {
		onCheckFinished((Void) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		updateProgress((String[]) values);
	}
}
