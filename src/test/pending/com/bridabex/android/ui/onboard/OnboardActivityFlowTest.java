package com.bridabex.android.ui.onboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.bridabex.android.R;
import com.bridabex.android.StartApp;
import com.bridabex.android.helper.AppPrefHelper;
import com.bridabex.android.model.EpisodeModel;
import com.bridabex.android.playback.PlaybackService;
import com.bridabex.android.playback.queue.QueueManager;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubs.server.StubServer;

// PENDING: the steps pass (welcome, three episode steps, settings) and Home opens, but the queue stays empty. First,
// MediaBrowserActivity's receiver ignores MEDIA_BROWSER_CONNECTED (its hash constants 581682049 / -308547933 are not the
// actions' hash codes -1265676138 / 754634094), so the activity never gets a media controller and finishOnboarding can't
// enqueue; with that mended here, the controller attached but COMMAND_ENQUEUE sent through it had not reached the queue
// by the end of the wait (cause not found in time).
/**
 * The onboarding (J3), started directly: nothing in the app starts OnboardActivity. Its steps run against the stand-in
 * feed host: the featured OPML's first section (Tiny Kitchen, Night Walks, Garden Hours) gives the episode steps.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardActivityFlowTest {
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
    public void theStepsEndOnHomeWithThePickedEpisodesQueued() throws Exception {
        OnboardActivity onboard = controller.get();
        waitFor(() -> step(onboard).getView().findViewById(R.id.button_next).isEnabled());
        tap(onboard, R.id.button_next);
        String first = shownEpisode(onboard);
        tap(onboard, R.id.queue);
        shownEpisode(onboard);
        tap(onboard, R.id.button_next);
        String third = shownEpisode(onboard);
        tap(onboard, R.id.queue);
        assertTrue(step(onboard) instanceof OnboardSettingsFragment);
        waitFor(() -> MediaControllerCompat.getMediaController(onboard) != null);
        tap(onboard, R.id.action_button);

        assertEquals("HomeActivity", StartApp.follow(null).getClass().getSimpleName());
        List<String> expected = Arrays.asList(first, third);
        waitFor(() -> titles(QueueManager.getInstance(app).getEpisodeIds()).equals(expected), false);
        assertEquals(expected, titles(QueueManager.getInstance(app).getEpisodeIds()));
        assertTrue(AppPrefHelper.getInstance(app).isOnboardingDone());
    }

    private static Fragment step(OnboardActivity onboard) {
        return onboard.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void tap(OnboardActivity onboard, int id) {
        step(onboard).getView().findViewById(id).performClick();
        StartApp.idle();
    }

    /** Waits for the episode step to show its episode, and returns its title. */
    private static String shownEpisode(OnboardActivity onboard) throws Exception {
        TextView[] title = new TextView[1];
        waitFor(() -> {
            View view = step(onboard).getView();
            title[0] = view.findViewById(R.id.episode_title);
            return title[0] != null && title[0].length() > 0 && view.findViewById(R.id.queue).isClickable();
        });
        return title[0].getText().toString();
    }

    private List<String> titles(List<Long> ids) {
        List<String> titles = new ArrayList<>();
        for (long id : ids) titles.add(EpisodeModel.getInstance(app).getEpisode(id).toBlocking().first().getTitle());
        return titles;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, true);
    }

    private static void waitFor(BooleanSupplier done, boolean check) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            StartApp.idle();
        }
        if (check) assertTrue(done.getAsBoolean());
    }
}
