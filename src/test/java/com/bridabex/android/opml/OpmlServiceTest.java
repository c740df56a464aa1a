/*
 * Runs OpmlService jobs on the test thread by building the service and calling onHandleIntent with
 * an "import" or "export" action and a file Uri. Results are then read back from two places: the
 * followed feeds in PodcastModel, and the ErrorResult events posted on the default EventBus. The
 * Results subscriber is registered before each test and unregistered after, so results holds only
 * the current test's events, in the order they were posted. Input and output files live in the
 * app's cache directory.
 */
package com.bridabex.android.opml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import com.bridabex.android.event.ErrorResult;
import com.bridabex.android.model.PodcastModel;
import com.bridabex.android.model.object.Podcast;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** OPML import and export through OpmlService, as OpmlImportDialog and the settings start it. */
@RunWith(RobolectricTestRunner.class)
public class OpmlServiceTest {
    /**
     * The two feeds the import file lists; they are compared as a sorted set, so the order of
     * import does not matter.
     */
    private static final String A = "http://127.0.0.1:18080/feeds/a.rss";
    private static final String B = "http://127.0.0.1:18080/feeds/b.rss";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by Results from the bus; the checks read index 0, the first event posted during the
     * test.
     */
    private final List<ErrorResult> results = new ArrayList<>();

    /**
     * An inner class, so its handler can append to this test instance's results list.
     */
    public class Results {
        @Subscribe
        public void on(ErrorResult result) {
            results.add(result);
        }
    }

    private final Results subscriber = new Results();

    @Before
    public void listen() {
        // The default bus is process-wide, so a subscriber left registered would keep receiving
        // events into a list from an earlier test.
        EventBus.getDefault().register(subscriber);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(subscriber);
    }

    private void run(String action, Uri uri) {
        // create() runs onCreate only; onHandleIntent is then called directly, so the job finishes
        // before run returns and the asserts that follow see its outcome.
        OpmlService service = Robolectric.buildService(OpmlService.class).create().get();
        service.onHandleIntent(new Intent(app, OpmlService.class).setAction(action).setData(uri));
    }

    /**
     * Overwrites any file of that name. An empty text gives an empty file, which the export then
     * fills through the returned Uri.
     */
    private Uri file(String name, String text) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return Uri.fromFile(file);
    }

    /**
     * A TreeSet makes the comparison ignore order and repeats; toBlocking().first() waits for the
     * model's first emission.
     */
    private Set<String> followed() {
        Set<String> urls = new TreeSet<>();
        for (Podcast podcast : PodcastModel.getInstance(app).getFollowedFeeds().toBlocking().first()) {
            urls.add(podcast.getUrl());
        }
        return urls;
    }

    @Test
    public void importFollowsBothShowsAndExportReadsBack() throws Exception {
        run("import", file("in.opml", "<?xml version=\"1.0\"?><opml version=\"2.0\"><head><title>Mine</title></head><body>"
                + "<outline text=\"A\" type=\"rss\" xmlUrl=\"" + A + "\"/><outline text=\"B\" type=\"rss\" xmlUrl=\"" + B + "\"/>"
                + "</body></opml>"));
        assertEquals(new TreeSet<>(java.util.Arrays.asList(A, B)), followed());
        assertEquals(2, results.get(0).getCode());

        Uri out = file("out.opml", "");
        run("export", out);
        // The Uri is a file Uri, so its path names the file the export wrote into.
        String written = new String(Files.readAllBytes(new File(out.getPath()).toPath()), StandardCharsets.UTF_8);
        assertTrue(written.contains(A) && written.contains(B));

        // Unfollowed, the shows come back from the exported file.
        for (Podcast podcast : PodcastModel.getInstance(app).getFollowedFeeds().toBlocking().first()) {
            // Priority 0 takes the show out of the followed list, as the emptiness check below
            // confirms; blocking on each change makes it land before the next query.
            PodcastModel.getInstance(app).changePriority(podcast.getId(), 0).toBlocking().first();
        }
        assertTrue(followed().isEmpty());
        // Importing the exported file restores both shows, so the export round-trips through the
        // same reader.
        run("import", out);
        assertEquals(new TreeSet<>(java.util.Arrays.asList(A, B)), followed());
    }

    @Test
    public void aMalformedOpmlReportsAnErrorAndChangesNothing() throws Exception {
        // The reader is relaxed (a tag left open passes), but a file cut off at a "<" fails after one show was read.
        Set<String> before = PodcastModel.getInstance(app).getPodcastMap().keySet();
        run("import", file("bad.opml", "<opml version=\"2.0\"><body><outline text=\"A\" xmlUrl=\"" + A + "\"/><"));
        // The failure reaches the bus as an ErrorResult that carries the throwable rather than
        // being thrown out of onHandleIntent.
        assertNotNull(results.get(0).getThrowable());
        assertEquals(before, PodcastModel.getInstance(app).getPodcastMap().keySet());
    }
}
