/*
 * Full-screen dialog that opens a podcast or one of its episodes from a deep link and offers a
 * single play button. A factory method stores the content type, ids and flags in the arguments.
 * onCreateView reads them, looks the podcast up by program id or feed URL, and then either starts
 * a forced sync or starts the feed or episode loader directly. The lookup, the sync callbacks and
 * the loader callbacks all write the shared podcast, episode and feedResult fields and call
 * bindFeed or bindEpisodes, which touch views only while a context exists. Pressing play hands a
 * media URL to the activity's media controller and dismisses, and every dismiss posts a CloseEvent
 * on the default EventBus.
 */
package com.bridabex.android.ui.dialogs.landing;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Priority;
import com.bridabex.android.R;
import com.bridabex.android.BridaBexApp;
import com.bridabex.android.util.ButtonBackgrounds;
import com.bridabex.android.util.DurationFormatter;
import com.bridabex.android.util.ImageLoader;
import com.bridabex.android.data.EpisodeStore;
import com.bridabex.android.data.ShowStore;
import com.bridabex.android.data.model.Episode;
import com.bridabex.android.data.model.Podcast;
import com.bridabex.android.common.ColorUtils;
import com.bridabex.android.common.Schedulers;
import com.bridabex.android.sync.SyncCallback;
import com.bridabex.android.sync.task.SyncTaskBuilder;
import com.bridabex.android.ui.view.ActivityIndicator;
import com.bridabex.android.ui.view.PaletteCallback;

public class LandingDialogFragment extends DialogFragment {
    LandingAdapter adapter;
    @BindView
    ActivityIndicator mActivityIndicator;
    @BindView
    ImageView mAlbumArt;
    @BindView
    ImageView mBackground;
    @BindView
    ImageButton mClose;
    @BindView
    TextView mDescription;
    @BindView
    LinearLayout mDescriptionGroup;
    @BindView
    TextView mDurationInfo;
    @BindView
    LinearLayout mGatewayGroup;
    @BindView
    TextView mGatewayHeader;
    @BindView
    RecyclerView mGatewayRecycler;
    @BindView
    View mOverlay;
    @BindView
    Button mPlayNow;
    @BindView
    TextView mTeaser;
    @BindView
    LinearLayout mTeaserGroup;
    @BindView
    TextView mTitle;
    @BindView
    TextView mUpdateInfo;
    /**
     * The program id takes precedence over feedUrl in the first lookup and in the sync request.
     * feedUrl may be filled in later by onFeedSynced.
     */
    String programId;
    private String episodeGuid;
    private Episode episode;
    /**
     * The last non-null feed loader result. bindEpisodes reads it only in its feed branch, which
     * is reached only after FeedLoaderCallbacks has set it.
     */
    private FeedLoader.FeedResult feedResult;
    String feedUrl;
    Podcast podcast;
    /**
     * 0 for a feed landing (newFeedInstance) and 1 for an episode landing (newEpisodeInstance).
     * Any other value starts no loader and binds no episodes in the switches below.
     */
    int contentType = -1;
    /**
     * Starts as the argument but is forced to true when the lookup finds no podcast or finds one
     * with follow state -1 or -2. bindEpisodes also reads it to decide whether to stop the busy
     * indicator.
     */
    boolean needSync = false;
    /**
     * When true, the podcast delivered by onFeedSynced gets follow state 2.
     */
    boolean needFollow = false;
    /**
     * Seconds to start playback from in an episode landing; values below 0 send no start position.
     * Feed instances never store this key, so getLong leaves it 0 there, and only the episode
     * branch of onPlayClick reads it.
     */
    private long startTimeSeconds = -1;
    /**
     * Receives the loaded artwork bitmap and its palette swatch from ImageLoader. The bitmap
     * always becomes the background, while the theme color changes only when a swatch exists.
     */
    private final PaletteCallback paletteListener = new PaletteCallback() {
        @Override
        public void onPaletteReady(Bitmap bitmap, androidx.palette.graphics.Palette.Swatch swatch) {
            LandingDialogFragment.this.mBackground.setImageBitmap(bitmap);
            if (swatch != null) {
                LandingDialogFragment.this.applyThemeColor(swatch.getRgb());
            }
        }
    };

    class FeedLoaderCallbacks implements LoaderManager.LoaderCallbacks<FeedLoader.FeedResult> {
        FeedLoaderCallbacks() {
        }

