/*
 * Shows episodes that match a stored set of filter settings, either as a swipeable episode list or
 * as a grid of shows, and switches between the two on button taps. Launching goes through Builder,
 * which writes the filter settings into a SharedPreferences file and starts the activity with that
 * file's name. onCreate reads that name and builds loader arguments from the file; loader 0 fills
 * the episode adapter and loader 1 the show adapter. Both loaders are restarted with fresh
 * arguments when a result arrives for request code 45678. Taps, long presses and menu actions on
 * items arrive as EventBus events handled on the main thread.
 */
package com.bridabex.android.ui.filter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bridabex.android.R;
import com.bridabex.android.data.EpisodeStore;
import com.bridabex.android.data.model.EpisodeWithTimes;
import com.bridabex.android.database.DatabaseContract;
import com.bridabex.android.threading.SchedulerProvider;
import com.bridabex.android.ui.MediaControllerActivity;
import com.bridabex.android.ui.adapter.EpisodeItemHolder;
import com.bridabex.android.ui.show.ShowActivity;
import com.bridabex.android.ui.view.DynamicGridLayoutManager;
import com.bridabex.android.ui.view.ItemSpacingDecoration;
import com.bridabex.android.ui.view.ScrollListener;
import com.bridabex.android.ui.view.swipe.DragSwipeCallbacks;
import com.bridabex.android.ui.view.swipe.SwipeAction;
import com.bridabex.android.util.AnalyticsPreferences;
import com.bridabex.android.util.ButtonBackgrounds;
import com.bridabex.android.util.ShareHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * The activity is its own loader callback, so loaders 0 and 1 both report back here and are told
 * apart by ID.
 */
