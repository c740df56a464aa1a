/*
 * Drives the user's playlist screen end to end under Robolectric. setUp adds a show from the local
 * feed host, syncs its episodes, and adds the first episode with a reaction through the add
 * dialog. It then opens the playlist screen and waits for that single row. Each test acts through
 * the screen menu, a row menu or an edit dialog, then checks the local record through
 * UserPlaylistModel or the server copy fetched over HTTP. No sync runs by itself: syncPlaylists
 * waits for the sync request the app recorded on the content resolver shadow, then runs
 * SyncAdapter on its own thread while pumping the main looper.
 */
package com.bridabex.android.ui.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static com.bridabex.android.StartApp.waitFor;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.bridabex.android.R;
import com.bridabex.android.StartApp;
import com.bridabex.android.auth.FirebaseAuthRepository;
import com.bridabex.android.database.DatabaseContract;
import com.bridabex.android.helper.AppPrefHelper;
import com.bridabex.android.helper.UserPrefHelper;
import com.bridabex.android.model.PodcastModel;
import com.bridabex.android.model.UserPlaylistModel;
import com.bridabex.android.model.object.Episode;
import com.bridabex.android.model.object.Playlist;
import com.bridabex.android.sync.SyncAdapter;
import com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity.MediaControllerActivity;
import com.bridabex.android.ui.dialogs.ugc_playlist.PlaylistAddDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import stubs.server.StubServer;

