/*
 * Static, app-wide maps of bitmaps and ready flags keyed by integer; both start null.
 */
package com.eldarex.uicomponents.pages;

import android.graphics.Bitmap;

import java.util.concurrent.ConcurrentHashMap;

public class ReaderCache {

	public static ConcurrentHashMap<Integer, Bitmap> bitmaps;
	public static ConcurrentHashMap<Integer, Boolean> readyFlags;

}