        @Override
        public Loader<FeedLoader.FeedResult> onCreateLoader(int id, Bundle args) {
            // The loader reads podcast, feedUrl and programId when it is created, so it sees
            // whatever the lookup or the feed sync stored before initLoader ran. podcastId stays
            // null while no podcast is known.
            Long podcastId = LandingDialogFragment.this.podcast != null ? Long.valueOf(LandingDialogFragment.this.podcast.getId()) : null;
            return new FeedLoader(LandingDialogFragment.this.getContext(), podcastId, LandingDialogFragment.this.feedUrl, LandingDialogFragment.this.programId);
        }

        @Override
        public void onLoadFinished(Loader<FeedLoader.FeedResult> loader, FeedLoader.FeedResult data) {
            if (data != null) {
                LandingDialogFragment.this.feedResult = data;
                // A complete result stops the spinner and shows play here; an incomplete one is
                // handled in bindEpisodes.
                if (LandingDialogFragment.this.feedResult.isComplete()) {
                    LandingDialogFragment.this.mActivityIndicator.setBusy(false);
                    LandingDialogFragment.this.mPlayNow.setVisibility(0);
                }
                // A loaded podcast only fills an empty field, so a podcast already set by the
                // lookup or the sync is kept.
                if (LandingDialogFragment.this.podcast == null && data.getPodcast() != null) {
                    LandingDialogFragment.this.podcast = data.getPodcast();
                }
                LandingDialogFragment.this.bindFeed();
                LandingDialogFragment.this.bindEpisodes();
                return;
            }
            // A null result means the podcast could not be resolved. The user sees a short toast,
            // the dialog closes and posts CloseEvent, and the feed URL is logged.
            Toast.makeText(LandingDialogFragment.this.getActivity(), R.string.error_cannot_load_podcast_deeplink, 0).show();
            LandingDialogFragment.this.dismiss();
            BridaBexApp.logException(new IllegalStateException(String.format("Cannot find podcast for %s", LandingDialogFragment.this.feedUrl)));
        }

        @Override
        public void onLoaderReset(Loader<FeedLoader.FeedResult> feedResultFeedLoader) {
        }
    }

    class EpisodeLoaderCallbacks implements LoaderManager.LoaderCallbacks<EpisodeLoader.EpisodeResult> {
        EpisodeLoaderCallbacks() {
        }

        @Override
        public Loader<EpisodeLoader.EpisodeResult> onCreateLoader(int id, Bundle args) {
            // The episode is looked up only by the guid taken from the arguments.
            return new EpisodeLoader(LandingDialogFragment.this.getContext(), LandingDialogFragment.this.episodeGuid);
        }

        @Override
        public void onLoadFinished(Loader<EpisodeLoader.EpisodeResult> loader, EpisodeLoader.EpisodeResult data) {
            if (data != null) {
                // As with the podcast, the first episode found is kept and later results only
                // rebind.
                if (LandingDialogFragment.this.episode == null && data.getEpisode() != null) {
                    LandingDialogFragment.this.episode = data.getEpisode();
                }
                LandingDialogFragment.this.bindEpisodes();
                return;
            }
            // A null result closes the dialog after a toast and logs both the guid and the feed
            // URL.
            Toast.makeText(LandingDialogFragment.this.getActivity(), R.string.error_cannot_load_episode_deeplink, 0).show();
            LandingDialogFragment.this.dismiss();
            BridaBexApp.logException(new IllegalStateException(String.format("Cannot find episode with guid %s and podcast %s", LandingDialogFragment.this.episodeGuid, LandingDialogFragment.this.feedUrl)));
        }

        @Override
        public void onLoaderReset(Loader<EpisodeLoader.EpisodeResult> loader) {
        }
    }

    class SyncListener implements SyncCallback {
        SyncListener() {
        }

