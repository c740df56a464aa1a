package com.bridabex.android;

import android.content.ContentResolver;
import android.content.SyncRequest;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The host's part: Robolectric has no ContentResolver.requestSync(SyncRequest). As the platform does,
 * a periodic request adds a periodic sync and any other requests one sync.
 */
@Implements(ContentResolver.class)
public class SyncRequestShadow extends ShadowContentResolver {
    @Implementation
    protected static void requestSync(SyncRequest request) {
        if (request.isPeriodic()) {
            ContentResolver.addPeriodicSync(request.getAccount(), request.getProvider(), request.getBundle(), request.getSyncRunTime());
        } else {
            ContentResolver.requestSync(request.getAccount(), request.getProvider(), request.getBundle());
        }
    }
}
