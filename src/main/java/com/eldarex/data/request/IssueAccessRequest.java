/*
 * Builds the body for an issue access call: magazine and issue ids, user name, OS type, request
 * type and token sit in one parameter object inside a one-element "params" array. The "id" and
 * "method" come from the caller, and the URL is used without a sub-path.
 */
package com.eldarex.data.request;

import org.json.JSONArray;
import org.json.JSONObject;

import com.eldarex.data.ApiRequest;

public class IssueAccessRequest extends ApiRequest {
	String magazineId = "";
	String issueId = "";
	String userName = "";
	String osType = "";
	String serviceToken = "";
	String requestId = "";
	String methodName = "";
	String reqType = "";

	public IssueAccessRequest(String url, String magazineId, String issueId,
			String userName, String osType, String serviceToken,
			String requestId, String methodName, String reqType) {
		super(url, "");
		this.magazineId = magazineId;
		this.issueId = issueId;
		this.userName = userName;
		this.osType = osType;
		this.serviceToken = serviceToken;
		this.requestId = requestId;
		this.methodName = methodName;
		this.reqType = reqType;
	}

	@Override
	public String buildJson() {
		String body = "";
		JSONObject jsonObjWOParams = new JSONObject();
		JSONObject jsonObjParams = new JSONObject();
		JSONArray jsonParamArray = new JSONArray();
		try {
			jsonObjParams.put("magazineID", magazineId);
			jsonObjParams.put("issueID", issueId);
			jsonObjParams.put("userName", userName);
			jsonObjParams.put("osType", osType);
			jsonObjParams.put("reqType", reqType);
			jsonObjParams.put("serviceTocken", serviceToken);

			jsonParamArray.put(jsonObjParams);
			jsonObjWOParams.put("params", jsonParamArray);
			jsonObjWOParams.put("id", requestId);
			jsonObjWOParams.put("method", methodName);

			// Unlike the change-password and download requests, the token is not blanked after
			// building, so every send from this instance includes it.
			body = jsonObjWOParams.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return body;
	}
}
