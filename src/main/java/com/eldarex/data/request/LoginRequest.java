/*
 * Builds a flat JSON object of user name, password, app code and device identifier, without a
 * "params" envelope, posted to the URL joined with the sub-path.
 */
package com.eldarex.data.request;

import org.json.JSONObject;

import com.eldarex.data.ApiRequest;

public class LoginRequest extends ApiRequest {
	String userName = "";
	String password = "";
	String appsCode = "";
	String deviceIdentifier = "";

	public LoginRequest(String url, String subPath, String userName,
			String password, String appsCode, String deviceIdentifier) {
		super(url, subPath);
		this.userName = userName;
		this.password = password;
		this.appsCode = appsCode;
		this.deviceIdentifier = deviceIdentifier;
	}

	@Override
	public String buildJson() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userName", userName);
			jsonObj.put("password", password);
			jsonObj.put("appsCode", appsCode);
			jsonObj.put("deviceIdentifier", deviceIdentifier);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Nothing is cleared, so the same body can be sent again from this instance.
		return jsonObj.toString();
	}

}
