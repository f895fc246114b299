/*
 * Builds the change-password body, with one parameter object wrapped in a one-element "params"
 * array beside an "id" and a "method" taken from AppConstants rather than from the caller. The
 * request posts to the given URL with no sub-path.
 */
package com.eldarex.data.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.eldarex.cache.AppConstants;
import com.eldarex.data.ApiRequest;

public class ChangePasswordRequest extends ApiRequest {
	String oldPassword = "";
	String newPassword = "";
	String userName = "";
	String serviceToken = "";
	String reqType = "";
	String requestId = "";
	String methodName = "";

	public ChangePasswordRequest(String url, String oldPassword,
			String newPassword, String userName, String serviceToken,
			String reqType) {
		super(url, "");
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		this.userName = userName;
		this.serviceToken = serviceToken;
		this.reqType = reqType;
		// The envelope's id and method are fixed for this request type.
		this.requestId = AppConstants.magazineType;
		this.methodName = AppConstants.changePasswordMethod;
	}

	@Override
	public String buildJson() {
		String body = "";
		JSONObject jsonObjWOParams = new JSONObject();
		JSONObject jsonObjParams = new JSONObject();
		JSONArray jsonParamArray = new JSONArray();
		try {
			jsonObjParams.put("oldPassword", oldPassword);
			jsonObjParams.put("newPassword", newPassword);
			jsonObjParams.put("userName", userName);
			// The key is spelled "serviceTocken", the same spelling the other envelope requests
			// here use.
			jsonObjParams.put("serviceTocken", serviceToken);
			jsonObjParams.put("reqType", reqType);

			jsonParamArray.put(jsonObjParams);
			jsonObjWOParams.put("params", jsonParamArray);
			jsonObjWOParams.put("id", requestId);
			jsonObjWOParams.put("method", methodName);

			// Blanking the token after it is copied into the JSON means a second buildJson, and so
			// a second send on this instance, carries an empty "serviceTocken".
			serviceToken = "";
			body = jsonObjWOParams.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Stays the empty string when a put throws.
		return body;
	}

}
