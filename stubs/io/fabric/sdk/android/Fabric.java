// Stand-in for Fabric (not served by any reachable registry): a plain one; starting it with its kits
// sets nothing up, so no crash reports are sent.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
