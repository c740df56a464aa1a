/*
 * Drives share and action links through the launcher activity and checks which screen each one
 * starts, using DeepLinkHelper's builders to make the links. Shows are added through PodcastModel
 * first so the lookup has a row to find by slug. The open helper then polls the activity for the
 * Intent it starts. Unknown links fall back to the home screen. The follow action also lands on
 * home, and it must change the stored show as well.
 */
package com.bridabex.android.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import com.bridabex.android.model.PodcastModel;
import com.bridabex.android.model.object.Podcast;
import com.bridabex.android.ui.main.DeepLinkLauncherActivity;
import com.bridabex.android.ui.main.HomeActivity;
import com.bridabex.android.ui.show.ShowActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Links reach DeepLinkHelper through DeepLinkLauncherActivity, as the app's own link handling does. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 100 times, draining the main looper and sleeping 20 ms between tries, so an
     * answer within roughly two seconds is caught. The first started Intent is returned and any
     * later one is never seen.
     */
    private Intent open(String link) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(DeepLinkLauncherActivity.class,
                new Intent(app, DeepLinkLauncherActivity.class).putExtra("deeplink", link)).create().get();
        // The library lookup runs off the main thread; its answer comes back on the main looper.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        // Reaching here means no activity was started at all, which reads differently from the
        // wrong one being started.
        throw new AssertionError("nothing opened for " + link);
    }

    @Test
    public void aSharedShowLinkOpensThatShow() throws Exception {
        long id = PodcastModel.getInstance(app).addPodcast("A show", "http://127.0.0.1:18080/feeds/a.rss", "a-show", 2);
        String link = DeepLinkHelper.getShareShowUrlBySlug(app, "a-show");

        Intent next = open(link);
        assertEquals(ShowActivity.class.getName(), next.getComponent().getClassName());
        // A missing id extra reads as -1 and so fails against the row id the model returned.
        assertEquals(id, next.getLongExtra("id", -1));
    }

    @Test
    public void anEpisodeLinkOpensItsShowAtTheEpisode() throws Exception {
        long id = PodcastModel.getInstance(app).addPodcast("A show", "http://127.0.0.1:18080/feeds/a.rss", "a-show", 2);
        Podcast podcast = PodcastModel.getInstance(app).getPodcast(id).toBlocking().first();
        com.bridabex.android.model.object.Episode episode = new com.bridabex.android.model.object.Episode();
        // A GUID holding a slash and a space checks that the value survives being put into the
        // link and read back unchanged.
        episode.setGuid("guid/1 2");
        String link = DeepLinkHelper.getEpisodeShareUrl(app, podcast, episode, 30);

        Intent next = open(link);
        assertEquals(id, next.getLongExtra("id", -1));
        assertEquals("guid/1 2", next.getBundleExtra("deeplink_bundle").getString("episode_guid_for_details"));
    }

    @Test
    public void anUnknownLinkLandsOnHome() throws Exception {
        assertEquals(HomeActivity.class.getName(), open("http://127.0.0.1:18080/nothing/here").getComponent().getClassName());
        // Both an unknown path on the local host and a link on another host must fall back to
        // home.
        assertEquals(HomeActivity.class.getName(), open("https://example.org/s/a-show").getComponent().getClassName());
    }

    @Test
    public void theFollowActionFollowsTheShow() throws Exception {
        long id = PodcastModel.getInstance(app).addPodcast("B show", "http://127.0.0.1:18080/feeds/b.rss", "b-show", 0);
        String action = DeepLinkHelper.getActionUrl(app, "b-show");

        assertEquals(HomeActivity.class.getName(), open(action).getComponent().getClassName());
        // Following completes after the launch, so the loop re-reads the show until it reads as
        // followed or about 100 tries pass. Each try sleeps 20 ms and drains the main looper. The
        // assertions below fail if it never flipped.
        for (int i = 0; i < 100 && !PodcastModel.getInstance(app).getPodcast(id).toBlocking().first().isFollowed(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Podcast podcast = PodcastModel.getInstance(app).getPodcast(id).toBlocking().first();
        assertNotNull(podcast);
        assertTrue(podcast.isFollowed());
    }
}
