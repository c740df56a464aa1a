package com.bridabex.android.ui.onboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import com.bridabex.android.R;
import com.bridabex.android.StartApp;
import com.bridabex.android.helper.AppPrefHelper;
import com.bridabex.android.playback.PlaybackService;
import com.bridabex.android.playback.queue.QueueManager;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubs.server.StubServer;

/**
 * The onboarding (J3), started directly: nothing in the app starts OnboardActivity. Its steps run against the stand-in
 * feed host: the featured OPML's first section (Tiny Kitchen, Night Walks, Garden Hours) gives the episode steps.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<OnboardActivity> controller;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The host's part, as in PlaybackServiceTest: the queue singleton of an earlier test goes, and the media
        // browser binds a service that holds this test's queue.
        Field instance = QueueManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
                service.onBind(new Intent("android.media.browse.MediaBrowserService")));
        controller = Robolectric.buildActivity(OnboardActivity.class, new Intent(app, OnboardActivity.class)).setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void skippingEndsOnHomeWithNothingQueued() throws Exception {
        tap(controller.get(), R.id.button_skip);
        assertEquals("HomeActivity", StartApp.follow(null).getClass().getSimpleName());
        assertEquals(0, QueueManager.getInstance(app).getEpisodeIds().size());
        assertTrue(AppPrefHelper.getInstance(app).isOnboardingDone());
    }

    private static Fragment step(OnboardActivity onboard) {
        return onboard.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void tap(OnboardActivity onboard, int id) {
        step(onboard).getView().findViewById(id).performClick();
        StartApp.idle();
    }
}
