/*
 * Runs the onboarding pager. It loads an OPML document of featured and popular podcasts, turns
 * each feed into a preview item with a clip window, and queues a deferred sync of all their URLs,
 * refreshing the items' download status when that sync completes. A handler timer advances the
 * first page after 3 s, until the user has moved past it, and advances the last page after 5 s.
 * Slide button events both advance the pager and apply a choice. Leaving the last page follows the
 * selected feeds, syncs and records analytics if enabled, then opens the home screen and finishes.
 */
package com.bridabex.android.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.bridabex.android.R;
import com.bridabex.android.BridaBexApp;
import com.bridabex.android.analytics.Analytics;
import com.bridabex.android.opml.OpmlLoader;
import com.bridabex.android.opml.model.OpmlDocument;
import com.bridabex.android.opml.model.OpmlFeed;
import com.bridabex.android.playback.player.PlaybackSlides;
import com.bridabex.android.reactive.AppSchedulers;
import com.bridabex.android.store.ShowStore;
import com.bridabex.android.sync.SyncListener;
import com.bridabex.android.sync.SyncTask;
import com.bridabex.android.ui.MediaControllerActivity;
import com.bridabex.android.ui.dialogs.landing.LandingDialogFragment;
import com.bridabex.android.ui.main.HomeActivity;
import com.bridabex.android.util.AnalyticsPreferences;
import com.bridabex.android.util.AppPreferences;
import com.bridabex.android.util.link.ContentLinkRouter;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

public class OnboardingActivity extends MediaControllerActivity implements ViewPager.OnPageChangeListener, PlaybackSlides.SlideStartListener, PlaybackSlides.SlideStopListener {

    @BindView(R.id.view_pager) ViewPager viewPager;
    @BindView(R.id.indicator)  CirclePageIndicator pageIndicator;

    OnboardingPagerAdapter pagerAdapter = new OnboardingPagerAdapter(this, getSupportFragmentManager());
    PodcastSectionList sectionController = new PodcastSectionList();
    Handler handler = new Handler();
    // moves the pager on by itself on the first and the last page
    private Runnable autoAdvanceRunnable = () -> loadDownloadStatus();

    ArrayList<PodcastSectionList.PodcastItem> featuredPodcasts = new ArrayList<>();
    ArrayList<PodcastSectionList.PodcastItem> popularPodcasts = new ArrayList<>();

    /**
     * Preferences hold seconds as strings, so "30" becomes 30000 ms; Integer.decode also accepts
     * hex or octal forms and throws NumberFormatException on other text. Both values are read once
     * when the activity object is constructed.
     */
    int clipStartMs = Integer.decode(AppPreferences.getInstance().getString(R.string.key_onboarding_clip_start)) * 1000;
    int clipLengthMs = Integer.decode(AppPreferences.getInstance().getString(R.string.key_onboarding_clip_length)) * 1000;

    /**
     * Set when the pager leaves page 0, so coming back to the first page does not restart its
     * timer.
     */
    boolean userNavigated = false;

    public static void start(Context activity) {
        startWithExtras(activity, null);
    }

    public static void startWithExtras(Context activity, Bundle extras) {
        Intent intent = new Intent(activity, OnboardingActivity.class);
        if (extras != null) { intent.putExtras(extras); }
        activity.startActivity(intent);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        pagerAdapter.setSectionController(sectionController);
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(this);
        getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
        // Called by hand so the starting page gets its timer scheduled.
        onPageSelected(viewPager.getCurrentItem());
        // Runs after onPageSelected, so a content link cancels the timer that was just posted.
        handleContentLink(getIntent());
    }

    @Override protected void onDestroy() {
        // Drops a pending advance so it cannot fire against a destroyed activity.
        handler.removeCallbacks(autoAdvanceRunnable);
        super.onDestroy();
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_onboarding;
    }

