/*
 * Drives the app under Robolectric, with StubServer started before each test, to check the Explore
 * tab, the screens SyncLoadingActivity opens for an OPML or feed link, a station screen, and
 * importing an OPML link. Tests reach screens through StartApp and through the shadow
 * application's queues of started activities and services. getNextStartedActivity removes one
 * intent from that queue on each call, so the order of clicks and reads matters. Asynchronous
 * results are polled with waitFor. texts and find lay a view tree out at a fixed width and walk it
 * depth-first to read or locate TextViews.
 */
package com.bridabex.android.ui.main.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.bridabex.android.R;
import com.bridabex.android.StartApp;
import com.bridabex.android.helper.AppPrefHelper;
import com.bridabex.android.helper.UserPrefHelper;
import com.bridabex.android.BridaBexApp;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowLooper;
import android.media.session.MediaController;
import android.support.v4.media.session.MediaControllerCompat;
import androidx.browser.customtabs.CustomTabsIntent;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTransportControls;
import com.bridabex.android.model.PodcastModel;
import com.bridabex.android.model.FolderModel;
import com.bridabex.android.model.object.CustomFolder;
import com.bridabex.android.model.object.OpmlContentSection;
import com.bridabex.android.model.object.Podcast;
import com.bridabex.android.opml.OpmlService;
import com.bridabex.android.ui.dialogs.OpmlImportDialog;
import com.bridabex.android.ui.opml.StationFolderCollectionActivity;
import com.google.android.material.textfield.TextInputLayout;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import org.robolectric.Robolectric;
import com.bridabex.android.event.ContentSectionWrapper;
import com.bridabex.android.ui.abstracts.activity.MediaBrowserActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.shadows.ShadowToast;
import com.google.android.material.tabs.TabLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.server.StubServer;

