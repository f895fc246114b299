// Stand-in for Google Play services' InstanceID (play-services-iid, not served by any reachable
// registry): hands out a random token per sender and scope, kept for the application's lifetime.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class InstanceID {
    private static final Map<Context, InstanceID> instances = new WeakHashMap<>();

    private final Map<String, String> tokens = new HashMap<>();

    private InstanceID() {
    }

    public static synchronized InstanceID getInstance(Context context) {
        Context application = context.getApplicationContext();
        return instances.computeIfAbsent(application != null ? application : context, c -> new InstanceID());
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        // This makes a random UUID locally, whereas the library obtains tokens from Google's
        // servers.
        return tokens.computeIfAbsent(authorizedEntity + "|" + scope, k -> UUID.randomUUID().toString());
    }
}
