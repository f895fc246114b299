/*
 * Builds a flat JSON object of user name, e-mail, app code and device identifier, with no "params"
 * envelope, posted to the URL joined with the sub-path.
 */
package com.eldarex.data.request;

import org.json.JSONObject;

import com.eldarex.data.ApiRequest;

public class ForgotPasswordRequest extends ApiRequest {
	String userName = "";
	String email = "";
	String appsCode = "";
	String deviceIdentifier = "";

	public ForgotPasswordRequest(String url, String subPath, String userName,
			String email, String appsCode, String deviceIdentifier) {
		super(url, subPath);
		this.userName = userName;
		this.email = email;
		this.appsCode = appsCode;
		this.deviceIdentifier = deviceIdentifier;
	}

	@Override
	public String buildJson() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userName", userName);
			jsonObj.put("email", email);
			jsonObj.put("appsCode", appsCode);
			jsonObj.put("deviceIdentifier", deviceIdentifier);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Nothing is cleared, so repeated sends carry the same body.
		return jsonObj.toString();
	}

}
