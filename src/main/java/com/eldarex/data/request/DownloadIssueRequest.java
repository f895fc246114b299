/*
 * Builds the body for an issue download, putting magazine, issue, file path, OS type, request type
 * and token into one parameter object inside a one-element "params" array. The caller supplies the
 * envelope's "id" and "method", and the URL is used as given, with no sub-path.
 */
package com.eldarex.data.request;

import org.json.JSONArray;
import org.json.JSONObject;

import com.eldarex.data.ApiRequest;

public class DownloadIssueRequest extends ApiRequest {
	String magazineId = "";
	String issueId = "";
	String filePath = "";
	String osType = "";
	String serviceToken = "";
	String requestId = "";
	String methodName = "";
	String reqType = "";

	public DownloadIssueRequest(String url, String magazineId, String issueId,
			String filePath, String osType, String serviceToken,
			String requestId, String methodName, String reqType) {
		super(url, "");
		this.magazineId = magazineId;
		this.issueId = issueId;
		this.filePath = filePath;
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
			jsonObjParams.put("filePath", filePath);
			jsonObjParams.put("osType", osType);
			jsonObjParams.put("reqType", reqType);
			jsonObjParams.put("serviceTocken", serviceToken);

			jsonParamArray.put(jsonObjParams);
			jsonObjWOParams.put("params", jsonParamArray);
			jsonObjWOParams.put("id", requestId);
			jsonObjWOParams.put("method", methodName);

			// The token is cleared once copied, so only the first send from this instance includes
			// it.
			serviceToken = "";
			body = jsonObjWOParams.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Empty when building fails.
		return body;
	}
}
