/*
 * Package-private static text, JSON and stream values shared across the package.
 */
package com.eldarex.cache;

import java.io.InputStream;

import org.json.JSONObject;

public class AppState {

	static String text = "";

	static JSONObject json;

	static InputStream stream;

}