/** Explore, its collections and stations, and SyncLoadingActivity, against the stand-in feed host. */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    /**
     * Base of the URLs these tests pass to SyncLoadingActivity and to the import dialog.
     */
    private static final String HOST = "http://127.0.0.1:18080/";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // This runs before every test, so StubServer.start() is called once per test. The three
        // AppPrefHelper values are written before any activity is launched, so the app's start
        // reads them already set.
        StubServer.start();
        AppPrefHelper prefs = AppPrefHelper.getInstance(app);
        prefs.setRemoteConfigSyncedOnce();
        prefs.setLaunchCount(1);
        prefs.setOnboardingDone();
    }

    @Test
    public void exploreShowsTheServedSectionsAndTheLibrarian() throws Exception {
        // remote config settles first (its 7 s timeout, then the failed fetch), else its defaults overwrite this
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        // The fixed idle alone does not show the fetch has ended, so the application's
        // remoteConfigFetched flag is polled until it holds. Only then is the librarian preference
        // written.
        waitFor(() -> ((BridaBexApp) app).remoteConfigFetched);
        UserPrefHelper.getInstance(app).setBooleanPref(R.string.key_librarian_enabled, true);
        FragmentActivity home = (FragmentActivity) StartApp.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        // The one-element array lets the lambda hand the fragment's view back out, since a lambda
        // cannot assign a local. Each pass scans every attached fragment until an ExploreFragment
        // has a view.
        View[] explore = new View[1];
        waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof ExploreFragment) explore[0] = f.getView();
            }
            return explore[0] != null;
        });
        View content = explore[0].findViewById(R.id.content);
        // Waiting for one served section title keeps the containsAll check below from reading an
        // empty or half-filled list.
        waitFor(() -> texts(content).contains("Quick listens"));
        List<String> shown = texts(content);
        // The failure message is the full list of texts read, so a missing title shows what was on
        // screen instead.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("New and notable", "Quick listens", "Collections",
                app.getString(R.string.opml_stations_section_title), "Evening station")));
        // the hero's white title is drawn on the section's dark backdrop, which spans the section
        View hero = find(content, "New and notable");
        View backdrop = hero.findViewById(R.id.album_art_background);
        assertEquals(hero.getWidth(), backdrop.getWidth());
        // getCurrentTextColor and ColorDrawable.getColor both return packed ARGB ints, so unequal
        // values mean the title is not drawn in the backdrop's own colour.
        assertNotEquals(((TextView) hero.findViewById(R.id.title)).getCurrentTextColor(), ((ColorDrawable) backdrop.getBackground()).getColor());

        find(content, app.getString(R.string.label_ask_the_librarian)).performClick();
        // getNextStartedActivity removes the intent it returns, so the librarian intent must be
        // read here before the next click queues another.
        Intent librarian = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, librarian.getAction());
        assertEquals(app.getString(R.string.bridabex_librarian_url), librarian.getDataString());
        // EXTRA_SESSION is the Custom Tabs session extra, so its presence shows the link goes out
        // as a Custom Tabs intent rather than a bare VIEW intent.
        assertTrue(librarian.hasExtra(CustomTabsIntent.EXTRA_SESSION));

        find(content, "Collections").findViewById(R.id.view_all).performClick();
        assertEquals(OpmlSectionActivityName, next());

        // a category row's arrow opens the section it is in
        find(find(content, "Quick listens"), "Garden Hours").findViewById(R.id.view_all_arrow).performClick();
        // This intent is launched rather than only inspected, so the opened screen's title can be
        // read back.
        Activity section = StartApp.launch(shadowOf(app).getNextStartedActivity());
        assertEquals("Quick listens", ((TextView) section.findViewById(R.id.title)).getText().toString());
    }

    /**
     * Full class name of the screen that the Collections header's view_all opens, compared as a
     * string with the component of the started intent.
     */
    private static final String OpmlSectionActivityName = "com.bridabex.android.ui.opml.OpmlSectionActivity";

    @Test
    public void aCollectionLinkListsItsShowsAndAShowOpens() throws Exception {
        // For a collection link, SyncLoadingActivity fetches the OPML from HOST and is expected to
        // end on OpmlCollectionActivity, matched by simple class name.
        Activity collection = StartApp.follow(loading(HOST + "opml/kitchen-garden.opml"));
        assertEquals("OpmlCollectionActivity", collection.getClass().getSimpleName());
        View content = collection.findViewById(R.id.content);
        // The list fills asynchronously, so the test polls for one show; the second show is then
        // checked without waiting.
        waitFor(() -> texts(content).contains("Garden Hours"));
        assertTrue(texts(content).contains("Tiny Kitchen"));

        find(content, "Garden Hours").performClick();
        assertEquals("ShowActivity", StartApp.follow(null).getClass().getSimpleName());
    }

    @Test
    public void aFeedLinkOpensTheShowAndABadLinkTellsTheUser() throws Exception {
        // A feed link is expected to go straight to ShowActivity. A link that fails to load leaves
        // no screen to follow, so it is only launched, and its outcome is read from the latest
        // toast.
        assertEquals("ShowActivity", StartApp.follow(loading(HOST + "feeds/night-walks.rss")).getClass().getSimpleName());
        StartApp.launch(loading(HOST + "feeds/none.rss"));
        waitFor(() -> app.getString(R.string.error_cannot_load_podcast).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aStationOpensAndCanBeAddedToHome() throws Exception {
        // The station folder is written straight through FolderModel. Blocking on first() waits
        // for the insert and yields the new id, which the start call and the playback check below
        // both use.
        OpmlContentSection evening = new OpmlContentSection(7, 2, "evening", "Evening station", null, null, null, null, null, null, null);
        long id = FolderModel.getInstance(app).insertStationFolderFromOpmlSection(evening).toBlocking().first();
        Activity home = StartApp.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        StationFolderCollectionActivity.start(home, id);
        Activity station = StartApp.follow(null);
        assertEquals("StationFolderCollectionActivity", station.getClass().getSimpleName());
        // The title is filled in asynchronously, so the taps wait until it shows.
        waitFor(() -> "Evening station".contentEquals(((TextView) station.findViewById(R.id.title)).getText()));
        station.findViewById(R.id.add_to_home).performClick();
        StartApp.idle(); // taps are apart: the click debounce re-enables on the next main-loop pass
        // homeStations re-queries on every poll, so this waits until the tap's write can be read
        // back.
        waitFor(() -> homeStations().contains("Evening station"));
        // the label follows, and a second tap takes the station off Home
        TextView toHome = station.findViewById(R.id.add_to_home);
        // The second tap waits until the label reads opml_remove_from_home.
        waitFor(() -> app.getString(R.string.opml_remove_from_home).contentEquals(toHome.getText()));
        toHome.performClick();
        StartApp.idle();
        waitFor(() -> !homeStations().contains("Evening station"));

        // The playback tap waits until a MediaControllerCompat is attached to the activity,
        // because the check below reads that controller's transport controls.
        waitFor(() -> MediaControllerCompat.getMediaController(station) != null);
        station.findViewById(R.id.start_playback).performClick();
        StartApp.idle();
        // Unwrapping to the framework MediaController reaches its ShadowTransportControls, whose
        // getCustomAction and getCustomActionArgs return the last custom action sent and its
        // Bundle.
        ShadowTransportControls controls = Shadow.extract(((MediaController) MediaControllerCompat.getMediaController(station).getMediaController()).getTransportControls());
        assertEquals("com.bridabex.CUSTOM_PLAY_STATION", controls.getCustomAction());
        assertEquals(id, controls.getCustomActionArgs().getLong("com.bridabex.EXTRA_STATION_ID"));
    }

    @Test
    public void importFromAUrlFollowsItsShowsAndAnErrorReachesTheUser() throws Exception {
        FragmentActivity home = (FragmentActivity) StartApp.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        OpmlImportDialog dialog = new OpmlImportDialog();
        dialog.show(home.getSupportFragmentManager(), "IMPORT");
        StartApp.idle();
        importUrl(dialog, HOST + "opml/my-shows.opml");
        // The toast text is compared literally, including the count of imported shows. The
        // followed-feeds query then confirms which two feed URLs were followed.
        waitFor(() -> "Podcasts imported 2".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(followed().containsAll(java.util.Arrays.asList(HOST + "feeds/tiny-kitchen.rss", HOST + "feeds/night-walks.rss")));

        // a link the host does not serve: the user is told, the dialog stays open for another try
        dialog = new OpmlImportDialog();
        dialog.show(home.getSupportFragmentManager(), "IMPORT");
        StartApp.idle();
        importUrl(dialog, HOST + "opml/none.opml");
        // Only the prefix is checked, so any failure text after "Error " passes.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error "));
        assertTrue(dialog.getDialog().isShowing());
    }

    /** Types the URL and taps Import; the host runs the service the dialog starts, as the system would. */
    private void importUrl(OpmlImportDialog dialog, String url) {
        // The dialog must already be shown and idled, so getDialog() returns the AlertDialog with
        // its views created.
        AlertDialog shown = (AlertDialog) dialog.getDialog();
        ((TextInputLayout) shown.findViewById(R.id.url)).getEditText().setText(url);
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent start;
        // Services started by the click are taken in order, and any that are not OpmlService are
        // skipped. Once the queue is empty getNextStartedService returns null, so this loop needs
        // an OpmlService start to be queued.
        do start = shadowOf(app).getNextStartedService(); while (!start.getComponent().getClassName().equals(OpmlService.class.getName()));
        // create() then startCommand(0, 1) runs onCreate and onStartCommand on the test thread,
        // with flags 0, start id 1 and the intent the dialog built.
        Robolectric.buildService(OpmlService.class, start).create().startCommand(0, 1);
    }

    /**
     * Titles of the folders FolderModel reports for Home, taken from the first emission, so each
     * call reflects the database at that moment.
     */
    private List<String> homeStations() {
        List<String> titles = new ArrayList<>();
        for (CustomFolder folder : FolderModel.getInstance(app).getStationsForHome().toBlocking().first()) titles.add(folder.getTitle());
        return titles;
    }

    /**
     * Every link test opens SyncLoadingActivity this way, with the URL in the contentUrl extra.
     */
    private Intent loading(String url) {
        return new Intent(app, SyncLoadingActivity.class).putExtra("contentUrl", url);
    }

    /**
     * Returns the full class name of the next queued activity start, or null when none is queued.
     * Either way that start is removed from the queue.
     */
    private String next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * URLs of the podcasts PodcastModel reports as followed, from the first emission of its query.
     */
    private List<String> followed() {
        List<String> urls = new ArrayList<>();
        for (Podcast podcast : PodcastModel.getInstance(app).getFollowedFeeds().toBlocking().first()) urls.add(podcast.getUrl());
        return urls;
    }

    /**
     * Checks done up to 300 times, sleeping 20 ms and calling StartApp.idle() between checks, so
     * it gives up after about 6 s of sleep plus idle time. The final assertTrue checks done once
     * more and carries the latest toast text, which shows an error the app raised while the test
     * waited.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            StartApp.idle();
        }
        assertTrue("last toast: " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }

    /**
     * Lays the tree out first, so RecyclerViews create their visible rows. It then lists the text
     * of every TextView, Buttons included, in depth-first order.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        layout(view);
        collect(view, out, null);
        return out;
    }

    /**
     * Returns the first matching row in depth-first order, or null when nothing matches or text is
     * null. The text and the hit list travel to collect in one Object[]. Nesting narrows the
     * search: find(find(content, "Quick listens"), "Garden Hours") returns the Garden Hours row
     * inside that section's row, not a Garden Hours row in another section.
     */
    static View find(View view, String text) {
        List<View> hits = new ArrayList<>();
        layout(view);
        collect(view, new ArrayList<>(), text == null ? null : new Object[] {text, hits});
        return hits.isEmpty() ? null : hits.get(0);
    }

    /**
     * Measures at exactly 1080 px wide and at most 20000 px tall, then lays out at the measured
     * height. Views below the visible screen thus get bounds, and lists create rows down to that
     * height.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    @SuppressWarnings("unchecked")
    private static void collect(View view, List<String> out, Object[] find) {
        if (view instanceof TextView) {
            String text = String.valueOf(((TextView) view).getText());
            out.add(text);
            if (find != null && text.equals(find[0])) {
                // From a matched TextView the walk climbs until the parent is a RecyclerView or is
                // not a View. The hit is therefore the whole list row holding the text, or the
                // topmost view when no RecyclerView lies above it.
                View row = view;
                while (row.getParent() instanceof View && !(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
                ((List<View>) find[1]).add(row);
            }
        }
        // Children are visited in index order after the view itself, which gives the depth-first
        // order that texts and find rely on.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out, find);
        }
    }
}
