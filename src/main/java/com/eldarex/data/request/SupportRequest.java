/*
 * Builds a support-feedback body: contact details, the user's query, a screenshot string and
 * device and app details go into one parameter object inside a one-element "params" array. The
 * envelope's "id" and "method" are AppConstants.magazineType and AppConstants.userFeedbackMethod,
 * and the URL is used with no sub-path. The token is blanked once the body is built.
 */
package com.eldarex.data.request;

import org.json.JSONArray;
import org.json.JSONObject;

import com.eldarex.cache.AppConstants;
import com.eldarex.data.ApiRequest;

public class SupportRequest extends ApiRequest {

	String name = "";
	String email = "";
	String contactNumber = "";
	String userQuery = "";
	String reqType = "";
	String userName = "";
	String deviceId = "";
	String appName = "";
	String appVersion = "";
	String deviceType = "";
	String deviceModel = "";
	String deviceOsVersion = "";
	String serviceToken = "";
	String screenshot = "";
	String requestId = "";
	String methodName = "";

	/**
	 * All fifteen arguments are strings, and their order differs from the JSON key order:
	 * contactNumber, userQuery and screenshot come after deviceOsVersion and serviceToken is last,
	 * so a swapped pair compiles unnoticed.
	 */
	public SupportRequest(String url, String name, String email,
			String reqType, String userName, String deviceId, String appname,
			String appVersion, String deviceType, String deviceModel,
			String deviceOsVersion, String contactNumber, String userQuery,
			String screenshot, String serviceToken) {
		super(url, "");
		this.name = name;
		this.email = email;
		this.contactNumber = contactNumber;
		this.userQuery = userQuery;
		this.userName = userName;
		this.deviceId = deviceId;
		this.appName = appname;
		this.appVersion = appVersion;
		this.deviceType = deviceType;
		this.deviceModel = deviceModel;
		this.deviceOsVersion = deviceOsVersion;
		this.screenshot = screenshot;
		this.serviceToken = serviceToken;
		this.reqType = reqType;
		this.requestId = AppConstants.magazineType;
		this.methodName = AppConstants.userFeedbackMethod;
	}

	@Override
	public String buildJson() {
		String body = "";
		JSONObject jsonObjWOParams = new JSONObject();
		JSONObject jsonObjParams = new JSONObject();
		JSONArray jsonParamArray = new JSONArray();
		try {
			jsonObjParams.put("name", name);
			jsonObjParams.put("email", email);
			jsonObjParams.put("reqType", reqType);
			jsonObjParams.put("userName", userName);
			// Several keys differ from the field names: "deviceID", "deviceModal" and
			// "deviceOSVersion".
			jsonObjParams.put("deviceID", deviceId);
			jsonObjParams.put("appName", appName);
			jsonObjParams.put("appVersion", appVersion);
			jsonObjParams.put("deviceType", deviceType);
			jsonObjParams.put("deviceModal", deviceModel);
			jsonObjParams.put("deviceOSVersion", deviceOsVersion);
			jsonObjParams.put("contactNumber", contactNumber);
			jsonObjParams.put("userQuery", userQuery);
			jsonObjParams.put("screenshot", screenshot);
			jsonObjParams.put("serviceTocken", this.serviceToken);
			jsonParamArray.put(jsonObjParams);
			jsonObjWOParams.put("params", jsonParamArray);
			jsonObjWOParams.put("id", requestId);
			jsonObjWOParams.put("method", methodName);
			// After this, another build from the same instance sends an empty token.
			this.serviceToken = "";
			body = jsonObjWOParams.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Empty string when building throws.
		return body;
	}
}
