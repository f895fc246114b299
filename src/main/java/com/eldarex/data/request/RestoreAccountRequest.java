/*
 * Builds the account-restore body: the current user name plus the user name and password to
 * restore, with token and request type, sit in one parameter object inside a one-element "params"
 * array. The envelope's "id" and "method" come from AppConstants.magazineType and
 * AppConstants.facebookLoginRestoreMethod. The URL is used with no sub-path.
 */
package com.eldarex.data.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.eldarex.cache.AppConstants;
import com.eldarex.data.ApiRequest;

public class RestoreAccountRequest extends ApiRequest {
	String userName = "";
	String restoreUserName = "";
	String restorePassword = "";
	String serviceToken = "";
	String reqType = "";
	String requestId = "";
	String methodName = "";

	public RestoreAccountRequest(String url, String userName,
			String restoreUserName, String restorePassword,
			String serviceToken, String reqType) {
		super(url, "");
		this.userName = userName;
		this.restoreUserName = restoreUserName;
		this.restorePassword = restorePassword;
		this.serviceToken = serviceToken;
		this.reqType = reqType;
		this.requestId = AppConstants.magazineType;
		this.methodName = AppConstants.facebookLoginRestoreMethod;
	}

	@Override
	public String buildJson() {
		String body = "";
		JSONObject jsonObjWOParams = new JSONObject();
		JSONObject jsonObjParams = new JSONObject();
		JSONArray jsonParamArray = new JSONArray();
		try {
			jsonObjParams.put("userName", userName);
			jsonObjParams.put("restoreUserName", restoreUserName);
			jsonObjParams.put("restorePassword", restorePassword);
			jsonObjParams.put("serviceTocken", serviceToken);
			jsonObjParams.put("reqType", reqType);

			jsonParamArray.put(jsonObjParams);
			jsonObjWOParams.put("params", jsonParamArray);
			jsonObjWOParams.put("id", requestId);
			jsonObjWOParams.put("method", methodName);

			// Clearing the token here leaves later sends from this instance with an empty
			// "serviceTocken".
			serviceToken = "";
			body = jsonObjWOParams.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Empty string if building throws.
		return body;
	}
}
