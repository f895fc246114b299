// Stand-in for Google Play services' GoogleCloudMessaging (play-services-gcm, not served by any
// reachable registry): only the instance and the token scope the app asks for.
package com.google.android.gms.gcm;

import android.content.Context;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }
}
