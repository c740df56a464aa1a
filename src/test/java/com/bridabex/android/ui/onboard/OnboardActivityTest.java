/*
 * Runs OnboardActivity through its steps with a real PlaybackService built under Robolectric, so
 * what onboarding queues can be read back from QueueManager. setUp clears the QueueManager
 * singleton, builds the service, points the SessionTransportControls shadow at a
 * MediaSessionCallback over that service, and registers the service's binder for bind requests.
 * Only after that does it set up the activity. Custom actions sent through the activity's
 * MediaController therefore reach the callback during the tap. The tests cover queueing two of
 * three episodes, skipping, and a deep link to an unknown show.
 */
package com.bridabex.android.ui.onboard;

import static org.junit.Assert.assertEquals;
import static com.bridabex.android.StartApp.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.session.MediaController;
import android.os.Bundle;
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
import com.bridabex.android.playback.session.MediaSessionCallback;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTransportControls;
import stubs.server.StubServer;

/**
 * The onboarding, started directly: nothing in the app starts OnboardActivity. Its steps run against the stand-in
 * feed host: the featured OPML's first section (Tiny Kitchen, Night Walks, Garden Hours) gives the episode steps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OnboardActivityTest.SessionTransportControls.class)
public class OnboardActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<OnboardActivity> controller;

    /**
     * The host's part: its MediaController only records custom actions, so each goes on to the callback that the
     * service's session holds (MediaSessionWrapper makes it so), as PlaybackServiceTest sends them.
     */
    @Implements(MediaController.TransportControls.class)
    public static class SessionTransportControls extends ShadowTransportControls {
        /**
         * Static, so every shadow instance shares it. setUp sets it before the activity is built,
         * and it must be set before any custom action is sent.
         */
        static MediaSessionCallback session;

        @Implementation
        @Override
        protected void sendCustomAction(String action, Bundle args) {
            // Passing the action straight on means it is handled on the calling thread, during the
            // tap that sent it.
            session.onCustomAction(action, args);
        }
    }

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The host's part, as in PlaybackServiceTest: the queue singleton of an earlier test goes, and the media
        // browser binds a service that holds this test's queue.
        Field instance = QueueManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        SessionTransportControls.session = new MediaSessionCallback(service, service);
        // From here on, any bindService for the PlaybackService component gets the binder the
        // service returns for the MediaBrowserService interface action, which is the action a
        // media browser binds with.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
                service.onBind(new Intent("android.media.browse.MediaBrowserService")));
        // setup() drives the activity through create, start, resume and visible. The binding is
        // registered before this, so a bind made during those steps reaches this service.
        controller = Robolectric.buildActivity(OnboardActivity.class, new Intent(app, OnboardActivity.class)).setup();
    }

    @After
    public void tearDown() {
        // controller is read at teardown, so when a test replaces it, the replacement is the one
        // torn down.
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
        // The second episode is passed over with next instead of queue, so the expected queue
        // holds only the first and third titles.
        tap(onboard, R.id.button_next);
        String third = shownEpisode(onboard);
        tap(onboard, R.id.queue);
        assertTrue(step(onboard) instanceof OnboardSettingsFragment);
        waitFor(() -> MediaControllerCompat.getMediaController(onboard) != null);
        tap(onboard, R.id.action_button);

        assertEquals("HomeActivity", StartApp.follow(null).getClass().getSimpleName());
        List<String> expected = Arrays.asList(first, third);
        // The queue's ids are turned into titles on each poll and compared in order.
        waitFor(() -> titles(QueueManager.getInstance(app).getEpisodeIds()).equals(expected));
        assertTrue(AppPrefHelper.getInstance(app).isOnboardingDone());
    }

    @Test
    public void skippingEndsOnHomeWithNothingQueued() throws Exception {
        // Skipping from the first step reaches no episode step, so the queue stays empty while
        // onboarding is still marked done.
        tap(controller.get(), R.id.button_skip);
        assertEquals("HomeActivity", StartApp.follow(null).getClass().getSimpleName());
        assertEquals(0, QueueManager.getInstance(app).getEpisodeIds().size());
        assertTrue(AppPrefHelper.getInstance(app).isOnboardingDone());
    }

    @Test
    public void aLinkToAnUnknownShowGivesThePlainWelcome() throws Exception {
        // The activity built in setUp is torn down first and then replaced, so tearDown later
        // destroys only the deep-linked one.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(OnboardActivity.class, new Intent(app, OnboardActivity.class)
                .putExtra(app.getString(R.string.launch_arg_deeplink), app.getString(R.string.share_show_url, "no-such-show"))).setup();
        // The deep link is share_show_url formatted with a slug no show has, and the welcome step
        // is expected to be OnboardWelcomeDefaultFragment.
        waitFor(() -> step(controller.get()) instanceof OnboardWelcomeDefaultFragment);
    }

    private static Fragment step(OnboardActivity onboard) {
        // Read from the container on every call, so callers always get whichever step currently
        // fills it.
        return onboard.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void tap(OnboardActivity onboard, int id) {
        step(onboard).getView().findViewById(id).performClick();
        // Every tap is followed by StartApp.idle() before the test reads the step again.
        StartApp.idle();
    }

    /** Waits for the episode step to show its episode, and returns its title. */
    private static String shownEpisode(OnboardActivity onboard) throws Exception {
        TextView[] title = new TextView[1];
        waitFor(() -> {
            View view = step(onboard).getView();
            title[0] = view.findViewById(R.id.episode_title);
            // Both a non-empty title and a clickable queue button are required, so the step is
            // ready for the next tap and not only showing its title.
            return title[0] != null && title[0].length() > 0 && view.findViewById(R.id.queue).isClickable();
        });
        return title[0].getText().toString();
    }

    private List<String> titles(List<Long> ids) {
        List<String> titles = new ArrayList<>();
        // Each id is looked up by a blocking query, and the titles keep the queue's order.
        for (long id : ids) titles.add(EpisodeModel.getInstance(app).getEpisode(id).toBlocking().first().getTitle());
        return titles;
    }
}
