/*
 * Callback for content loading, reporting success, failure with a message, or selection of an item
 * by key.
 */
package com.eldarex.callbacks;

public interface ContentCallback {
    void onLoad();

    void onItemSelected(String key);

    void onFailure(String message);
}
