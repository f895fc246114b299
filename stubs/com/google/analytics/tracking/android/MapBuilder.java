// Stand-in for Google Analytics v3's MapBuilder (not served by any reachable registry):
// builds the parameter map of an app-view or event hit.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> params = new HashMap<>();

    private MapBuilder() {
    }

    public static MapBuilder createAppView() {
        MapBuilder builder = new MapBuilder();
        builder.put("&t", "appview");
        return builder;
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        builder.put("&t", "event");
        builder.put("&ec", category);
        builder.put("&ea", action);
        builder.put("&el", label);
        builder.put("&ev", value != null ? value.toString() : null);
        return builder;
    }

    public Map<String, String> build() {
        return new HashMap<>(params);
    }

    private void put(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
