/*
 * Changes the account password through an encrypted request and shows the server's answer in a
 * dialog. The constructor encrypts the old password, new password, user name and their
 * concatenation with the given key before anything is sent; doInBackground sends them and decrypts
 * the "result" field of the reply; onPostExecute parses the decrypted text as a JSON array and
 * shows its first message. Failures along the way end as an empty string, which then fails JSON
 * parsing and shows no dialog.
 */
package com.eldarex.utils.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.eldarex.cache.AppConstants;
import com.eldarex.cache.FragmentNavigator;
import com.eldarex.cache.IssueManager;
import com.eldarex.cache.LoadingHelper;
import com.eldarex.callbacks.ViewerControl;
import com.eldarex.data.request.ChangePasswordRequest;
import com.eldarex.utils.crypto.AesCipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynchronous task for changing of a password.
 */
public class ChangePasswordTask extends AsyncTask {

	Context context, appContext;
	String oldPassword = "", newPassword = "", userName = "", apiVersion = "",
			encryptionKey = "", combinedParams = "", responseBody = "";
	JSONObject responseJson;
	public AesCipher cipher;
	public AlertDialog dialog;
	LoadingHelper progress;
	IssueManager storage;
	FragmentNavigator uiHelper;
	ViewerControl callback;

	public ChangePasswordTask(Context context, String oldPassword,
			String newPassword, String userName, String apiVersion,
			String encryptionKey) {
		this.context = context;
		this.appContext = context.getApplicationContext();
		this.callback = (ViewerControl) context;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		this.userName = userName;
		this.encryptionKey = encryptionKey;
		this.apiVersion = apiVersion;
		// Joined before encryptFields runs, so the plaintext concatenation is encrypted as one
		// value; with "a", "b" and "u" it encrypts "abu".
		combinedParams = this.oldPassword + this.newPassword + this.userName;
		encryptFields();
		this.storage = new IssueManager();
		this.callback = (ViewerControl) this.context;
		progress = new LoadingHelper();
		uiHelper = new FragmentNavigator();
	}

	private void encryptFields() {
		cipher = new AesCipher();
		// The key string is passed both as the key and, as its default-charset bytes, as the third
		// argument. An exception stops at the failing field, leaving earlier fields encrypted and
		// later ones as given.
		try {

			this.oldPassword = cipher.encrypt(this.oldPassword, this.encryptionKey,
					this.encryptionKey.getBytes());
			this.newPassword = cipher.encrypt(this.newPassword,
					this.encryptionKey, this.encryptionKey.getBytes());
			this.userName = cipher.encrypt(this.userName,
					this.encryptionKey, this.encryptionKey.getBytes());

			this.combinedParams = cipher.encrypt(this.combinedParams,
					this.encryptionKey, this.encryptionKey.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String decryptResponse() {
		cipher = new AesCipher();
		String response = "";
		// A null body, a body that is not a JSON object, a missing "result" or a failed decryption
		// all return "".
		if (responseBody != null)
			try {
				responseJson = new JSONObject(responseBody);
				response = cipher.decrypt(responseJson.getString("result"),
						encryptionKey, encryptionKey.getBytes());

			} catch (Exception e) {
				response = "";
				e.printStackTrace();
			}
		return response;
	}

	protected void onResponse(String response) {
		progress.hideLoading();

		try {
			// The decrypted text must be a JSON array whose first object carries "message" and
			// "resCode"; "" throws here and no dialog appears, though the loading indicator is
			// already hidden.
			JSONArray reader = new JSONArray(response);
			JSONObject obj = reader.getJSONObject(0);
			String errMessage = obj.getString("message");

			// Only SU001 closes the change-password fragment when OK is pressed; any other code
			// shows the message under "Warning" and leaves the form open.
			if (obj.getString("resCode").equals("SU001")) {
				dialog = new AlertDialog.Builder(context).create();
				dialog.setTitle("Change Password");
				dialog.setMessage(errMessage);
				dialog.setButton(DialogInterface.BUTTON1, "OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if (uiHelper != null)
									uiHelper
											.removeFragment(
													(FragmentActivity) context,
													AppConstants.ActionKeys.changePasswordKey);
							}
						});
				dialog.show();
			} else {

				dialog = new AlertDialog.Builder(context).create();
				dialog.setTitle("Warning");
				dialog.setMessage(errMessage);
				dialog.setButton(DialogInterface.BUTTON1, "OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onPostExecute(response);
	}

	protected void updateProgress(String... values) {

		super.onProgressUpdate(values);
	}

	protected String doRequest(String... values) {
		ChangePasswordRequest request = new ChangePasswordRequest(
				AppConstants.deltaRpcUrlMirror, oldPassword, newPassword,
				userName, combinedParams, apiVersion);
		try {
			// If sending throws, responseBody keeps its last value, initially "", so
			// decryptResponse returns "".
			responseBody = request.sendWithTimeout(null, null);
		} catch (Exception e) {
			progress.hideLoading();
			e.printStackTrace();
		}
		return decryptResponse();
	}

	@Override
	protected Object doInBackground(Object... values) {
		return doRequest((String[]) values);
	}

	@Override
	protected void onCancelled() {
		progress.hideLoading();
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		onResponse((String) result);
	}

	@Override
	protected void onPreExecute() {
		progress.showLoading(context);
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		updateProgress((String[]) values);
	}

}
