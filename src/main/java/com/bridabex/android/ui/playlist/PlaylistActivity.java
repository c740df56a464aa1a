/*
 * Shows one user playlist: a header with title, description, artwork and colors taken from the
 * artwork, above a swipe-to-refresh list of the playlist's episodes. Loading is a chain of two
 * cursor loaders: loader 1 reads the playlist row, and when it returns a row it fills the header
 * and starts loader 2 for the episodes. Broadcasts, content changes, bus events and onStart all
 * restart one of these loaders, and the receivers and observer exist only between onResume and
 * onPause. Sharing a private playlist first publishes it and requests a sync, then waits for a bus
 * event that reloads the playlist and retries the share.
 */
package com.bridabex.android.ui.playlist;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.bridabex.android.R;
import com.bridabex.android.BridaBexApp;
import com.bridabex.android.database.DatabaseContract;
import com.bridabex.android.glide.ImageColorCacheListener;
import com.bridabex.android.helper.AppPrefHelper;
import com.bridabex.android.helper.ImageHelper;
import com.bridabex.android.helper.IntentHelper;
import com.bridabex.android.model.DownloadModel;
import com.bridabex.android.model.EpisodeModel;
import com.bridabex.android.model.UserPlaylistModel;
import com.bridabex.android.model.object.Episode;
import com.bridabex.android.model.object.Playlist;
import com.bridabex.android.event.ArtworkTarget;
import com.bridabex.android.event.BackPressEvent;
import com.bridabex.android.event.DonationEvent;
import com.bridabex.android.event.ShareEvent;
import com.bridabex.android.event.ViewHolderPosition;
import com.bridabex.android.util.ColorUtilsKt;
import com.bridabex.android.util.SchedulerTransformers;
import com.bridabex.android.ui.abstracts.activity.MediaBrowserActivity;
import com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity.MediaControllerActivity;
import com.bridabex.android.ui.dialogs.ugc_playlist.PlaylistEditDialog;
import com.bridabex.android.ui.dialogs.ugc_playlist.PlaylistEpisodeEditDialog;
import com.bridabex.android.ui.dialogs.ugc_playlist.PlaylistImageDialog;
import com.bridabex.android.ui.view.recycler.decoration.InsetSpacingDecoration;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaylistActivity extends MediaControllerActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Views bound by PlaylistActivity_ViewBinding during ButterKnife.bind in onCreate; they are
     * null before that call and after unbind.
     */
    View mArtContainer;
    View mDefaultBg;
    View mThemedBg;

    Toolbar mToolbar;

    ImageView mPodcastArt;
    TextView mEpisodeCount;
    Button mShare;

    CardView mDescriptionGroup;
    TextView mDescription;

    RecyclerView mEpisodesRecycler;
    LinearLayout mEmpty;
    SwipeRefreshLayout mRefresh;

    /**
     * Null until loader 1 returns a row. onOptionsItemSelected and the receivers check it, but
     * onShareClicked and onDefaultPlaylistLinkedEvent assume it is set.
     */
    private PlaylistEpisodesAdapter episodesAdapter;
    private Playlist playlist;
    /**
     * Taken from the intent's "id" extra with a default of 1 and used only by onRefresh.
     */
    private long playlistId;
    /**
     * Shared by onShareClicked and the two completion paths; each path sets it to null after
     * dismissing, so a later path skips the dismissal.
     */
    private ProgressDialog progressDialog;

    /**
     * Receiver for sync complete event
     */
    private BroadcastReceiver syncCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the episodes loader is restarted; the header keeps what loader 1 last
            // delivered.
            restartLoader(2);
        }
    };

    /**
     * Receiver for download complete event
     */
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {

                // -1 when the extra is absent.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                // Maps the DownloadManager id to an episode id, then loads that episode, off the
                // main thread, with the result delivered on the main thread so the loader can be
                // restarted there.
                DownloadModel.getInstance(context).getEpisodeIdForDownloadManagerId(downloadId)
                        .flatMap(episodeId -> EpisodeModel.getInstance(context).getEpisode(episodeId))
                        .compose(SchedulerTransformers.newThreadToMain())
                        .subscribe(episode -> {
                                    // only reload list if the downloaded episode belongs to this playlist
                                    if (playlist != null && episode.getPlaylistId() == playlist.getId()) {
                                        restartLoader(2);
                                    }
                                }
                                , throwable -> timber.log.Timber.w(throwable, "Error in downloadFinishedReceiver"));
            }
        }
    };

    /**
     * The Handler binds to the thread that builds the activity, so onChange runs on that thread.
     */
    private final ContentObserver contentObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            // Forwards to the two-argument form so both callbacks do the same reload.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Bundle args = new Bundle();
            // Reads the intent's "id" with a default of 0. Only an explicit -1 skips the reload,
            // so a missing extra still restarts loader 1 with id 0.
            long episodeId = getIntent().getLongExtra("id", 0L);

            if (episodeId != -1L) {
                args.putLong("id", episodeId);
                // Restarting loader 1 refreshes the header; its completion calls initLoader for
                // loader 2, which keeps an existing episodes loader instead of creating a new one.
                getSupportLoaderManager().restartLoader(1, args, loaderCallbacks);
            }
        }
    };

    // loader 1 loads the playlist, loader 2 its episodes
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case 1:
                    // The refresh spinner starts when the playlist loader is created and is
                    // cleared only in loader 2's completion.
                    mRefresh.setRefreshing(true);
                    UserPlaylistModel store = UserPlaylistModel.getInstance(getApplicationContext());
                    // getLong returns 0 when "id" is absent from args.
                    return store.getPlaylistLoader(args.getLong("id"));
                case 2:
                    return UserPlaylistModel.getInstance(getApplicationContext()).getPlaylistEpisodesLoader(args.getLong("id"));
                default:
                    throw new IllegalStateException("Unknown Loader ID " + id);
            }
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            switch (loader.getId()) {
                case 1:
                    // An empty cursor leaves playlist as it was and does not start loader 2.
                    if(data.moveToFirst()) {
                        playlist = Playlist.fromCursor(data);

                        Bundle args = new Bundle();
                        args.putLong("id", playlist.getId());
                        // initLoader rather than restartLoader, so later runs of loader 1 reuse
                        // the existing episodes loader keyed by the first id.
                        getSupportLoaderManager().initLoader(2, args, this);
                    }
                    // This also runs when the cursor was empty but an earlier playlist remains,
                    // re-applying the header from that older object.
                    if (playlist != null) {
                        setupBottomSheet();
                    }
                    break;
                case 2:
                    mRefresh.setRefreshing(false);
                    // The adapter takes the new cursor; updateEmptyState(true) then treats loading
                    // as finished.
                    episodesAdapter.swapCursor(data);
                    updateEmptyState(true);
                    break;
                default:
                    throw new IllegalStateException("Unknown Loader ID " + loader.getId());
            }

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * Fills the action bar title, description card and artwork from playlist, which must be
     * non-null. An empty name falls back to a fixed title string, and an empty description hides
     * the card.
     */
    private void setupBottomSheet() {
        if (TextUtils.isEmpty(playlist.getName())) {
            getSupportActionBar().setTitle(getString(R.string.activity_title_playlist));
        } else {
            getSupportActionBar().setTitle(playlist.getName());
        }

        if (TextUtils.isEmpty(playlist.getDescription())) {
            mDescriptionGroup.setVisibility(View.GONE);
        } else {
            mDescriptionGroup.setVisibility(View.VISIBLE);
            mDescription.setText(playlist.getDescription());
        }

        // Without an image URL, a default URL is built from the base URL string resource.
        String artUrl = TextUtils.isEmpty(playlist.getImageUrl())
                ? Playlist.defaultImageUrl(getString(R.string.ugc_playlist_image_baseurl)) : playlist.getImageUrl();

        ImageHelper.CustomRequestBuilder req = ImageHelper.newRequestBuilder(this);
        req.from(artUrl);
        req.intoThumbnailView(mPodcastArt);
        req.noPlaceholder();
        // The color computed from the loaded image recolors the header; only transitionColor is
        // passed to applyThemeColor.
        req.withListener(new ImageColorCacheListener(this, artUrl) {
            @Override
            public void onColorLoaded(int transitionColor, int color) {
                applyThemeColor(transitionColor);
            }
        });
        req.send();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // View fields stay null until this call, so every view access below must follow it.
        ButterKnife.bind(this);

        episodesAdapter = new PlaylistEpisodesAdapter();
        mEpisodesRecycler.setLayoutManager(new LinearLayoutManager(this));
        mEpisodesRecycler.addItemDecoration(new InsetSpacingDecoration(this, R.dimen.base_margin, R.dimen.base_margin));
        mEpisodesRecycler.setAdapter(episodesAdapter);

        // The empty view stays hidden until the first episode load decides between list and empty
        // state.
        mEmpty.setVisibility(View.GONE);

        mRefresh.setOnRefreshListener(this);

        // Falls back to playlist id 1 when the intent has no "id".
        playlistId = getIntent().getLongExtra("id", 1L);

        Bundle userPlaylistLoadArgs = new Bundle();
        userPlaylistLoadArgs.putLong("id", playlistId);
        // Starts the load chain: loader 1 for the playlist, whose completion starts loader 2.
        getSupportLoaderManager().initLoader(1, userPlaylistLoadArgs, loaderCallbacks);

        // The toolbar is transparent; the color behind it comes from mThemedBg, which
        // applyThemeColor sets.
        mToolbar.setBackgroundColor(Color.TRANSPARENT);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_playlist;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.menu_userplaylist_overflow, menu);
        return true;
    }

    /**
     * Reloads the playlist by id, stores it, dismisses any progress dialog and calls
     * onShareClicked again. A playlist that is now public goes straight to the share intent. On
     * error, only the dialog is dismissed and nothing is shared.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDefaultPlaylistLinkedEvent(DonationEvent event) {
        UserPlaylistModel.getInstance(this).getPlaylist(playlist.getId())
                .compose(SchedulerTransformers.newThreadToMain())
                .subscribe((playlist) -> {
                    // Replacing the field makes isPublic in onShareClicked reflect the reloaded
                    // row.
                    this.playlist = playlist;
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    onShareClicked();
                }, throwable -> {
                    timber.log.Timber.w(throwable, "Unable to reload playlist");
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEpisodeListMenuClick(ViewHolderPosition event) {
        // event.position carries a menu item id, not an adapter position; ids without a case are
        // ignored.
        Episode episode = event.viewHolder.getEpisode();
        long episodeId = episode.getId();

        switch (event.position) {
            case R.id.menuaction_cancel_download:
                MediaBrowserActivity.cancelDownload(this, episodeId);
                break;
            case R.id.menuaction_download:
                MediaBrowserActivity.downloadEpisode(this, episode);
                break;
            case R.id.menuaction_remove_download:
                MediaBrowserActivity.confirmDeleteDownload(this, episodeId);
                break;
            case R.id.menuaction_playlater:
                MediaControllerActivity.enqueueIfConnected(this, episodeId);
                break;
            case R.id.menuaction_playnow:
                MediaControllerActivity.playEpisode(this, episodeId);
                break;
            case R.id.menuaction_follow:
                MediaControllerActivity.followShow(this, episode.getShowId());
                break;
            case R.id.menuaction_toshow:
                MediaControllerActivity.openShowWithImage(this, episode.getShow(), event.viewHolder.getArtView());
                break;
            case R.id.menuaction_unfollow:
                MediaControllerActivity.unfollowShow(this, episode.getShowId());
                break;
            case R.id.menuaction_edit_reaction:
                // The edit dialogs and removal use the playlist entry id, while download, play and
                // share use the episode id.
                PlaylistEpisodeEditDialog.newReactionDialog(episode.getPlaylistEntryId()).show(getSupportFragmentManager(), "EDIT");
                break;
            case R.id.menuaction_share:
                IntentHelper.shareEpisode(this, episodeId);
                break;
            case R.id.menuaction_edit_tags:
                PlaylistEpisodeEditDialog.newTagsDialog(episode.getPlaylistEntryId()).show(getSupportFragmentManager(), "EDIT");
                break;
            case R.id.menuaction_playlist_remove:
                MediaControllerActivity.removeFromPlaylist(this, event.viewHolder.getEpisode().getPlaylistEntryId());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageDialogDismissedEvent(BackPressEvent event) {
        // Reloads only the episode list.
        restartLoader(2);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLaunchShowEvent(ArtworkTarget event) {
        MediaControllerActivity.openShowWithImage(this, event.show, event.imageView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before the playlist has loaded, and for ids without a case, the method returns false
        // without acting.
        if(playlist != null) {
            switch (item.getItemId()) {
                case R.id.menuaction_edit_name:
                    PlaylistEditDialog.newNameDialog(playlist.getId())
                            .show(getSupportFragmentManager(), "EDIT");
                    return true;
                case R.id.menuaction_edit_description:
                    PlaylistEditDialog.newDescriptionDialog(playlist.getId())
                            .show(getSupportFragmentManager(), "EDIT");
                    return true;
                case R.id.menuaction_edit_image:
                    PlaylistImageDialog.newInstance(playlist)
                            .show(getSupportFragmentManager(), "EDIT");
                    return true;
                case R.id.menuaction_share:
                    onShareClicked();
                    return true;
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // These undo the registrations made in onResume, so broadcasts and content changes while
        // paused are missed; onStart restarts loader 2 to catch up.
        unregisterLocalReceiver(downloadCompleteReceiver);
        unregisterLocalReceiver(syncCompleteReceiver);

        getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadEpisodesEvent(ShareEvent event) {
        restartLoader(2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerLocalReceiver(syncCompleteReceiver, new IntentFilter("com.bridabex.android.SyncAdapter.SYNC_COMPLETE"));
        registerLocalReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        ContentResolver contentResolver = getContentResolver();
        // notifyForDescendants is true, so changes to URIs beneath these also trigger the
        // observer.
        contentResolver.registerContentObserver(DatabaseContract.PLAYLIST_URI, true, contentObserver);
        contentResolver.registerContentObserver(DatabaseContract.PLAYLIST_EPISODES_URI, true, contentObserver);
    }

    /**
     * Called from the share button and the menu; playlist must be non-null. A private playlist is
     * first published with mixtape sync enabled and a sync requested. The non-cancelable dialog is
     * dismissed in onDefaultPlaylistLinkedEvent, which retries the share, or when publishing fails.
     */
    void onShareClicked() {
        // A private playlist is not shared yet; it is published, and the share happens later
        // through onDefaultPlaylistLinkedEvent.
        if(!playlist.isPublic()) {
            // Indeterminate and not cancelable, so the dialog stays until code dismisses it.
            progressDialog = ProgressDialog.show(this, null, getString(R.string.dialog_please_wait), true, false);
            progressDialog.show();

            UserPlaylistModel.getInstance(this)
                    .makePlaylistPublic(playlist.getId())
                    .compose(SchedulerTransformers.newThreadToMain())
                    .subscribe((success) -> {
                        // On success the dialog is left open; only the sync setting and the sync
                        // request happen here.
                        AppPrefHelper.getInstance(this).setMixtapeSyncEnabled(true);
                        BridaBexApp.getServiceHelper().requestSync();
                    }, throwable -> {
                        timber.log.Timber.w(throwable, "Unable to make playlist public");
                        if(progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    });
        } else {
            IntentHelper.shareUserPlaylist(this, playlist.getId());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // On the first start playlist is still null and loader 1 will start loader 2 itself. On
        // later starts the episodes are reloaded to cover changes missed while paused.
        if (playlist != null) {
            restartLoader(2);
        }
    }

    /**
     * Builds args from the intent's "id" (default 1), not from the playlist field. restartLoader
     * discards the old loader and queries again.
     */
    private void restartLoader(int loaderId) {
        Bundle userPlaylistLoadArgs = new Bundle();
        userPlaylistLoadArgs.putLong("id", getIntent().getLongExtra("id", 1L));
        getSupportLoaderManager().restartLoader(loaderId, userPlaylistLoadArgs, loaderCallbacks);
    }

    @Override
    public void onRefresh() {
        // A swipe restarts loader 1; loader 2's completion turns the spinner off.
        Bundle args = new Bundle();
        args.putLong("id", playlistId);
        getSupportLoaderManager().restartLoader(1, args, loaderCallbacks);
    }

    /**
     * Loads every playlist and opens this activity for the first one in the list. An empty list
     * shows a toast, and errors are only logged.
     */
    public static void openUserPlaylist(final Activity activity) {
        UserPlaylistModel.getInstance(activity)
                .getPlaylists()
                .compose(SchedulerTransformers.newThreadToMain())
                .subscribe((playlists) -> {
                    final Intent intent = new Intent(activity, PlaylistActivity.class);
                    if(playlists.size() > 0) {
                        intent.putExtra("id", playlists.get(0).getId());
                        activity.startActivity(intent);
                    } else {
                        timber.log.Timber.w("Unable get user's playlist");
                        Toast.makeText(activity, "Unable get user's playlist", Toast.LENGTH_SHORT).show();
                    }
                    }, e -> {
                    timber.log.Timber.w(e, "Unable get user's playlist");
                    });
    }

    /**
     * With items, shows the count and the share button and hides the empty view. With none, the
     * count and share button become GONE when loaded is true and INVISIBLE otherwise. For example,
     * 3 items pass 3 both as the plural quantity and as the format argument.
     */
    private void updateEmptyState(boolean loaded) {
        if (episodesAdapter.getItemCount() > 0) {
            mEpisodeCount.setVisibility(View.VISIBLE);
            mEpisodeCount.setText(getResources().getQuantityString(R.plurals.episodes, episodesAdapter.getItemCount(), episodesAdapter.getItemCount()));
            mShare.setVisibility(View.VISIBLE);
            mEmpty.setVisibility(View.GONE);
            mEpisodesRecycler.setVisibility(View.VISIBLE);
        } else {
            if (loaded) {
                mEpisodeCount.setVisibility(View.GONE);
                mShare.setVisibility(View.GONE);
            } else {
                mEpisodeCount.setVisibility(View.INVISIBLE);
                mShare.setVisibility(View.INVISIBLE);
            }
            mEmpty.setVisibility(View.VISIBLE);
            mEpisodesRecycler.setVisibility(View.GONE);
        }

        // Refreshes the options menu after the visibility changes.
        getSupportActionBar().invalidateOptionsMenu();
    }

    /**
     * A color of -1 returns early and leaves the current colors in place.
     */
    private void applyThemeColor(int color) {
        if (color == -1) {
            return;
        }

        // The share button gets the theme color darkened by a factor of 0.8, and the text color is
        // chosen to contrast with the undarkened color.
        int shareColor = ColorUtilsKt.darkenColor(color, 0.8f);
        final int textColor = ColorUtilsKt.contrastingTextColor(color);

        mShare.setBackgroundColor(shareColor);
        mToolbar.setTitleTextColor(textColor);
        mEpisodeCount.setTextColor(textColor);
        mThemedBg.setBackgroundColor(color);
    }
}