    private void handleContentLink(Intent intent) {
        if (intent != null && intent.getStringExtra(getString(R.string.open_contentlink)) != null) {
            handler.removeCallbacks(autoAdvanceRunnable);
            String contentUri = intent.getStringExtra(getString(R.string.open_contentlink));
            ContentLinkRouter router = ContentLinkRouter.from(this);
            router.route(contentUri);
        }
    }

    private LoaderManager.LoaderCallbacks<OpmlDocument> loaderCallbacks = new LoaderManager.LoaderCallbacks<OpmlDocument>() {
        @Override public Loader<OpmlDocument> onCreateLoader(int id, Bundle args) {
            return new OpmlLoader(OnboardingActivity.this, getString(R.string.featured_podcasts_url));
        }

        @Override public void onLoadFinished(Loader<OpmlDocument> loader, OpmlDocument data) {
            if (data != null) {
                // Section 0 is taken as featured and section 1 as popular; all URLs from both go
                // into one sync batch.
                List<OpmlFeed> featuredFeeds = data.getSection(0);
                List<OpmlFeed> popularFeeds = data.getSection(1);
                ArrayList<String> urls = new ArrayList<>();

                // Both lists are cleared first, so a second load replaces the items instead of
                // appending duplicates.
                featuredPodcasts.clear();
                for (OpmlFeed podcast : featuredFeeds) {
                    PodcastSectionList.PodcastItem item =
                            new PodcastSectionList.PodcastItem(OnboardingActivity.this, podcast, clipLengthMs, clipStartMs,
                                    OnboardingActivity.this, OnboardingActivity.this);
                    featuredPodcasts.add(item);
                    urls.add(podcast.getUrl());
                }

                popularPodcasts.clear();
                for (OpmlFeed podcast : popularFeeds) {
                    PodcastSectionList.PodcastItem item = new PodcastSectionList.PodcastItem(OnboardingActivity.this, podcast, clipLengthMs, clipStartMs,
                            OnboardingActivity.this, OnboardingActivity.this);
                    popularPodcasts.add(item);
                    urls.add(podcast.getUrl());
                }
                // Popular is passed before featured, the same order used again after the sync
                // completes.
                sectionController.setSections(popularPodcasts, featuredPodcasts);
                new SyncTask.Builder()
                        .setManager(BridaBexApp.getSyncManager())
                        .setPriority(Integer.valueOf(-1))
                        .setUserInitiated(true)
                        .setDeferred(true)
                        .setCallback(syncListener)
                        .setUrls(urls)
                        .build()
                        .start();
            }
        }

        @Override public void onLoaderReset(Loader<OpmlDocument> loader) {
        }
    };

    private final SyncListener syncListener = new SyncListener() {
        @Override
        public void onProgress(long progress) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onComplete() {
            // Download status is refreshed off the main thread on the io scheduler; afterwards the
            // sections are set again and marked loaded.
            setupQueueList()
                    .subscribeOn(AppSchedulers.io())
                    .subscribe(result -> {
                        sectionController.setSections(popularPodcasts, featuredPodcasts);
                        sectionController.setLoaded(true);
                    });
        }
    };

    /**
     * Emits a single 0 once every item in both lists has updated its download status, then
     * completes; the caller uses only the fact that it finished.
     */
    final Observable<Integer> setupQueueList() {
        return Observable.create(subscriber -> {
            for (PodcastSectionList.PodcastItem item : featuredPodcasts) {
                item.updateDownloadStatus();
            }
            for (PodcastSectionList.PodcastItem item : popularPodcasts) {
                item.updateDownloadStatus();
            }
            subscriber.onNext(0);
            subscriber.onCompleted();
        });
    }

