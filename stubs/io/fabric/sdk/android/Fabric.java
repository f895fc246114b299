// Stand-in for Fabric (not served by any reachable registry): records the kits it is started with.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static List<Kit> kits = new ArrayList<>();

    private Fabric() {
    }

    public static synchronized void with(Context context, Kit... kits) {
        Fabric.kits = new ArrayList<>(Arrays.asList(kits));
    }

    public static synchronized List<Kit> getKits() {
        return new ArrayList<>(kits);
    }
}
