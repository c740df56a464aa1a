// Stands in for io.fabric.sdk.android:fabric, which no registry serves: keeps the kits it was
// started with, in this process; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static volatile Fabric singleton;
    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    /** Starts once; later calls return the running instance, as Fabric does. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(Arrays.asList(kits));
            Log.i("Fabric", "Initializing Fabric with kits " + singleton.kits);
        }
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }
}
