package com.bridabex.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import com.bridabex.android.playback.PlaybackService;
import android.view.WindowManagerGlobal;
import androidx.appcompat.app.AppCompatDelegate;
import butterknife.internal.DebouncingOnClickListener;
import com.google.firebase.FirebaseApp;
import java.util.Collection;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, which Robolectric takes in place of BridaBexApp in every test (its Test-prefixed name): on a
 * device Firebase's init provider starts Firebase before the app; Robolectric runs no provider. Robolectric's
 * bindService hands out no binder of its own, so the media browsers' bind gets the PlaybackService's, as Android would.
 * Each test is a new process for the app: AppCompat's statics (night mode, live activities, which Robolectric keeps
 * between tests) start afresh, so that no earlier test's activity is recreated here; so do the event bus (no earlier
 * test's screen takes this test's events) and ButterKnife's click debounce, whose re-enabling post an earlier test's
 * cleared main looper may have dropped. When the test ends, so does the process and its windows: no late post of this
 * test's background work (a loader, an image) lays out one of its screens while Robolectric sets up the next test.
 */
public class TestBridaBexApp extends BridaBexApp {
    @Override
    public void onCreate() {
        ReflectionHelpers.<Collection<?>>getStaticField(AppCompatDelegate.class, "sActivityDelegates").clear();
        ReflectionHelpers.setStaticField(AppCompatDelegate.class, "sDefaultNightMode", AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        FirebaseApp.initializeApp(this);
        super.onCreate();
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, PlaybackService.class),
                service.onBind(new Intent("android.media.browse.MediaBrowserService")));
    }

    @Override
    public void onTerminate() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) windows.removeView(windows.getRootView(name), true);
        super.onTerminate();
    }
}
