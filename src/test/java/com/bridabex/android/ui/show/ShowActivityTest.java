/*
 * Opens ShowActivity for the locally served feed and waits until at least three distinct episode
 * titles are listed. Tests act through the menu, swipes, dialogs and linked screens. They check
 * the episodes table through the content resolver, or the intents the activity starts. listed()
 * maps adapter item ids to titles and skips ids of 0 or less and repeated titles, so non-episode
 * rows do not count. await polls up to 1000 times at 20 ms, about 20 s, idling the main looper
 * each time.
 */
package com.bridabex.android.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.os.Environment;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import com.bridabex.android.database.DatabaseContract;
import com.bridabex.android.model.FolderModel;
import com.bridabex.android.model.PodcastModel;
import com.bridabex.android.model.object.CustomFolder;
import com.bridabex.android.ui.folder.FolderConfigActivity;
import com.bridabex.android.ui.dialogs.EpisodeDetailsDialogFragment;
import com.bridabex.android.ui.dialogs.OnboardingNotificationsSheet;
import com.bridabex.android.ui.search.EpisodeSearchActivity;
import org.robolectric.Robolectric;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.bridabex.android.R;
import com.bridabex.android.StartApp;
import com.bridabex.android.helper.AppPrefHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import com.bumptech.glide.Glide;
import stubs.server.StubServer;

/** The show page: opened from the stand-in feed host by its feed URL. */
@RunWith(RobolectricTestRunner.class)
public class ShowActivityTest {
    /**
     * The same URL opens the page and looks up the show id, so both refer to one stored show.
     */
    private static final String FEED = "http://127.0.0.1:18080/feeds/tiny-kitchen.rss";
    private Application app;
    private ShowActivity show;
    private RecyclerView episodes;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        show = (ShowActivity) StartApp.launch(new Intent(app, ShowActivity.class)
                .putExtra("url", FEED));
        episodes = show.findViewById(R.id.recycler);
        // The adapter can be null until the page sets it; the first check guards the listed()
        // call.
        await(() -> episodes.getAdapter() != null && listed().size() >= 3);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            StartApp.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private String followLabel() {
        return ((TextView) show.findViewById(R.id.follow)).getText().toString();
    }

    @Test
    public void opensWithItsEpisodes() throws Exception {
        assertEquals("Tiny Kitchen", ((TextView) show.findViewById(R.id.title)).getText().toString());
        assertEquals(app.getString(R.string.follow), followLabel());
    }

    @Test
    public void readMoreShowsTheDescription() throws Exception {
        await(() -> show.findViewById(R.id.description_read_more) != null);
        show.findViewById(R.id.description_read_more).performClick();
        StartApp.idle();
        DialogFragment sheet = (DialogFragment) show.getSupportFragmentManager().findFragmentByTag("showDescription");
        assertEquals("Five-minute recipes for small rooms and small budgets.",
                ((TextView) sheet.getDialog().findViewById(R.id.description)).getText().toString().trim());
    }

    private long showId() throws Exception {
        // Blocks until the model gives the id stored for the feed URL.
        return PodcastModel.getInstance(app).getPodcastId(FEED).toBlocking().first();
    }