        @Override
        public void onFeedSynced(long podcastId) {
            // The LANDING-0 to LANDING-4 debug lines carry timestamps, so their order in the log
            // shows how the lookup, sync and binds interleaved.
            timber.log.Timber.d("LANDING-1_SYNC_FEED: %d", Long.valueOf(System.currentTimeMillis()));
            // Reloads the podcast the sync wrote, so the dialog shows synced data. It then fills
            // feedUrl when the deep link only had a program id; the FeedLoader and the error log
            // later use that value.
            ShowStore.getInstance().getPodcastById(podcastId).observeOn(Schedulers.mainThread()).subscribe(syncedPodcast -> {
                LandingDialogFragment.this.podcast = syncedPodcast;
                if (LandingDialogFragment.this.feedUrl == null) {
                    LandingDialogFragment.this.feedUrl = LandingDialogFragment.this.podcast.getFeedUrl();
                }
                LandingDialogFragment.this.bindFeed();
                if (LandingDialogFragment.this.needFollow) {
                    // Follow state 2 is written with an empty subscribe, so its result and any
                    // error are not handled here.
                    ShowStore.getInstance().setFollowState(syncedPodcast.getId(), 2).observeOn(Schedulers.mainThread()).subscribe();
                }
            });
        }

        @Override
        public void onEpisodesSynced() {
            timber.log.Timber.d("LANDING-2_SYNC_EPS: %d", Long.valueOf(System.currentTimeMillis()));
            // Nothing runs when getActivity() is null or isDetached() is true. The loaders start with the same ids
            // and callbacks as the no-sync path in onCreateView.
            if (LandingDialogFragment.this.getActivity() != null && !LandingDialogFragment.this.isDetached()) {
                // LoaderManager calls are made on the main thread, so the switch is posted there.
                // initLoader with an id that already exists reuses that loader instead of creating
                // a new one.
                LandingDialogFragment.this.getActivity().runOnUiThread(() -> {
                    switch (LandingDialogFragment.this.contentType) {
                        case 0:
                            LandingDialogFragment.this.getLoaderManager().initLoader(-30, null, LandingDialogFragment.this.feedLoaderCallbacks);
                            break;
                        case 1:
                            LandingDialogFragment.this.getLoaderManager().initLoader(-31, null, LandingDialogFragment.this.episodeLoaderCallbacks);
                            break;
                        default:
                            break;
                    }
                });
            }
        }

        @Override
        public void onSyncError() {
        }
    }

    /**
     * Each callback object is built once per fragment, so the sync task and every initLoader call
     * receive the same instances.
     */
    final SyncCallback syncListener = new SyncListener();
    final LoaderManager.LoaderCallbacks<FeedLoader.FeedResult> feedLoaderCallbacks = new FeedLoaderCallbacks();
    final LoaderManager.LoaderCallbacks<EpisodeLoader.EpisodeResult> episodeLoaderCallbacks = new EpisodeLoaderCallbacks();

    /**
     * Empty marker posted by dismiss() so other components can react to the landing dialog
     * closing.
     */
    public class CloseEvent {
    }

