/*
 * Builds the body for registering a push id: the id, app code and token go in one parameter object
 * inside a one-element "params" array, with caller-given "id" and "method".
 */
package com.eldarex.data.request;

import org.json.JSONArray;
import org.json.JSONObject;

import com.eldarex.data.ApiRequest;

public class PushRegistrationRequest extends ApiRequest {
	String regId = "";
	String serviceToken = "";
	String requestId = "";
	String methodName = "";
	String appsCode = "";

	public PushRegistrationRequest(String url, String subPath, String regId,
			String serviceToken, String requestId, String methodName,
			String appsCode) {
		// The subPath argument is not passed on, so the request always goes to url itself.
		super(url, "");
		this.regId = regId;
		this.appsCode = appsCode;
		this.serviceToken = serviceToken;
		this.requestId = requestId;
		this.methodName = methodName;
	}

	@Override
	public String buildJson() {
		String body = "";
		JSONObject jsonObjWOParams = new JSONObject();
		JSONObject jsonObjParams = new JSONObject();
		JSONArray jsonParamArray = new JSONArray();

		try {

			jsonObjParams.put("regId", regId);
			// This key is lower-case "appscode", unlike the "appsCode" key of the flat requests.
			jsonObjParams.put("appscode", appsCode);
			jsonObjParams.put("serviceTocken", serviceToken);
			jsonParamArray.put(jsonObjParams);
			jsonObjWOParams.put("params", jsonParamArray);
			jsonObjWOParams.put("id", requestId);
			jsonObjWOParams.put("method", methodName);
			// The token stays set after building, so later sends still include it.
			body = jsonObjWOParams.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return body;
	}

}
