// Stand-in for Google Analytics v3's EasyTracker (not served by any reachable registry):
// keeps the hits it is given, one tracker per application.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class EasyTracker {
    private static final Map<Context, EasyTracker> trackers = new WeakHashMap<>();

    private final Map<String, String> fields = new HashMap<>();
    private final List<Map<String, String>> hits = new ArrayList<>();

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        Context application = context.getApplicationContext();
        return trackers.computeIfAbsent(application != null ? application : context, c -> new EasyTracker());
    }

    // The stand-in keeps no sessions, so starting and stopping an activity records nothing.
    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }

    // A field set here is carried by every hit sent afterwards.
    public synchronized void set(String key, String value) {
        fields.put(key, value);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        // Hits are only kept in memory, whereas the real tracker dispatches them to Google
        // Analytics.
        hits.add(hit);
    }

    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
