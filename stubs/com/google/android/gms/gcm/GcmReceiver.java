// Stand-in for Google Play services' GcmReceiver (play-services-gcm, not served by any reachable
// registry): hands a delivered push message on to the app's listener service, as GCM does.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class GcmReceiver extends BroadcastReceiver {
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent message = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName()).putExtras(intent);
        ResolveInfo listener = context.getPackageManager().resolveService(message, 0);
        if (listener != null) {
            context.startService(message.setClassName(context, listener.serviceInfo.name));
        }
    }
}