    /**
     * Stores content type 0 and the flags in the arguments, which survive fragment recreation.
     * onCreateView reads them back under the same keys.
     */
    public static LandingDialogFragment newFeedInstance(String feedUrl, String programId, boolean needSync, boolean needFollow) {
        LandingDialogFragment fragment = new LandingDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ContentType", 0);
        bundle.putBoolean("NeedSync", needSync);
        bundle.putString("FeedUrl", feedUrl);
        bundle.putString("ProgramId", programId);
        bundle.putBoolean("NeedFollow", needFollow);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Content type 1. NeedFollow is not stored, so getBoolean yields false and an episode landing
     * never follows the synced podcast.
     */
    public static LandingDialogFragment newEpisodeInstance(String feedUrl, String programId, String episodeGuid, boolean needSync, long startTimeSeconds) {
        LandingDialogFragment fragment = new LandingDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ContentType", 1);
        bundle.putBoolean("NeedSync", needSync);
        bundle.putString("FeedUrl", feedUrl);
        bundle.putString("ProgramId", programId);
        bundle.putString("EpisodeGuid", episodeGuid);
        bundle.putLong("StartTimeSeconds", startTimeSeconds);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the ModalFullscreen theme; onStart also stretches the dialog window.
        setStyle(0, R.style.ModalFullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_landing, container, false);
        // The @BindView fields are filled here. This must happen before any view is touched below
        // or in a callback.
        ButterKnife.bind(this, view);
        this.adapter = new LandingAdapter(getContext());
        this.needSync = getArguments().getBoolean("NeedSync");
        this.programId = getArguments().getString("ProgramId");
        this.feedUrl = getArguments().getString("FeedUrl");
        this.contentType = getArguments().getInt("ContentType");
        this.episodeGuid = getArguments().getString("EpisodeGuid");
        this.startTimeSeconds = getArguments().getLong("StartTimeSeconds");
        this.needFollow = getArguments().getBoolean("NeedFollow");
        ShowStore showStore = ShowStore.getInstance();
        (this.programId != null ? showStore.getPodcastByProgramId(this.programId) : showStore.getPodcastByFeedUrl(this.feedUrl)).observeOn(Schedulers.mainThread()).subscribe(loadedPodcast -> {
            if (loadedPodcast != null) {
                this.podcast = loadedPodcast;
                bindFeed();
                // A podcast found with follow state -1 or -2 is still shown now, but a sync is
                // forced as well.
                if (loadedPodcast.getFollowState() == -1 || loadedPodcast.getFollowState() == -2) {
                    this.needSync = true;
                }
            } else {
                this.needSync = true;
            }
            if (this.needSync) {
                timber.log.Timber.d("LANDING-0_INIT: %d", Long.valueOf(System.currentTimeMillis()));
                // The sync runs with episodeLimit -1, force(true) and syncListener. Its callbacks
                // then start the loaders instead of the else branch below.
                SyncTaskBuilder builder = new SyncTaskBuilder().context(BridaBexApp.getAppContext())
                        .episodeLimit(Integer.valueOf(-1)).force(true).listener(this.syncListener);
                // Sync by the most specific identifier available
                if (loadedPodcast != null) {
                    builder.podcastId(loadedPodcast.getId());
                } else if (this.programId != null) {
                    builder.programId(this.programId);
                } else {
                    builder.feedUrl(this.feedUrl);
                }
                builder.build().start();
            } else {
                // Without a sync, the same loader ids as onEpisodesSynced are used: -30 for the
                // feed and -31 for the episode.
                switch (this.contentType) {
                    case 0:
                        getLoaderManager().initLoader(-30, null, this.feedLoaderCallbacks);
                        break;
                    case 1:
                        getLoaderManager().initLoader(-31, null, this.episodeLoaderCallbacks);
                        break;
                    default:
                        break;
                }
            }
        });
        // Runs right after subscribing. It hides play and the description, teaser and episode
        // groups as INVISIBLE, which keeps their space, until a bind shows them.
        showLoading();
        this.mGatewayRecycler.setAdapter(this.adapter);
        // Vertical scrolling is switched off in the list's layout manager, so the episode list
        // never scrolls by itself.
        this.mGatewayRecycler.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // -1 is MATCH_PARENT for width and height, so the dialog fills the window. getDialog()
            // is null when the fragment is not shown as a dialog.
            dialog.getWindow().setLayout(-1, -1);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds the fragment with commitAllowingStateLoss, so showing after the state is saved does
        // not throw. A null manager is ignored, and an IllegalStateException from the transaction
        // is logged rather than rethrown.
        if (manager != null) {
            try {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                BridaBexApp.logException(e);
            }
        }
    }

    @Override
    public void dismiss() {
        // Every close path goes through here: the close button, failed loads and the start of
        // playback. Each one therefore posts a CloseEvent after dismissing with state loss
        // allowed.
        super.dismissAllowingStateLoss();
        org.greenrobot.eventbus.EventBus.getDefault().post(new CloseEvent());
    }

    private void showLoading() {
        // getContext() is null once the fragment is detached; the views are then left alone.
        if (getContext() != null) {
            // bringToFront keeps the spinner drawn above the other views while it is busy.
            this.mActivityIndicator.bringToFront();
            this.mActivityIndicator.setBusy(true);
            this.mPlayNow.setVisibility(4);
            this.mDescriptionGroup.setVisibility(4);
            this.mTeaserGroup.setVisibility(4);
            this.mGatewayGroup.setVisibility(4);
        }
    }

    final void bindFeed() {
        timber.log.Timber.d("LANDING-3_FEED_BIND: %d", Long.valueOf(System.currentTimeMillis()));
        // Needs both getContext() and a podcast. It is called from the lookup, the feed loader and the sync
        // listener, so it may run several times and only sets view state.
        if (getContext() != null && this.podcast != null) {
            this.mTitle.setText(this.podcast.getTitle());
            this.mTeaserGroup.setVisibility(8);
            // A feed landing shows the podcast description group only when the description is
            // non-empty. An episode landing hides the update info, and bindEpisodes later fills
            // the title and description from the episode.
            switch (this.contentType) {
                case 0:
                    if (!TextUtils.isEmpty(this.podcast.getDescription())) {
                        this.mDescriptionGroup.setVisibility(0);
                        DurationFormatter.setText(this.mDescription, this.podcast.getDescription());
                        break;
                    } else {
                        this.mDescriptionGroup.setVisibility(8);
                        break;
                    }
                case 1:
                    this.mUpdateInfo.setVisibility(8);
                    break;
            }
            // The artwork is loaded twice at size 512: once for paletteListener, which sets the
            // background and theme color, and once straight into the album art view.
            ImageLoader.with(getContext()).load(this.podcast.getImageUrl()).palette(this.paletteListener).size(512).priority(Priority.HIGH).build().start();
            ImageLoader.with(getContext()).load(this.podcast.getImageUrl()).into(this.mAlbumArt).size(512).context(getContext()).priority(Priority.HIGH).build().start();
        }
    }

    private void bindEpisodes() {
        // Called only from the two loader callbacks, after they have stored their result.
        if (getContext() != null) {
            timber.log.Timber.d("LANDING-4_EPS_BIND: %d", Long.valueOf(System.currentTimeMillis()));
            switch (this.contentType) {
                case 0:
                    if (this.podcast != null) {
                        // Together with the check in onLoadFinished, this stops the spinner for
                        // any feed result once a podcast is known. Complete results are stopped
                        // there and incomplete ones here; for example, an incomplete result with
                        // needSync true is stopped on this line.
                        if (!this.feedResult.isComplete() || !this.needSync) {
                            this.mActivityIndicator.setBusy(false);
                            this.mPlayNow.setVisibility(0);
                        }
                        this.mDurationInfo.setVisibility(8);
                        // A positive count shows the plural episodes string, filled with the
                        // count; for example, 3 picks the quantity form for 3. A count of 0 hides
                        // the label.
                        if (this.feedResult.getEpisodeCount() > 0) {
                            this.mUpdateInfo.setVisibility(0);
                            this.mUpdateInfo.setText(getResources().getQuantityString(R.plurals.episodes, this.feedResult.getEpisodeCount(), Integer.valueOf(this.feedResult.getEpisodeCount())));
                        } else {
                            this.mUpdateInfo.setVisibility(8);
                        }
                        // The recommended-episode list is shown only when the result's cursor has
                        // rows. The adapter then takes over that cursor through changeCursor.
                        if (this.feedResult.getEpisodes().getCount() == 0) {
                            this.mGatewayGroup.setVisibility(8);
                            break;
                        } else {
                            this.mGatewayGroup.setVisibility(0);
                            this.mGatewayHeader.setText(String.format("%s recommends you start here", this.podcast.getTitle()));
                            this.adapter.changeCursor(this.feedResult.getEpisodes());
                            break;
                        }
                    }
                    break;
                case 1:
                    // An episode landing stops the spinner and shows play as soon as the episode
                    // loader returns, whether or not an episode was found.
                    this.mActivityIndicator.setBusy(false);
                    this.mPlayNow.setVisibility(0);
                    if (this.episode != null) {
                        this.mTeaserGroup.setVisibility(8);
                        this.mGatewayGroup.setVisibility(8);
                        // A duration of 0 hides the label. Otherwise the seconds are turned into
                        // milliseconds; for example, 1800 becomes 1800000.
                        if (this.episode.getDuration() == 0) {
                            this.mDurationInfo.setVisibility(8);
                        } else {
                            this.mDurationInfo.setVisibility(0);
                            DurationFormatter.setDurationMillis(this.mDurationInfo, this.episode.getDuration() * 1000);
                        }
                        this.mDescriptionGroup.setVisibility(0);
                        DurationFormatter.setText(this.mDescription, this.episode.getDescription());
                        this.mTitle.setText(this.episode.getTitle());
                        DurationFormatter.setText(this.mDescription, this.episode.getDescription());
                        // The episode artwork replaces the podcast artwork loaded by bindFeed,
                        // including the palette-driven background and theme color.
                        ImageLoader.with(getContext()).load(this.episode.getImageUrl()).palette(this.paletteListener).size(512).priority(Priority.HIGH).build().start();
                        ImageLoader.with(getContext()).load(this.episode.getImageUrl()).into(this.mAlbumArt).context(getContext()).size(512).priority(Priority.HIGH).build().start();
                        break;
                    } else {
                        // Without an episode, the duration label carries the error text and the
                        // play button is removed. The episode branch of onPlayClick can therefore
                        // only be reached when episode is set.
                        this.mDurationInfo.setText("Could not find your episode");
                        this.mPlayNow.setVisibility(8);
                        break;
                    }
            }
        }
    }

    private void applyThemeColor(int color) {
        // A color of -1 leaves the theme unchanged.
        if (color != -1) {
            // The darker shade from ColorUtils.darken with factor 0.8 colors the status bar and
            // the play button, while the overlay gets the original color.
            int darkColor = ColorUtils.darken(color, 0.8F);
            // The status bar color is set only on API 21 or higher, when the activity and its
            // window exist and the dark shade is not -1.
            if (getActivity() != null && getActivity().getWindow() != null && Build.VERSION.SDK_INT >= 21 && darkColor != -1) {
                Window window = getActivity().getWindow();
                // Draw the status bar in the darker theme color
                window.clearFlags(67108864);
                window.addFlags(Integer.MIN_VALUE);
                window.setStatusBarColor(darkColor);
            }
            this.mPlayNow.setBackground(ButtonBackgrounds.create(darkColor, -1));
            this.mOverlay.setBackgroundColor(color);
        }
    }

    /**
     * Fallback that onPlayClick uses when no next episode is found or that lookup fails. It reads
     * podcast.getId(), so podcast must already be set.
     */
    final void loadLatestEpisode() {
        EpisodeStore.getInstance().getLatestEpisode(Long.valueOf(this.podcast.getId())).observeOn(Schedulers.mainThread()).subscribe(cursor -> {
            try {
                // Only the first row is used. An empty cursor logs an exception with the podcast
                // title and leaves the dialog open.
                if (cursor.moveToFirst()) {
                    Episode latestEpisode = EpisodeStore.fromCursor(cursor);
                    // The media URL is passed as the media id to the activity's media controller,
                    // and the dialog closes once playback has been requested.
                    android.support.v4.media.session.MediaControllerCompat.getMediaController(getActivity()).getTransportControls().playFromMediaId(latestEpisode.getMediaUrl(), null);
                    dismiss();
                } else {
                    BridaBexApp.logException(new IllegalArgumentException("Landing page could not find latest episode for "
                            + this.podcast.getTitle()));
                }
            } finally {
                // The finally block closes the cursor on every path, including an exception from
                // the playback call.
                cursor.close();
            }
        }, throwable -> {
            // A failed query is only logged, so the dialog stays open.
            BridaBexApp.logException(throwable);
            timber.log.Timber.d(throwable);
        });
    }

    @OnClick
    public void onPlayClick() {
        switch (this.contentType) {
            case 0:
                // Asks EpisodeStore for an episode of this podcast. A null result or an error
                // falls back to loadLatestEpisode.
                EpisodeStore.getInstance(getContext()).getEpisode(this.podcast.getId()).observeOn(Schedulers.mainThread()).subscribe(nextEpisode -> {
                    if (nextEpisode == null) {
                        loadLatestEpisode();
                    } else {
                        android.support.v4.media.session.MediaControllerCompat.getMediaController(getActivity()).getTransportControls().playFromMediaId(nextEpisode.getMediaUrl(), null);
                        dismiss();
                    }
                }, throwable -> {
                    BridaBexApp.logException(throwable);
                    timber.log.Timber.d(throwable);
                    loadLatestEpisode();
                });
                // The follow runs immediately, not after the episode lookup, and only when the
                // current follow state does not count as following.
                if (!ShowStore.isFollowing(this.podcast.getFollowState())) {
                    ShowStore.getInstance().follow(this.podcast.getId());
                    return;
                }
                return;
            case 1:
                Bundle extras = new Bundle();
                // For example, a startTimeSeconds of 90 adds start_position 90 to the extras,
                // while -1 sends empty extras.
                if (this.startTimeSeconds > -1) {
                    extras.putLong("start_position", this.startTimeSeconds);
                }
                // Requires a non-null episode; bindEpisodes removes the play button when there is
                // none.
                android.support.v4.media.session.MediaControllerCompat.getMediaController(getActivity()).getTransportControls().playFromMediaId(this.episode.getMediaUrl(), extras);
                dismiss();
                return;
            default:
                return;
        }
    }

    @OnClick
    public void onClose(View v) {
        // The close button takes the same dismiss path as every other close, so it also posts
        // CloseEvent.
        dismiss();
    }
}