    private String title(long episodeId) {
        // Reads the episodes_title column by _id; returns null when no such row exists.
        try (Cursor c = app.getContentResolver().query(DatabaseContract.EPISODES_URI, new String[] {"episodes_title"},
                "_id = ?", new String[] {String.valueOf(episodeId)}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The titles of the episode rows, in the list's order. */
    private List<String> listed() {
        List<String> titles = new ArrayList<>();
        RecyclerView.Adapter<?> adapter = episodes.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Rows with an id of 0 or less are skipped as non-episode rows, and ids without a
            // stored title are dropped.
            String t = adapter.getItemId(i) > 0 ? title(adapter.getItemId(i)) : null;
            if (t != null && !titles.contains(t)) titles.add(t);
        }
        return titles;
    }

    @Test
    public void sortOldestFirst() throws Exception {
        // The default order lists "One-pot rice" first; spinner index 1 should move it to the last
        // of the three.
        assertEquals("One-pot rice", listed().get(0));
        ((Spinner) show.findViewById(R.id.selectionSpinner)).setSelection(1);
        // A layout pass is requested so the Spinner's new selection reaches its listener.
        show.getWindow().getDecorView().requestLayout();
        await(() -> listed().size() == 3 && "One-pot rice".equals(listed().get(2)));
    }

    @Test
    public void markAllHeard() throws Exception {
        long id = showId();
        // The tests treat dismiss reason 3 as heard, as the swipe test below also shows. The wait
        // ends when none of this show's episodes has another reason.
        shadowOf(show).clickMenuItem(R.id.menuaction_mark_all_heard);
        await(() -> {
            try (Cursor c = app.getContentResolver().query(DatabaseContract.EPISODES_URI, null,
                    "episodes_podcast_id = ? AND episodes_dismiss_reason != 3", new String[] {String.valueOf(id)}, null)) {
                return c.getCount() == 0;
            }
        });
    }

    @Test
    public void searchFindsTheEpisodeWithTheWordAndHandsItBack() throws Exception {
        EpisodeSearchActivity search = searchWithOneResult("rice");
        firstRow(search).performClick();
        StartApp.idle();
        // The search screen hands back the chosen episode's id as its result, under the extra key
        // it defines.
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("One-pot rice", title(result.getLongExtra(EpisodeSearchActivity.Companion.getEpisodeIdExtraKey(), -1)));
    }

    @Test
    public void searchRowShowsTheTitleOfAnEpisodeMatchedWordByWord() throws Exception {
        // both words match, but neither title nor description holds "rice one" as it is typed
        TextView title = firstRow(searchWithOneResult("rice one")).findViewById(R.id.title);
        // Matching word by word finds "One-pot rice" for "rice one" even though the phrase appears
        // nowhere as typed.
        assertEquals("One-pot rice", title.getText().toString());
    }

    /** Opens the show's episode search, types the query and waits for its one result, laid out. */
    private EpisodeSearchActivity searchWithOneResult(String query) throws Exception {
        // Robolectric records the started intent instead of launching it, so the search activity
        // is built from that intent.
        shadowOf(show).clickMenuItem(R.id.menuaction_search);
        EpisodeSearchActivity search = Robolectric.buildActivity(EpisodeSearchActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        SearchView view = search.findViewById(R.id.searchView);
        // The query is typed only once the SearchView is enabled.
        await(view::isEnabled);
        view.setQuery(query, false);
        RecyclerView results = search.findViewById(R.id.recycler);
        await(() -> results.getAdapter().getItemCount() == 1);
        // Laid out so firstRow can find the row at position 0.
        results.measure(0, 0);
        results.layout(0, 0, 720, 1280);
        return search;
    }

    private static View firstRow(EpisodeSearchActivity search) {
        return ((RecyclerView) search.findViewById(R.id.recycler)).getLayoutManager().findViewByPosition(0);
    }

    /**
     * A resolve info for a dummy package, registered below so the send intent resolves to an
     * activity.
     */
    private static android.content.pm.ResolveInfo sharer() {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "a.sharer";
        info.activityInfo.name = "a.sharer.Share";
        return info;
    }

    @Test
    public void shareBuildsTheIntentWithTheShowsLink() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, sharer());
        shadowOf(show).clickMenuItem(R.id.menuaction_share);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The chooser carries the real send intent in EXTRA_INTENT; its text must include the
        // feed's name.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("tiny-kitchen"));
    }

    @Test
    public void episodeDetailsOpen() throws Exception {
        // Row 1 is used unless its id is not positive; then row 2 is used.
        long episode = episodes.getAdapter().getItemId(1) > 0 ? episodes.getAdapter().getItemId(1) : episodes.getAdapter().getItemId(2);
        EpisodeDetailsDialogFragment.show(show, episode);
        StartApp.idle();
        DialogFragment details = (DialogFragment) show.getSupportFragmentManager().findFragmentByTag("episode_details");
        await(() -> title(episode).equals(((TextView) details.getDialog().findViewById(R.id.episode_title)).getText().toString()));
    }

    /** Closes the follow tip, which the page shows once the show has loaded. */
    private void closeFollowTip() throws Exception {
        // The follow tip shares the "onboarding_notifications" tag with later tips, so it must be
        // gone before a later tip can be found.
        await(() -> show.getSupportFragmentManager().findFragmentByTag("onboarding_notifications") != null);
        ((DialogFragment) show.getSupportFragmentManager().findFragmentByTag("onboarding_notifications")).dismiss();
        StartApp.idle();
    }

    @Test
    public void theFirstSwipeOfAnEpisodeToTheEndShowsTheQueueTip() throws Exception {
        closeFollowTip();
        swipeFirstEpisode(ItemTouchHelper.END);
        // The tip found now is the one the swipe opened, since the follow tip was closed first.
        DialogFragment tip = (DialogFragment) show.getSupportFragmentManager().findFragmentByTag("onboarding_notifications");
        assertEquals(10, tip.requireArguments().getInt("notification_identifier"));
    }

    @Test
    public void swipingAnUnheardEpisodeToTheStartMarksItHeard() throws Exception {
        long episode = swipeFirstEpisode(ItemTouchHelper.START);
        await(() -> {
            try (Cursor c = app.getContentResolver().query(DatabaseContract.EPISODES_URI, null,
                    "_id = ? AND episodes_dismiss_reason = 3", new String[] {String.valueOf(episode)}, null)) {
                return c.getCount() == 1;
            }
        });
    }

    /** Swipes the first episode row as a finger would, through the list's swipe helper; returns the episode's id. */
    private long swipeFirstEpisode(int direction) {
        // Same choice as in episodeDetailsOpen; the id is read before the swipe, because the swipe
        // may change the list.
        int row = episodes.getAdapter().getItemId(1) > 0 ? 1 : 2;
        long episode = episodes.getAdapter().getItemId(row);
        // Laid out so the row has a view holder to pass to the callback.
        episodes.measure(0, 0);
        episodes.layout(0, 0, 720, 1280);
        for (int i = 0; i < episodes.getItemDecorationCount(); i++) {
            if (episodes.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // The helper's private mCallback is read by reflection and onSwiped is called
                // directly, doing what a finished swipe gesture would.
                ItemTouchHelper.Callback swipes = ReflectionHelpers.getField(episodes.getItemDecorationAt(i), "mCallback");
                swipes.onSwiped(episodes.findViewHolderForAdapterPosition(row), direction);
            }
        }
        StartApp.idle();
        return episode;
    }

    @Test
    public void closingTheQueueTipOnItsFirstPageClosesIt() throws Exception {
        closeFollowTip();
        OnboardingNotificationsSheet.Companion.show(show.getSupportFragmentManager(), 12);
        StartApp.idle();
        DialogFragment tip = (DialogFragment) show.getSupportFragmentManager().findFragmentByTag("onboarding_notifications");
        // Close opens a confirm dialog; its negative button closes this one tip only.
        tip.getDialog().findViewById(R.id.close).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // this tip only
        StartApp.idle();
        assertNull(show.getSupportFragmentManager().findFragmentByTag("onboarding_notifications"));
    }

    @Test
    public void pinnedShowShortcutOpensTheShow() throws Exception {
        // The host's part: Robolectric's StatFs reports no free space, which sized Glide's disk cache 0 and failed every
        // bitmap load (a device has room); Glide starts afresh with room, and after the test as the other tests had it.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000);
        // Clearing the Glide singleton makes its next use rebuild with the registered free space.
        ReflectionHelpers.setStaticField(Glide.class, "glide", null);
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        shadowOf(show).clickMenuItem(R.id.menuaction_pin);
        await(() -> shortcuts.getPinnedShortcuts().size() == 1);
        ShortcutInfo pin = shortcuts.getPinnedShortcuts().get(0);
        assertEquals("Tiny Kitchen", pin.getShortLabel().toString());
        AppPrefHelper prefs = AppPrefHelper.getInstance(app); // a user past the first start
        prefs.setRemoteConfigSyncedOnce();
        prefs.setLaunchCount(1);
        prefs.setOnboardingDone();
        // The shortcut holds a stack of intents; the second one opens the show, and it must carry
        // the show's id.
        ShowActivity opened = (ShowActivity) StartApp.follow(pin.getIntents()[1]);
        assertEquals(showId(), opened.getIntent().getLongExtra("id", -1));
        // Reset again, so later tests do not reuse the instance built during this test.
        ReflectionHelpers.setStaticField(Glide.class, "glide", null);
    }

    @Test
    public void showSettingsEditTheShowsOwnFolder() throws Exception {
        shadowOf(show).clickMenuItem(R.id.menuaction_show_settings);
        Intent started = shadowOf(app).getNextStartedActivity();
        FolderConfigActivity settings = Robolectric.buildActivity(FolderConfigActivity.class, started).setup().get();
        assertEquals(app.getString(R.string.activity_title_edit_show_folder), settings.getSupportActionBar().getTitle());
        // The folder arrives as a bundle in the "FOLDER" extra; its first program must be this
        // show's program id.
        CustomFolder folder = (CustomFolder) FolderModel.Companion.fromBundle(started.getBundleExtra("FOLDER"));
        assertEquals(PodcastModel.getInstance(app).getPodcast(showId()).toBlocking().first().getProgramId(), folder.getPrograms().get(0));
    }

    @Test
    public void followThenUnfollow() throws Exception {
        // One button toggles: the first click should change its label to unfollow, the second back
        // to follow.
        show.findViewById(R.id.follow).performClick();
        await(() -> app.getString(R.string.unfollow).equals(followLabel()));
        show.findViewById(R.id.follow).performClick();
        await(() -> app.getString(R.string.follow).equals(followLabel()));
    }
}