    /**
     * Moves one page forward, or on the last page completes onboarding. With 4 pages, positions 0
     * to 2 step to the next page and position 3 runs the completion branch. Each selected feed is
     * added as a show with errors discarded. If analytics is enabled, a full sync is started,
     * opt-in is tracked, and each selected show is synced and tracked as a follow. The timer is
     * then cancelled before the home screen opens.
     */
    final void loadDownloadStatus() {
        Analytics analytics = BridaBexApp.getAnalytics();

        // Reaching this from page 0 means the first page has been passed, which stops
        // onPageSelected from rescheduling it.
        if (viewPager.getCurrentItem() == 0) {
            userNavigated = true;
        }

        if (viewPager.getCurrentItem() < pagerAdapter.getCount() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        } else {
            AnalyticsPreferences.reset();
            for (OpmlFeed selectedPodcast : pagerAdapter.getSectionList().getSelectedFeeds()) {
                ShowStore.getInstance().addShow(selectedPodcast.getUrl(), selectedPodcast.getTitle())
                        .subscribeOn(AppSchedulers.io())
                        .subscribe(result -> { }, error -> { });
            }

            if (AppPreferences.getInstance().getBoolean(R.string.key_enabled_analytics, false)) {
                // sync first, then track the opt-in
                BridaBexApp.getSyncManager().sync();
                analytics.trackEvent("opt-in");
                for (OpmlFeed selectedPodcast : pagerAdapter.getSectionList().getSelectedFeeds()) {
                    ShowStore.getInstance().syncShow(selectedPodcast.getUrl())
                            .subscribeOn(AppSchedulers.io())
                            .subscribe(show -> analytics.trackEvent("follow", analytics.getShowProperties(show)), error -> { });
                }
            }
            handler.removeCallbacks(autoAdvanceRunnable);
            HomeActivity.start(this);
            finish();
        }
    }

    @Override
    public void onSlideStarted(PlaybackSlides slides, int position) {
        // The adapter may not have built its section list yet, so slide callbacks arriving before
        // then are dropped.
        if (pagerAdapter.getSectionList() != null) {
            pagerAdapter.getSectionList().onSlideStarted(slides, position);
        }
    }

    @Override
    public void onSlideStopped(PlaybackSlides slides, int position) {
        if (pagerAdapter.getSectionList() != null) {
            pagerAdapter.getSectionList().onSlideStopped(slides, position);
        }
    }

    @SuppressWarnings("unused") @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSlideButtonClick(OnboardingPagerAdapter.SlideButtonEvent event) {
        // Every button first advances the pager; the switch runs afterwards, so a preference
        // written here is read by loadDownloadStatus only on its next call.
        loadDownloadStatus();
        switch (event.getAction()) {
            case 1:
                // A value of 1 means opt in and plays the previews; any other value pauses them.
                boolean optIn = event.getValue() == 1;
                AnalyticsPreferences.setOptedIn(optIn);
                if (optIn) {
                    sectionController.setPlaybackAction(PodcastSectionList.PlaybackAction.play());
                } else {
                    sectionController.setPlaybackAction(PodcastSectionList.PlaybackAction.pause());
                }
                break;
            case 2:
                pagerAdapter.getSectionList().refresh();
                break;
            case 3:
                // The stored flag is what the completion branch of loadDownloadStatus checks
                // before syncing and tracking.
                AppPreferences.getInstance().putBoolean(
                        R.string.key_enabled_analytics, event.getValue() == 1);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unused") @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLandingDismissed(LandingDialogFragment.CloseEvent event) {
        // Reschedules the timer for the current page once the landing dialog closes.
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override public void onPageSelected(int position) {
        // Any pending advance is cancelled first, so only the newly selected page can have a
        // timer; middle pages get none.
        handler.removeCallbacks(autoAdvanceRunnable);
        if (position == 0) {
            if (!userNavigated) {
                // A 3000 ms delay on the first page only until userNavigated is set; the last page
                // always waits 5000 ms.
                handler.postDelayed(autoAdvanceRunnable, 3000);
            }
        } else if (position == pagerAdapter.getCount() - 1) {
            handler.postDelayed(autoAdvanceRunnable, 5000);
        }
    }

    @Override public void onPageScrollStateChanged(int state) { }
}
