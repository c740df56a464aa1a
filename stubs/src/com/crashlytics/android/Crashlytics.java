// Stands in for com.crashlytics.sdk.android:crashlytics, which no registry serves: log lines and
// exceptions go to the device log once Fabric has started, and are dropped before, as Crashlytics
// drops them.
package com.crashlytics.android;

import android.util.Log;
import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        if (started()) Log.i(TAG, String.valueOf(msg));
    }

    public static void logException(Throwable throwable) {
        if (started()) Log.e(TAG, "logException", throwable);
    }

    private static boolean started() {
        if (!Fabric.isInitialized()) Log.w(TAG, "Crashlytics must be initialized by calling Fabric.with(Context) first");
        return Fabric.isInitialized();
    }
}
