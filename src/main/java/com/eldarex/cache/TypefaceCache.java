package com.eldarex.cache;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {
	public static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	/***
	 * Loads a typeface from the assets, caching it by its asset path.
	 * 
	 * @param c
	 * @param assetPath
	 * @return the typeface, or null if it could not be created
	 */
	public static Typeface loadTypeface(Context c, String assetPath) {
		// Locking on the cache makes check-then-put atomic, so each asset path is created at most
		// once. A failure is not cached, so the next call retries.
		synchronized (cache) {
			if (!cache.containsKey(assetPath)) {
				try {
					Typeface t = Typeface.createFromAsset(c.getAssets(),
							assetPath);
					cache.put(assetPath, t);
				} catch (Exception e) {
					return null;
				}
			}
			return cache.get(assetPath);
		}
	}
}
