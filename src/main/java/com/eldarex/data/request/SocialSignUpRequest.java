/*
 * Builds a flat JSON sign-up object for an account linked by uid and access token, with no
 * "params" envelope, posted to the URL joined with the sub-path. The password is always sent empty
 * and the e-mail repeats the user name.
 */
package com.eldarex.data.request;

import org.json.JSONObject;

import com.eldarex.data.ApiRequest;

public class SocialSignUpRequest extends ApiRequest {
	String userName = "";
	String password = "";
	String appsCode = "";
	String deviceIdentifier = "";
	String name = "";
	String email = "";
	String uid = "";
	String accessToken = "";

	/**
	 * The argument order is uid, appsCode, deviceIdentifier, userName, name, accessToken; since
	 * all are strings, a swapped pair compiles without complaint.
	 */
	public SocialSignUpRequest(String url, String subPath, String uid,
			String appsCode, String deviceIdentifier, String userName,
			String name, String accessToken) {
		super(url, subPath);
		this.userName = userName;
		this.password = "";
		this.appsCode = appsCode;
		this.deviceIdentifier = deviceIdentifier;
		this.name = name;
		// the user name doubles as the e-mail address
		this.email = userName;
		this.uid = uid;
		this.accessToken = accessToken;
	}

	@Override
	public String buildJson() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userName", userName);
			jsonObj.put("password", this.password);
			jsonObj.put("name", name);
			jsonObj.put("email", email);
			jsonObj.put("appsCode", appsCode);
			jsonObj.put("deviceIdentifier", deviceIdentifier);
			jsonObj.put("uid", uid);
			jsonObj.put("accessToken", accessToken);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// If a put throws, the keys added before it are still sent.
		return jsonObj.toString();
	}

}
