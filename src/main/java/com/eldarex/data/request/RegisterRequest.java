/*
 * Builds a flat JSON object for sign-up holding user name, password, display name, e-mail, app
 * code and device identifier. It has no "params" envelope and is posted to the URL joined with the
 * sub-path.
 */
package com.eldarex.data.request;

import org.json.JSONObject;

import com.eldarex.data.ApiRequest;

public class RegisterRequest extends ApiRequest {
	String userName = "";
	String password = "";
	String appsCode = "";
	String deviceIdentifier = "";
	String name = "";
	String email = "";

	public RegisterRequest(String url, String subPath, String userName,
			String password, String appsCode, String deviceIdentifier,
			String name, String email) {
		super(url, subPath);
		this.userName = userName;
		this.password = password;
		this.appsCode = appsCode;
		this.deviceIdentifier = deviceIdentifier;
		this.name = name;
		this.email = email;
	}

	@Override
	public String buildJson() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userName", userName);
			jsonObj.put("password", password);
			jsonObj.put("name", name);
			jsonObj.put("email", email);
			jsonObj.put("appsCode", appsCode);
			jsonObj.put("deviceIdentifier", deviceIdentifier);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// If a put throws, the keys added before it are still returned.
		return jsonObj.toString();
	}

}
