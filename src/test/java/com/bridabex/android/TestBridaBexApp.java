package com.bridabex.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import com.bridabex.android.playback.PlaybackService;
import com.google.firebase.FirebaseApp;
import org.robolectric.Robolectric;

/**
 * The host's part, which Robolectric takes in place of BridaBexApp in every test (its Test-prefixed name): on a
 * device Firebase's init provider starts Firebase before the app; Robolectric runs no provider. Robolectric's
 * bindService hands out no binder of its own, so the media browsers' bind gets the PlaybackService's, as Android would.
 */
public class TestBridaBexApp extends BridaBexApp {
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, PlaybackService.class),
                service.onBind(new Intent("android.media.browse.MediaBrowserService")));
    }
}
