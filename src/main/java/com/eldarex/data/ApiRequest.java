/*
 * Sends a JSON body produced by the subclass's buildJson as an HTTP POST to a base URL, optionally
 * extended by a sub-path, using the Apache HttpClient. post and sendWithTimeout read the whole
 * reply into a string, return AppConstants.exceptionTag on any exception and shut the client down
 * afterwards. execute hands back the raw response, or null, and leaves the client running. Every
 * call rebuilds the URL, the request and the client in shared fields, so calls on one instance
 * must not overlap.
 */
package com.eldarex.data;

import android.os.AsyncTask;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import com.eldarex.cache.AppConstants;

/**
 * Subclasses supply only their fields and buildJson; the URL, headers and transport come from
 * here.
 */
public abstract class ApiRequest implements JsonBodyProvider {
	/**
	 * These hold the objects of the most recent call, and each send replaces them.
	 */
	HttpClient httpClient;
	HttpResponse httpResponse;
	HttpPost postRequest;
	StringEntity bodyEntity;
	HttpEntity responseEntity;

	private String baseUrl;
	private String responseText;
	/**
	 * An empty sub-path makes the request go to baseUrl unchanged.
	 */
	private String subPath = "";
	String url = "";

	public ApiRequest(String baseUrl, String subPath) {
		this.baseUrl = baseUrl;
		this.subPath = subPath;
	}

	/**
	 * The result is the reply body as text whatever the HTTP status, or AppConstants.exceptionTag
	 * when building, sending or reading throws; callers tell failure apart by comparing with that
	 * tag.
	 */
	public String post(final AsyncTask async,final Listener listener) {
		try {
			responseText = "";
			// Example: base "B" and sub-path "login" give "B/login/" on a platform whose separator
			// is "/", with the trailing separator included.
			if (subPath.equals(""))
				url = baseUrl;
			else
				url = baseUrl + File.separator + subPath + File.separator;

			postRequest = new HttpPost(url);
			// buildJson runs once per send, so subclasses that blank their token while building
			// send it only on the first call.
			bodyEntity = new StringEntity(buildJson());
			postRequest.setEntity(bodyEntity);
			postRequest.setHeader("Accept", "application/json");
			postRequest.setHeader("Content-type", "application/json");

			httpClient = new DefaultHttpClient();
			httpResponse = httpClient.execute(postRequest);
			responseEntity = httpResponse.getEntity();
			// The entity must be read here, before the finally block shuts down the connection
			// manager and releases the connection.
			responseText = EntityUtils.toString(responseEntity);

			return responseText;
		} catch (Exception ex) {
			ex.printStackTrace();
			return AppConstants.exceptionTag;
		} finally {
			// The null check covers an exception thrown before any client was created on this
			// instance.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Unlike post, the entity is left unread and the connection manager is not shut down, so the
	 * caller can still read the reply from the returned response. A null result means an exception
	 * was thrown and printed.
	 */
	public HttpResponse execute(final AsyncTask async, final Listener listener) {
		try {
			responseText = "";
			if (subPath.equals(""))
				url = baseUrl;
			else
				url = baseUrl + File.separator + subPath + File.separator;

			postRequest = new HttpPost(url);
			bodyEntity = new StringEntity(buildJson());
			postRequest.setEntity(bodyEntity);
			postRequest.setHeader("Accept", "application/json");
			postRequest.setHeader("Content-type", "application/json");

			httpClient = new DefaultHttpClient();
			httpResponse = httpClient.execute(postRequest);
			return httpResponse;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Same as post, but the connection and socket waits are each limited to 30000 ms (30
	 * s). A timeout returns exceptionTag.
	 */
	public String sendWithTimeout(final AsyncTask async, final Listener listener) {
		try {
			responseText = "";
			if (subPath.equals(""))
				url = baseUrl;
			else
				url = baseUrl + File.separator + subPath + File.separator;

			postRequest = new HttpPost(url);
			bodyEntity = new StringEntity(buildJson());
			postRequest.setEntity(bodyEntity);
			postRequest.setHeader("Accept", "application/json");
			postRequest.setHeader("Content-type", "application/json");

			int timeoutConnection = 30000;
			BasicHttpParams httpParameters = new BasicHttpParams();

			// Set the timeout in milliseconds until a connection is
			// established.
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);

			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			// The parameters must be given to the constructor for the two limits to apply to this
			// client.
			httpClient = new DefaultHttpClient(httpParameters);
			this.httpResponse = httpClient.execute(postRequest);
			responseEntity = httpResponse.getEntity();
			responseText = EntityUtils.toString(responseEntity);

			return responseText;
		} catch (Exception ex) {
			ex.printStackTrace();
			return AppConstants.exceptionTag;
		} finally {
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Declares no methods; the send methods accept one without calling it.
	 */
	public interface Listener {
	}
}
