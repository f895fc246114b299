package com.eldarex;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Robolectric's WebView has no engine, so postUrl sends nothing. This one posts the body to the
 * URL as a WebView does (form-encoded) and keeps the page that comes back (an error page too) as the loaded page.
 * Set for every test in robolectric.properties.
 */
@Implements(WebView.class)
public class PostingWebView extends ShadowWebView {

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(postData);
			}
			// Codes of 400 and up throw from getInputStream, so their page is read from the error
			// stream instead.
			boolean found = connection.getResponseCode() < 400;
			byte[] body = (found ? connection.getInputStream() : connection.getErrorStream()).readAllBytes();
			String page = new String(body, StandardCharsets.UTF_8);
			// The posted URL is both base and history URL, so relative links in the returned page
			// resolve against it.
			loadDataWithBaseURL(url, page, "text/html", "utf-8", url);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