public class FilterActivity extends MediaControllerActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * These views are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView
    RecyclerView mRecycler;
    @BindView
    Toolbar mToolbar;
    @BindView
    ImageButton listViewButton;
    @BindView
    ImageButton gridViewButton;

    private String title;
    private boolean groupByShows;
    /**
     * Name of the SharedPreferences file holding this screen's filter settings; launch builds it
     * as "RefineSettings" plus the caller's suffix.
     */
    private String prefTag;
    // 0 = episode list, 1 = show grid
    private int layoutMode = -1;
    /**
     * The episode adapter is shown in mode 0 and fed by loader 0, and the feed adapter is shown in
     * mode 1 and fed by loader 1. Both live for the whole activity, so switching modes needs no
     * reload.
     */
    private FilteredEpisodeAdapter episodeAdapter;
    private FilteredFeedAdapter feedAdapter;
    /**
     * Created once and then added or removed as the mode changes, so removeOnScrollListener and
     * removeItemDecoration find the same instance that was added.
     */
    private ScrollListener scrollListener = new ScrollListener(this);
    private ItemSpacingDecoration itemDecoration = new ItemSpacingDecoration();
    /**
     * Built in setupQueueList and attached to the recycler only in list mode, so swipes act only
     * on episode rows.
     */
    private ItemTouchHelper itemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        final ActionBar ab = getSupportActionBar();

        String action = getIntent().getAction();
        Bundle extras = getIntent().getExtras();

        // This key has to stay identical to the one launch puts, leading space included, for the
        // inbox timestamp to be recorded.
        if (extras != null && extras.getBoolean(" inboxMode", false))
            AnalyticsPreferences.setInboxLastViewed(this, System.currentTimeMillis());

        // Sources are tried in order: a VIEW intent forces the unheard-episodes list, otherwise
        // extras from launch, otherwise saved state, otherwise show grouping with a null title. A
        // VIEW intent also records the inbox as viewed.
        if (null != action && action.contentEquals("android.intent.action.VIEW")) {
            AnalyticsPreferences.setInboxLastViewed(this, System.currentTimeMillis());
            title = getString(R.string.activity_title_filter);
            groupByShows = false;
            prefTag = "UNHEARD_EPISODES";
        } else if (null != extras) {
            // The default title applies when no "title" extra exists, which is the case when
            // Builder's title stayed null.
            title = extras.getString("title", getString(R.string.activity_title_filter));
            groupByShows = extras.getBoolean("groupByShows");
            prefTag = extras.getString("prefTag");
        } else if (null != savedInstanceState) {
            title = savedInstanceState.getString("title");
            groupByShows = savedInstanceState.getBoolean("groupByShows");
            prefTag = savedInstanceState.getString("prefTag");
        } else {
            groupByShows = true;
        }
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setTitle(title);
        }

        episodeAdapter = new FilteredEpisodeAdapter();
        // Stable IDs let the RecyclerView match rows across cursor swaps, and they must be set
        // before setLayoutMode attaches the adapter.
        episodeAdapter.setHasStableIds(true);
        // Has to run before setLayoutMode, which calls attachToRecyclerView on itemTouchHelper in
        // both modes.
        setupQueueList();

        feedAdapter = new FilteredFeedAdapter();

        // Because layoutMode starts at -1, this first call always passes the no-change check and
        // fully configures the recycler.
        setLayoutMode(groupByShows ? 1 : 0);

        // Both loaders share one argument bundle, so the list and the grid apply the same filter;
        // initLoader reuses an existing loader with the same ID instead of creating another.
        Bundle args = buildRefineArgs();
        getSupportLoaderManager().initLoader(1, args, FilterActivity.this);
        getSupportLoaderManager().initLoader(0, args, FilterActivity.this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the values the saved-state branch of onCreate reads are saved; a null title is
        // skipped, and the missing key reads back as null anyway.
        if (null != title) {
            outState.putString("title", title);
        }
        outState.putString("prefTag", prefTag);
        outState.putBoolean("groupByShows", groupByShows);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filter;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything gives an empty options menu, while the Up
        // button is still handled in onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Up ends this screen with RESULT_OK instead of navigating to a parent activity.
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Other request codes are ignored. restartLoader discards the old loaders and builds
            // new ones from a freshly built argument bundle, so preference changes made while this
            // activity was in the background reach both views.
            case 45678:
                Timber.d("Refreshing the cursor");

                getSupportLoaderManager().restartLoader(1, buildRefineArgs(), this);
                getSupportLoaderManager().restartLoader(0, buildRefineArgs(), this);
                break;
        }
    }

    @Override
    protected int getPrimaryDarkColor() {
        return ContextCompat.getColor(this, R.color.colorPrimaryDark);
    }

    /**
     * Builds the two swipe actions and wraps them, with the episode adapter, in an
     * ItemTouchHelper. Nothing is attached to the recycler here; setLayoutMode does that in list
     * mode. The two actions differ only in text, icon and background colour.
     */
    void setupQueueList() {
        SwipeAction play = new SwipeAction.Builder()
                .setTextSize(getResources().getDimension(R.dimen.small_text_size))
                .setTextColor(getResources().getColor(android.R.color.white))
                .setText(getString(R.string.inbox_swipe_play_later))
                .setTextMargin(getResources().getDimension(R.dimen.base_margin))
                .setIcon(ButtonBackgrounds.getDrawable(this, R.drawable.ic_swipe_queue))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.blue_dark))
                .setIconMargin(getResources().getDimension(R.dimen.quad_margin))
                .setIconSize(getResources().getDimension(R.dimen.swipe_icon_size))
                .build();

        SwipeAction remove = new SwipeAction.Builder()
                .setTextSize(getResources().getDimension(R.dimen.small_text_size))
                .setTextColor(getResources().getColor(android.R.color.white))
                .setText(getString(R.string.inbox_swipe_mark_as_heard))
                .setTextMargin(getResources().getDimension(R.dimen.base_margin))
                .setIcon(ButtonBackgrounds.getDrawable(this, R.drawable.ic_swipe_remove))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.red))
                .setIconMargin(getResources().getDimension(R.dimen.quad_margin))
                .setIconSize(getResources().getDimension(R.dimen.swipe_icon_size))
                .build();

        DragSwipeCallbacks callback = new DragSwipeCallbacks(episodeAdapter);
        callback.setSwipeEnabled(true);
        callback.setPrimaryAction(play);
        callback.setSecondaryAction(remove);
        itemTouchHelper = new ItemTouchHelper(callback);
    }

    void setLayoutMode(int newMode) {
        // Tapping the already active button does nothing, so listeners and decorations are never
        // added twice.
        if (newMode == layoutMode) return;

        layoutMode = newMode;
        switch (layoutMode) {
            // Each branch removes what the other adds, the scroll listener in one and the spacing
            // decoration in the other, so switching back and forth leaves only the one belonging
            // to the current mode in place.
            case 0:
                DrawableCompat.setTint(gridViewButton.getDrawable(), ContextCompat.getColor(this, R.color.grey));
                DrawableCompat.setTint(listViewButton.getDrawable(), Color.BLACK);
                itemTouchHelper.attachToRecyclerView(mRecycler);
                mRecycler.setAdapter(episodeAdapter);
                mRecycler.setLayoutManager(new LinearLayoutManager(this));
                mRecycler.addOnScrollListener(scrollListener);
                mRecycler.removeItemDecoration(itemDecoration);
                break;
            case 1:
                DrawableCompat.setTint(listViewButton.getDrawable(), ContextCompat.getColor(this, R.color.grey));
                DrawableCompat.setTint(gridViewButton.getDrawable(), Color.BLACK);
                // Passing null detaches the helper, so swipes do nothing on show tiles.
                itemTouchHelper.attachToRecyclerView(null);
                mRecycler.setAdapter(feedAdapter);
                mRecycler.setLayoutManager(DynamicGridLayoutManager.create(this));
                mRecycler.addItemDecoration(itemDecoration);
                mRecycler.removeOnScrollListener(scrollListener);
                break;
        }
    }

    /**
     * Reads the five filter settings from the prefTag file into loader arguments. The fallbacks
     * are date-descending sort, the "all" duration and source values, offline off and unheard only
     * on. Duration is stored as a string and parsed here, so a stored value that is not an integer
     * string throws NumberFormatException.
     */
    private Bundle buildRefineArgs() {
        final Bundle args = new Bundle();
        final SharedPreferences prefs = getSharedPreferences(prefTag, 0);

        args.putString("SortOrder", prefs.getString(getString(R.string.key_sort_order), getString(R.string.sort_order_date_desc)));
        args.putInt("EpisodeDuration", Integer.parseInt(prefs.getString(getString(R.string.key_episode_duration), getString(R.string.episode_duration_all))));
        args.putString("EpisodesFrom", prefs.getString(getString(R.string.key_episodes_from), getString(R.string.episode_from_all)));
        args.putBoolean("AvailableOffline", prefs.getBoolean(getString(R.string.key_available_offline), false));
        args.putBoolean("UnheardOnly", prefs.getBoolean(getString(R.string.key_unheard_only), true));
        return args;
    }

    @OnClick
    void onRefineClick() {
        RefineActivity.start(this, prefTag, title);
    }

    @OnClick
    void onGridViewClick() {
        setLayoutMode(1);
    }

    @OnClick
    void onListViewClick() {
        setLayoutMode(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowGridClick(FilteredFeedAdapter.ProgramClickEvent event) {
        ShowActivity.start((Activity) this, event.podcast.getId(), event.podcast.getTitle());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowGridLongClick(FilteredFeedAdapter.ProgramLongPressEvent event) {
        // The show's title is read from the content provider before asking; if the query returns
        // null or no rows, no dialog appears.
        Uri uri = DatabaseContract.buildShowUri(event.podcast.getId());
        Cursor cursor = getContentResolver().query(uri, new String[]{"podcasts_title"}, null, null, null);
        if (null != cursor) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                String podName = cursor.getString(cursor.getColumnIndex("podcasts_title"));
                new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setMessage("Are you sure you want to unsubscribe from " + podName + "?")
                        .setNegativeButton("Nope", (dialog, which) -> dialog.cancel())
                        .setPositiveButton("Yes, unsubscribe.", (dialog, which) -> getContentResolver()
                                .delete(DatabaseContract.buildShowUri(event.podcast.getId()), null, null))
                        .show();
            }
            // Closing here is fine because podName has already been copied out, and the dialog's
            // buttons use only the show ID from the event.
            cursor.close();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEpisodeQueued(FilteredEpisodeAdapter.QueueChangedEvent event) {
        showSnackbarMessage(R.string.toast_episode_queued);
    }

    /**
     * The store call behind Undo is observed on the scheduler from SchedulerProvider and started
     * by subscribe(); nothing is done with its outcome here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEpisodeMarkedHeard(FilteredEpisodeAdapter.EpisodeHeardEvent event) {
        // Undo restores the episode's unheard state
        showSnackbar(R.string.toast_marked_heard, R.string.toast_undo, view -> EpisodeStore.getInstance(this)
                .markEpisodeUnheard(event.episode).observeOn(SchedulerProvider.getScheduler()).subscribe());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEpisodeListMenuClick(EpisodeItemHolder.MenuItemClickEvent event) {
        // Download takes the full episode object while every other action needs only its ID; menu
        // IDs not listed below are ignored.
        EpisodeWithTimes ep1 = event.getEpisode();
        long ep2 = event.getEpisode().getId();
        switch (event.getMenuItemId()) {
            case R.id.menuaction_playlater:
                enqueueEpisode(this, ep2);
                break;
            case R.id.menuaction_playlist_add:
                addEpisodeToPlaylist(this, ep2);
                break;
            case R.id.menuaction_heard:
                markEpisodeListened(this, ep2);
                break;
            case R.id.menuaction_unheard:
                markEpisodeUnlistened(this, ep2);
                break;
            case R.id.menuaction_playnow:
                playEpisode(this, ep2);
                break;
            case R.id.menuaction_share:
                ShareHelper.shareEpisode(this, ep2);
                break;
            case R.id.menuaction_download:
                downloadEpisode(this, ep1);
                break;
            case R.id.menuaction_remove_download:
                removeDownload((Activity) this, ep2);
                break;
            case R.id.menuaction_cancel_download:
                cancelDownload((Activity) this, ep2);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEpisodeListClick(EpisodeItemHolder.EpisodeClickEvent event) {
        showEpisodeDetails(this, event.getEpisode().getId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEpisodeListArtClick(EpisodeItemHolder.PodcastArtClickEvent event) {
        ShowActivity.startWithSharedArt((Activity) this, event.getEpisode().getPodcastId(), event.getArtView());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, final Bundle args) {
        boolean daoFilterFeed = false;
        switch (id) {
            case 1:
                daoFilterFeed = true;
                break;
        }
        return EpisodeStore.getInstance(this).createFilterLoader(args, daoFilterFeed);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 0:
                // The sort is re-read on every load so the adapter's direction flag matches the
                // order the loader just used: a stored date-descending value sets descending to
                // true, and any other value sets it to false.
                SharedPreferences prefs = getSharedPreferences(prefTag, 0);
                String sortOrder = prefs.getString(getString(R.string.key_sort_order), getString(R.string.sort_order_date_desc));
                episodeAdapter.setSortDescending(sortOrder.contentEquals(getString(R.string.sort_order_date_desc)));
                episodeAdapter.swapCursor(data);
                break;
            case 1:
                feedAdapter.swapCursor(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor here keeps the adapters from reading a cursor the loader is about to
        // close.
        switch (loader.getId()) {
            case 0:
                episodeAdapter.swapCursor((Cursor) null);
                break;
            case 1:
                feedAdapter.swapCursor((Cursor) null);
                break;
        }
    }

    /**
     * Collects launch options through chained setters and turns them into one launch call in
     * show(). The defaults are the standard filter title, no grouping, offline filter off, unheard
     * only on and inbox mode off. durationPrefId and episodeFromPrefId must be string resource
     * IDs, because launch resolves both with getString.
     */
    public static class Builder {

        private final Activity activity;
        private String tagPrefix;
        private int titleResId = R.string.activity_title_filter;
        private String title;
        private int durationPrefId;
        private int episodeFromPrefId;
        private boolean groupByShows = false;
        private boolean offlineOnly = false;
        private boolean unheardOnly = true;
        private boolean inboxMode = false;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTagPrefix(String tagPrefix) {
            this.tagPrefix = tagPrefix;
            return this;
        }

        public Builder setTitleRes(int titleResId) {
            this.titleResId = titleResId;
            return this;
        }

        public Builder setDurationPref(int durationPrefId) {
            this.durationPrefId = durationPrefId;
            return this;
        }

        public Builder setEpisodeFromPref(int episodeFromPrefId) {
            this.episodeFromPrefId = episodeFromPrefId;
            return this;
        }

        public Builder setGroupByShows(boolean groupByShows) {
            this.groupByShows = groupByShows;
            return this;
        }

        public Builder setOfflineOnly(boolean offlineOnly) {
            this.offlineOnly = offlineOnly;
            return this;
        }

        public Builder setUnheardOnly(boolean unheardOnly) {
            this.unheardOnly = unheardOnly;
            return this;
        }

        public Builder setInboxMode(boolean inboxMode) {
            this.inboxMode = inboxMode;
            return this;
        }

        public void show() {
            // A title resource of -1 leaves title null, so launch adds no title extra and onCreate
            // falls back to the default title.
            if (titleResId != -1)
                title = activity.getString(titleResId);

            // The log line uses toString below, which lists every option.
            Timber.d("Starting new FilterActivity %s", this);
            FilterActivity.launch(activity, tagPrefix, durationPrefId, episodeFromPrefId, groupByShows, offlineOnly, unheardOnly, title, inboxMode);
        }

        @Override
        public String toString() {
            return "Builder{" +
                    "mActivity=" + activity +
                    ", mTagPrefix='" + tagPrefix + '\'' +
                    ", mTitle='" + title + '\'' +
                    ", mDurationPrefId=" + durationPrefId +
                    ", mEpisodeFromPrefId=" + episodeFromPrefId +
                    ", mGroupByShows=" + groupByShows +
                    ", mOfflineOnly=" + offlineOnly +
                    ", mUnheardOnly=" + unheardOnly +
                    ", mInboxMode=" + inboxMode +
                    '}';
        }
    }

    private static void launch(Activity activity,
                               String prefTagSuffix, int durationPrefId,
                               int episodeFromPrefId, boolean groupByShows,
                               boolean offlineOnly, boolean unheardOnly,
                               String title, boolean inboxMode) {
        // A suffix of "Inbox" gives the file "RefineSettingsInbox"; a null suffix gives
        // "RefineSettingsnull" through string concatenation.
        String prefTag = "RefineSettings" + prefTagSuffix;

        Intent intent = new Intent(activity, FilterActivity.class);
        intent.putExtra("prefTag", prefTag);
        intent.putExtra("groupByShows", groupByShows);
        intent.putExtra(" inboxMode", inboxMode);
        if (title != null) {
            intent.putExtra("title", title);
        }

        // Seed the refine settings for this filter before opening it
        SharedPreferences prefs = activity.getSharedPreferences(prefTag, 0);
        // apply() updates the in-memory preferences at once and writes to disk later, so
        // buildRefineArgs in the newly started activity sees these values. Each launch overwrites
        // any settings left in this file by an earlier visit.
        prefs.edit()
                .putBoolean(activity.getString(R.string.key_available_offline), offlineOnly)
                .putBoolean(activity.getString(R.string.key_unheard_only), unheardOnly)
                .putString(activity.getString(R.string.key_episodes_from), activity.getString(episodeFromPrefId))
                .putString(activity.getString(R.string.key_episode_duration), activity.getString(durationPrefId))
                .apply();

        activity.startActivity(intent);
    }
}
