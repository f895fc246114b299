/*
 * Builds the version-check body: app version number, user, OS, device, app code, magazine id,
 * request type, token and time go in one parameter object inside a one-element "params" array. The
 * "id" and "method" come from the caller, and the URL is used without a sub-path.
 */
package com.eldarex.data.request;

import org.json.JSONArray;
import org.json.JSONObject;

import com.eldarex.cache.AppConstants;
import com.eldarex.data.ApiRequest;

public class VersionCheckRequest extends ApiRequest {
	String verNo = "";
	String userName = "";
	String osType = "";
	String deviceIdentifier = "";
	String deviceType = "";
	String appsCode = "";
	String serviceToken = "";
	String requestId = "";
	String methodName = "";
	String magazineId = "";
	/**
	 * This is not a constructor argument, so every instance sends AppConstants.encryptionVersion
	 * as "reqType".
	 */
	String reqType = AppConstants.encryptionVersion;
	String time = "";

	/**
	 * Takes twelve string arguments with verNo first; time is passed as text and copied unchanged
	 * into "time".
	 */
	public VersionCheckRequest(String url, String verNo, String userName,
			String osType, String deviceIdentifier, String deviceType,
			String appsCode, String serviceToken, String requestId,
			String methodName, String magazineId, String time) {
		super(url, "");
		this.verNo = verNo;
		this.userName = userName;
		this.osType = osType;
		this.deviceIdentifier = deviceIdentifier;
		this.deviceType = deviceType;
		this.appsCode = appsCode;
		this.serviceToken = serviceToken;
		this.requestId = requestId;
		this.methodName = methodName;
		this.magazineId = magazineId;
		this.time = time;
	}

	@Override
	public String buildJson() {
		String body = "";
		JSONObject jsonObjWOParams = new JSONObject();
		JSONObject jsonObjParams = new JSONObject();
		JSONArray jsonParamArray = new JSONArray();
		try {
			jsonObjParams.put("verNo", verNo);
			jsonObjParams.put("userName", userName);
			jsonObjParams.put("osType", osType);
			jsonObjParams
					.put("deviceIdentifier", deviceIdentifier);
			jsonObjParams.put("deviceType", deviceType);
			jsonObjParams.put("appsCode", appsCode);
			// Sent under "magazineID", the same key the download and issue-access requests use.
			jsonObjParams.put("magazineID", magazineId);
			jsonObjParams.put("reqType", reqType);
			jsonObjParams.put("serviceTocken", serviceToken);
			jsonObjParams.put("time", time);
			jsonParamArray.put(jsonObjParams);

			jsonObjWOParams.put("params", jsonParamArray);
			jsonObjWOParams.put("id", requestId);
			jsonObjWOParams.put("method", methodName);
			// Blanking the token means only the first send from this instance carries it.
			serviceToken = "";
			body = jsonObjWOParams.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Empty string if a put throws.
		return body;
	}
}