/** The user's playlist, kept in sync with the stand-in playlists server through the sync adapter. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * One application instance is shared by every helper; JUnit builds a fresh test object, and so
     * fresh fields, for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Sync requests are read back from ShadowContentResolver by this account and
     * DatabaseContract.AUTHORITY. An account with another name or type would find no recorded
     * extras, and syncPlaylists would wait in vain.
     */
    private final Account account = new Account("BridaBex", "com.bridabex.android.sync");
    /**
     * Assigned at the end of setUp; playlist() reads the playlist id from this activity's "id"
     * intent extra, so every helper needs setUp to have finished.
     */
    private PlaylistActivity screen;
    /**
     * Title of the episode added in setUp, kept so a test can compare it with what the row shows.
     */
    private String added;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        FirebaseAuthRepository.getInstance().isSignedOut(); // a new user on the server
        // Marks the first-run steps as done, so following the launch intent is expected to yield a
        // MediaControllerActivity, as the cast below requires.
        AppPrefHelper prefs = AppPrefHelper.getInstance(app);
        prefs.setRemoteConfigSyncedOnce();
        prefs.setLaunchCount(1);
        prefs.setOnboardingDone();
        prefs.setPromptedForAddToPlaylist();
        UserPrefHelper.getInstance(app).setMixtapeAccessEnabled(true); // the playlist setting on
        // A ClassCastException here means the launch intent led to some other activity.
        MediaControllerActivity home = (MediaControllerActivity) StartApp.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The returned id is passed to the sync as SyncAdapter.PROGRAM_ID, so that sync concerns
        // this one show.
        long show = PodcastModel.getInstance(app).addPodcast(null, "http://127.0.0.1:18080/feeds/tiny-kitchen.rss", 2);
        Bundle one = new Bundle();
        one.putLong(SyncAdapter.PROGRAM_ID, show);
        sync(one);
        long episode;
        // Only the cursor's first row is used, so the query's order decides which episode is
        // added; moveToFirst fails the setup if the sync stored no episodes.
        try (Cursor c = app.getContentResolver().query(DatabaseContract.getAllEpisodesForShowUnfiltered(show), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            episode = Episode.fromCursor(c).getId();
            added = Episode.fromCursor(c).getTitle();
        }

        // from the player's menu: the episode with a reaction
        MediaControllerActivity.addToPlaylist(home, episode);
        // Idling lets the dialog transaction commit, so the fragment can be found under the "ADD"
        // tag.
        StartApp.idle();
        PlaylistAddDialog add = (PlaylistAddDialog) home.getSupportFragmentManager().findFragmentByTag("ADD");
        // A non-empty title shows the dialog has bound its episode; the reaction is typed only
        // after that.
        waitFor(() -> ((android.widget.TextView) add.getView().findViewById(R.id.episode_title)).length() > 0);
        ((EditText) add.getView().findViewById(R.id.reaction)).setText("Loved the bread part");
        // Apply saves the entry, and the dialog removes itself; the wait below relies on that
        // removal.
        add.onOptionsItemSelected(new RoboMenuItem(R.id.menuaction_apply));
        waitFor(() -> !add.isAdded());
        assertNull(home.getSupportActionBar()); // the dialog's toolbar is not left as Home's action bar

        PlaylistActivity.openUserPlaylist(home);
        // Peeking leaves the intent queued, so StartApp.follow(null) on the next line can still
        // act on it.
        waitFor(() -> org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity() != null);
        screen = (PlaylistActivity) StartApp.follow(null);
        // the user waits for the playlist to show: until its loader delivers, the screen's menu does nothing
        RecyclerView shown = screen.findViewById(R.id.episodes);
        // Exactly one row is expected: the episode added above.
        waitFor(() -> shown.getAdapter().getItemCount() == 1);
    }

    /**
     * A successful sync is expected to leave serverSyncStatus at -1; the server-error test expects
     * 1 when the upload fails.
     */
    @Test
    public void sharingPublishesThePlaylistWithItsEpisodeAndEditsFollow() throws Exception {
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menuaction_share));
        syncPlaylists();
        Playlist playlist = playlist();
        assertTrue(playlist.isPublic());
        assertEquals(-1, playlist.serverSyncStatus());
        // Only one entry is added, so the object's single value is taken through its iterator,
        // whatever its key.
        JsonObject episodes = server(playlist).getAsJsonObject("episodes");
        assertEquals(1, episodes.size());
        JsonObject held = episodes.entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals("Loved the bread part", held.get("reaction").getAsString());
        assertEquals("http://127.0.0.1:18080/feeds/tiny-kitchen.rss", held.get("sourceFeedUrl").getAsString());

        // rename returns once the local title has changed; that edit is what requests the sync run
        // next.
        rename("Kitchen picks");
        syncPlaylists();
        assertEquals("Kitchen picks", server(playlist).get("title").getAsString());
        assertEquals(-1, playlist().serverSyncStatus());

        // The holder's menu is called directly, so the row must still be listed and bound after
        // the rename.
        RecyclerView list = screen.findViewById(R.id.episodes);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        ((PlaylistEpisodesAdapter.ReferenceHolder) list.findViewHolderForAdapterPosition(0)).onMenuItemClick(new RoboMenuItem(R.id.menuaction_playlist_remove));
        // The removal must show locally before syncing, or the sync could upload the entry again.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        syncPlaylists();
        assertEquals(0, server(playlist).getAsJsonObject("episodes").size());
    }

    /**
     * The image dialog uses the same "EDIT" tag as the name dialog. It is dismissed and idled
     * first, so rename's lookup finds the new name dialog, not this one.
     */
    @Test
    public void aRenameAfterTheImageDialogClosedTitlesTheScreen() throws Exception {
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menuaction_edit_image));
        StartApp.idle();
        ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("EDIT")).dismiss();
        StartApp.idle();
        rename("Kitchen picks");
        waitFor(() -> "Kitchen picks".equals(String.valueOf(((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.toolbar)).getTitle())));
    }

    /**
     * "Tiny Kitchen" is the show title from the feed; the episode title is the one recorded in
     * setUp.
     */
    @Test
    public void theRowShowsTheEpisodeAndItsShow() throws Exception {
        View row = firstRow().itemView;
        assertEquals(added, ((TextView) row.findViewById(R.id.episode_title)).getText().toString());
        assertEquals("Tiny Kitchen", ((TextView) row.findViewById(R.id.podcast_title)).getText().toString());
    }

    /**
     * The playlist is first shared and synced successfully, so it has a server id; the handler is
     * then bound to that id's path.
     */
    @Test
    public void aServerErrorLeavesThePlaylistMarkedForTheNextSync() throws Exception {
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menuaction_share));
        syncPlaylists();
        Playlist playlist = playlist();
        assertEquals(-1, playlist.serverSyncStatus());
        StubServer.start().handle("/mixtapes/" + playlist.getServerId(), exchange -> {
            // In the JDK HttpServer, a length of -1 means no response body, so each request for
            // this playlist gets an empty 503.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        rename("Kitchen picks");
        syncPlaylists();
        // After the failed upload, status 1 marks the playlist for the next sync, and the local
        // title is kept.
        assertEquals(1, playlist().serverSyncStatus());
        assertEquals("Kitchen picks", playlist().getTitle());
    }

    @Test
    public void savingTheTagsDialogUnchangedKeepsTheTags() throws Exception {
        PlaylistEpisodesAdapter.ReferenceHolder row = firstRow();
        long entry = row.getEpisode().getPlaylistEntryId();
        // Tags are set straight through the model, blocking until stored, so the dialog has
        // something to load.
        UserPlaylistModel.getInstance(app).updatePlaylistEpisodeMetadata(entry, null, Arrays.asList("bread")).toBlocking().single();

        row.onMenuItemClick(new RoboMenuItem(R.id.menuaction_edit_tags));
        StartApp.idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("EDIT")).getDialog();
        // The dialog shows each tag with a leading # and a trailing space; "bread" appears as
        // "#bread ".
        waitFor(() -> "#bread ".equals(((EditText) dialog.findViewById(R.id.edit)).getText().toString()));
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, DatabaseContract.AUTHORITY);
        // Cleared so the next wait sees only the sync request raised by saving the dialog.
        status.syncExtras = null;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> status.syncExtras != null); // the edit is stored, then a sync is asked for
        // Saving the unchanged text must parse "#bread " back to exactly ["bread"].
        assertEquals(Arrays.asList("bread"), UserPlaylistModel.getInstance(app).getPlaylistEpisode(entry).toBlocking().first().getTags());
    }

    @Test
    public void unfollowFromTheEpisodeMenuUnfollowsTheShow() throws Exception {
        PlaylistEpisodesAdapter.ReferenceHolder row = firstRow();
        long show = row.getEpisode().getShowId();
        // The show counts as followed here once setUp has added it.
        assertTrue(PodcastModel.getInstance(app).getPodcast(show).toBlocking().single().isFollowed());

        row.onMenuItemClick(new RoboMenuItem(R.id.menuaction_unfollow));
        waitFor(() -> !PodcastModel.getInstance(app).getPodcast(show).toBlocking().single().isFollowed());
    }

    /**
     * Waits until position 0 has a bound view holder, then casts it; a different holder class
     * would throw here.
     */
    private PlaylistEpisodesAdapter.ReferenceHolder firstRow() throws Exception {
        RecyclerView list = screen.findViewById(R.id.episodes);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        return (PlaylistEpisodesAdapter.ReferenceHolder) list.findViewHolderForAdapterPosition(0);
    }

    /**
     * Opens the name dialog and waits for its hint as a sign that it is filled in, then types the
     * title. It returns only when the stored playlist title matches, so callers can sync right
     * after.
     */
    private void rename(String title) throws Exception {
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menuaction_edit_name));
        StartApp.idle();
        DialogFragment edit = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("EDIT");
        AlertDialog dialog = (AlertDialog) edit.getDialog();
        waitFor(() -> ((EditText) dialog.findViewById(R.id.edit)).getHint() != null);
        ((EditText) dialog.findViewById(R.id.edit)).setText(title);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> title.equals(playlist().getTitle()));
    }

    /** Runs the playlists sync the app last asked for, as the sync framework would. */
    private void syncPlaylists() throws Exception {
        // Status is per account and authority; the app records its requested extras there instead
        // of running a sync.
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, DatabaseContract.AUTHORITY);
        // Only a request with the MIXTAPES flag set counts as a playlists sync; a request without
        // it is ignored.
        waitFor(() -> status.syncExtras != null && status.syncExtras.getBoolean(SyncAdapter.MIXTAPES));
        Bundle extras = status.syncExtras;
        // Cleared before running, so the next call waits for a fresh request and does not replay
        // this one.
        status.syncExtras = null;
        sync(extras);
    }

    /** The sync framework runs the adapter on a thread of its own (sign-in answers on the main thread meanwhile). */
    private void sync(Bundle extras) throws Exception {
        // A new SyncResult and a null provider client are passed on each run.
        Thread sync = new Thread(() -> new SyncAdapter(app).onPerformSync(account, extras, DatabaseContract.AUTHORITY, null, new SyncResult()));
        sync.start();
        // Joins in 20 ms slices, idling the main looper between them, so main-thread work the
        // adapter waits on can finish. At most 3000 × 20 ms, about 60 s, of joining, then the
        // assert fails if the thread is still running.
        for (int i = 0; i < 3000 && sync.isAlive(); i++) {
            sync.join(20);
            StartApp.idle();
        }
        assertFalse(sync.isAlive());
    }

    private Playlist playlist() {
        // A missing "id" extra gives -1; blocks for the model's first emission.
        return UserPlaylistModel.getInstance(app).getPlaylist(screen.getIntent().getLongExtra("id", -1)).toBlocking().first();
    }

    /** The playlist as the server holds it, asked for as its user. */
    private JsonObject server(Playlist playlist) throws Exception {
        // A one-element array lets the lambda store the token, since lambdas cannot assign a
        // local.
        String[] token = new String[1]; // sign-in answers on the main thread
        FirebaseAuthRepository.getInstance().getToken().subscribe(t -> token[0] = t);
        waitFor(() -> token[0] != null);
        HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:18080/mixtapes/" + playlist.getServerId()).openConnection();
        get.setRequestProperty("Authorization", "Bearer " + token[0]);
        // A status other than 200 fails the test before the body is parsed.
        assertEquals(200, get.getResponseCode());
        return JsonParser.parseReader(new InputStreamReader(get.getInputStream(), "UTF-8")).getAsJsonObject();
    }
}
