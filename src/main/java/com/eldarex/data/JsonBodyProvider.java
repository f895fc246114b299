/*
 * Supplies the JSON text that ApiRequest posts as a request body.
 */
package com.eldarex.data;

public interface JsonBodyProvider {
	String buildJson();
}
