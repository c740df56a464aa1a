/*
 * Shows one podcast's screen: its header, seasons pager, sort spinner and episode list. onResume
 * calls startDataLoad, which resolves the podcast from an id, a feed url or a program id in the
 * intent extras. The result goes to processPodcast, which may start a network sync through
 * SyncGroupBuilder; the sync listener feeds back into the podcast loader, and so into
 * processPodcast again. After the first sync step, a loader chain runs in order: podcast (1),
 * seasons (2), folder (3), episodes (4), and, for one sort order, starting episodes (5). State
 * shared across these steps includes mPodcast, mFolder, mLoaderArgs, mInitialSyncStep and
 * mNeedsReload.
 */
package com.bridabex.android.ui.show

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Pair
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.google.android.gms.wallet.PaymentData
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.bridabex.android.R
import com.bridabex.android.analytics.AnalyticsHelper
import com.bridabex.android.helper.ExperimentHelper
import com.bridabex.android.helper.ImageHelper
import com.bridabex.android.helper.IntentHelper
import com.bridabex.android.helper.LaunchIntentHelper
import com.bridabex.android.helper.NotificationHelper
import com.bridabex.android.helper.Profiler
import com.bridabex.android.helper.ShortcutHelper
import com.bridabex.android.helper.XMLHelper as XmlHelper
import com.bridabex.android.helper.hideView
import com.bridabex.android.helper.logExceptionToApp
import com.bridabex.android.helper.showError
import com.bridabex.android.helper.showView
import com.bridabex.android.model.DownloadModel
import com.bridabex.android.model.EpisodeModel
import com.bridabex.android.model.FolderModel
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.model.`object`.CustomFolder
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.model.`object`.Folder
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.auth.FirebaseAuthRepository as FollowModelHelper
import com.bridabex.android.sync.FeedSyncListener
import com.bridabex.android.sync.groups.SyncGroupBuilder
import com.bridabex.android.sync.groups.SyncGroupType
import com.bridabex.android.sync.SyncPriority
import com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity.MediaControllerActivity
import com.bridabex.android.ui.dialogs.EpisodeDetailsDialogFragment
import com.bridabex.android.ui.dialogs.OnboardingNotificationsSheet
import com.bridabex.android.ui.eventbus.Event
import com.bridabex.android.event.CardToken
import com.bridabex.android.event.EpisodeArtworkUpdate
import com.bridabex.android.event.FolderHolder
import com.bridabex.android.event.SourceUrlHolder
import com.bridabex.android.ui.folder.FolderConfigActivity
import com.bridabex.android.ui.folder.customize.AddToFolderDialog
import com.bridabex.android.ui.onboard.OnboardDialogPodcard
import com.bridabex.android.ui.search.EpisodeSearchActivity
import com.bridabex.android.ui.view.CustomSpinner
import com.bridabex.android.ui.view.WrapContentViewPager
import com.bridabex.android.util.SchedulerTransformers.ioToMain
import com.stripe.android.model.Token
import jp.wasabeef.glide.transformations.BlurTransformation
import java.security.InvalidParameterException
import java.util.ArrayList
import java.util.HashMap
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.Observable
import rx.Subscription
import rx.functions.Action0
import rx.functions.Action1
import timber.log.Timber

class ShowActivity: MediaControllerActivity() {

    /**
     * Static entry points that build the launch intent. mXmlParser is held here, so any activity
     * instance can pick it up, and only one parser is held at a time.
     */
    companion object {
        // Parser handed over by startWithParser, consumed by the next url sync
        private var mXmlParser: XmlHelper.WrappedXmlParser? = null

        /**
         * Puts an "id" extra. startDataLoad checks "id" before "url" and "program_id", so any id
         * above -1 wins over the other keys.
         */
        @JvmStatic
        fun start(activity: Activity, id: Long, view: ImageView? = null, deeplinkBundle: Bundle? = null) {
            Timber.d("Starting with podcast ID %d", id)
            val intent = Intent(activity, ShowActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("deeplink_bundle", deeplinkBundle)
            launch(activity, intent, view)
        }

        /**
         * Without "feed_data", startDataLoad looks the podcast up by url in PodcastModel. It syncs
         * only when no podcast comes back or the podcast has never been updated.
         */
        fun startWithFeedUrl(activity: Activity, feedUrl: String, view: ImageView? = null, deeplinkBundle: Bundle? = null) {
            Timber.d("Starting with feed url %s", feedUrl)
            val intent = Intent(activity, ShowActivity::class.java)
            intent.putExtra("url", feedUrl)
            intent.putExtra("deeplink_bundle", deeplinkBundle)
            launch(activity, intent, view)
        }

        /**
         * The parser is stored before launch, and "feed_data" is set to true. startDataLoad then
         * skips the lookup and emits null, so processPodcast always syncs by url with reuseParser
         * on. syncPodcast hands the parser to the builder and clears it. A second call before that
         * sync runs replaces the first parser.
         */
        fun startWithParser(activity: Activity, xmlParser: XmlHelper.WrappedXmlParser, feedUrl: String, view: ImageView?, deeplinkBundle: Bundle?) {
            Timber.d("Starting with feed url %s", feedUrl)
            val intent = Intent(activity, ShowActivity::class.java)
            mXmlParser = xmlParser
            intent.putExtra("url", feedUrl)
            intent.putExtra("feed_data", true)
            intent.putExtra("deeplink_bundle", deeplinkBundle)
            launch(activity, intent, view)
        }

        private fun launch(activity: Activity, intent: Intent, view: ImageView?) {
            activity.startActivity(intent)
        }
    }

    /**
     * Lazy because mRecycler is lateinit and is bound only in onCreate. The first access happens
     * in bindToView or a loader callback, which comes after binding.
     */
    private val mAdapter by lazy {
        ShowContentAdapter(mRecycler)
    }

    private val mPagerAdapter by lazy {
        ShowPagerAdapter()
    }

    private val mPodcastModel by lazy {
        PodcastModel.getInstance(this)
    }

    private val mEpisodeModel by lazy {
        EpisodeModel.getInstance(this)
    }

    @BindView(R.id.episode_recyclerview)
    lateinit var mRecycler: RecyclerView

    @BindView(R.id.toolbar_container)
    lateinit var mToolbarContainer: FrameLayout

    @BindView(R.id.app_bar_layout)
    lateinit var mAppBarLayout: AppBarLayout

    @BindView(R.id.season_view_pager)
    lateinit var mPager: WrapContentViewPager

    @BindView(R.id.sort_spinner)
    lateinit var mSelectionSpinner: CustomSpinner

    @BindView(R.id.homeHeader)
    lateinit var mHeader: View

    /**
     * Set in onCreate to the toolbar's first TextView child. If there is none it stays null, and
     * the offset listener skips its title toggling.
     */
    private var mToolbarTitleView: TextView? = null

    @BindView(R.id.toolbar)
    lateinit var mToolbar: Toolbar

    @BindView(R.id.swipe_refresh_layout)
    lateinit var mRefresh: SwipeRefreshLayout

    @BindView(R.id.homeBackground)
    lateinit var mBackgroundImage: ImageView

    @BindView(R.id.placeholder_view)
    lateinit var mPlaceHolder: LinearLayout

    /**
     * Index into mPagerAdapter.allSeasonData. Page 0 makes the episodes loader load the whole
     * show; other pages filter by that entry's season number.
     */
    private var mCurrentSeasonPage: Int = 0
    private var mPageChangelistener: ViewPager.OnPageChangeListener? = null

    /**
     * Shows the onboarding sheet with argument 10 on every such event, with no shouldShowFor
     * check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueueFirstSwipeEvent(event: Event.QueueFirstSwipeEvent) {
        OnboardingNotificationsSheet.Companion.show(supportFragmentManager, 10)
    }

    /**
     * An event for a different show opens a new ShowActivity on top of this one. In both cases the
     * bottom sheet collapses. While mPodcast is null, nothing happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onShowClickEvent(event: EpisodeArtworkUpdate) {
        mPodcast?.let { podcast ->
            if (event.podcastId != podcast.id) {
                ShowActivity.start(this, event.podcastId, event.imageView)
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            } else bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    /**
     * Dedupe happens in syncSourcePodcast: each source url starts at most one resolution per
     * activity instance.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResolveReferenceEpisode(event: SourceUrlHolder) {
        syncSourcePodcast(event.sourceUrl)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDisplayFullShowDescriptionEvent(event: Event.DisplayFullShowDescriptionEvent) {
        ShowDescriptionSheet.Companion.show(supportFragmentManager, mPodcast?.description)
    }

    /**
     * Needs a folder, a loaded podcast and a program id; a null in any of them skips the call. The
     * emitted Boolean says whether the folder is a smart folder. Only then do the toast and the
     * analytics event fire. Errors go to SmartFolderErrorHandler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddedToFolderEvent(event: FolderHolder) {
        event.folder?.let { folder ->
            mPodcast?.let { podcast ->
                podcast.programId?.let { programId ->
                    FolderModel.getInstance(this).addPodcastToFolder(folder.id, programId)
                            .compose(ioToMain())
                            .subscribe({ isSmartFolder ->
                                Timber.d("Added to smart folder %s", isSmartFolder)
                                if (isSmartFolder!!) {
                                    Toast.makeText(this,
                                            getString(R.string.added_to_smart_folder, folder.title),
                                            Toast.LENGTH_SHORT).show()
                                    AnalyticsHelper.get(this).eventTracker.sendEvent("add_to_smart_folder")
                                }
                            }, SmartFolderErrorHandler)
                }
            }
        }
    }

    /**
     * fullSync runs a patient network sync. Otherwise only the podcast loader is asked to reload,
     * and refreshPodcastLoader passes that on only when mNeedsReload is set or mInitialSyncStep is
     * 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReloadEpisodesEvent(event: Event.ReloadEvent) {
        mPodcast?.let { podcast ->
            if (event.fullSync) {
                syncPodcast(podcast.id, patient = true)
            } else {
                refreshPodcastLoader(podcast.id)
            }
        }
    }

    /**
     * The offset i is 0 when the app bar is fully expanded and grows more negative as it
     * collapses.
     */
    private val mOffsetChangedListener = object : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int ) {
            // Pull-to-refresh is allowed only at full expansion, and never while the bottom sheet
            // is settling.
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_SETTLING) mRefresh.isEnabled = false
            else mRefresh.isEnabled = i == 0
            // Collapse threshold is 85% of the scroll range. For example, with totalScrollRange
            // 400, at |i| >= 340 the header hides and the toolbar title shows.
            if (Math.abs(i) >= mAppBarLayout.totalScrollRange * 0.85) {
                if (mHeader.visibility == View.VISIBLE )
                    hideView(mHeader)
                mToolbarTitleView?.apply {
                    if (visibility == View.INVISIBLE)
                        showView(this)
                }
                // mOptInShown limits this sheet check to the first time the bar passes the
                // threshold in this activity instance. The pref flag is written only when the
                // sheet is actually shown.
                if (!mOptInShown) {
                    mOptInShown = true
                    if (OnboardingNotificationsSheet.Companion.shouldShowFor(appPrefsHelper, 9)
                    ) {
                        OnboardingNotificationsSheet.Companion.show(supportFragmentManager, 9)
                        appPrefsHelper.isOnboardingQueueAddDismissed = true
                    }
                }
            } else {
                 // Below the threshold the header comes back and the toolbar title hides. The
                 // visibility checks avoid calling showView or hideView again on a view already in
                 // that state.
                 if (mHeader.visibility == View.INVISIBLE)
                    showView(mHeader)
                 mToolbarTitleView?.apply {
                    if (visibility == View.VISIBLE)
                        hideView(this)
                 }
            }

        }

    }

    /**
     * Stays null until processPodcast gets a podcast whose lastUpdated is nonzero. Most handlers
     * and menu actions do nothing while it is null.
     */
    private var mPodcast: Podcast? = null
    private var mIsPlaylist: Boolean = false

    /**
     * Non-null while a sync may be running, and syncPodcast refuses to start a second one. It is
     * cleared on completion and in onStop.
     */
    private var mSyncSubscription: Subscription? = null

    /**
     * Shared argument bundle for loaders 2 to 5. processPodcast fills it with the feed id and the
     * program id.
     */
    private var mLoaderArgs: Bundle = Bundle()

    private var mFolder: CustomFolder? = null

    private var mPodcardDialogShown: Boolean = false

    /**
     * Makes sure the podcard event is posted at most once per activity instance.
     */
    private var mOnboardScrollHack: Boolean = false

    private var mTippingEnabled: Boolean = false

    /**
     * -1 means no pending search result. onActivityResult sets it and onResume consumes it.
     */
    private var mSearchResultEpisodeId: Long = -1

    private var mOptInShown : Boolean = false


    /**
     * Despite the name, this always calls restartLoader, so an existing loader is dropped and
     * recreated with the given args. Loaders 2 and 3 need mPodcast. Loader 4 also needs mFolder,
     * because the episodes onCreateLoader dereferences both. Any other id, such as 5, passes with
     * no check.
     */
    internal fun <T> initOrRestartLoader(loaderId: Int, args: Bundle?, callbacks: LoaderManager.LoaderCallbacks<T>) {
        if (loaderId == 2) {
            if (mPodcast == null) return
        } else if (loaderId == 3) {
            if (mPodcast == null) return
        } else if (loaderId == 4)
            if (mPodcast == null || mFolder == null) return

        supportLoaderManager.restartLoader(loaderId, args, callbacks)
    }



    /**
     * Exactly one key goes to the builder, checked in this order: id, then url, then program id.
     * patient picks PATIENT or IMPATIENT priority.
     */
    private fun syncPodcast(podcastId: Long? = null, podcastUrl: String? = null, programId: String? = null,
                            reuseParser: Boolean = false, patient: Boolean) {

        // Only one sync runs at a time; a call made while one is active is dropped.
        if (mSyncSubscription != null && !mSyncSubscription!!.isUnsubscribed()) return

        Timber.d("M2 SYNC {patient=$patient}")

        val priority = if (patient) SyncPriority.PATIENT
         else SyncPriority.IMPATIENT

        val builder = SyncGroupBuilder(applicationContext)
        builder.setSkipFlag(false)
        builder.setPriority(priority)

        builder.setListener(object : FeedSyncListener {
            override fun onSyncFinished(id: Long) {
                runOnUiThread( Runnable {
                // Initial sync steps advance 0 -> 1 -> 2
                when (mInitialSyncStep) {
                    0 -> mInitialSyncStep = 1
                    1 -> mInitialSyncStep = 2
                }
                // Sets mNeedsReload so refreshPodcastLoader passes its gate. Trace: processPodcast
                // sets step 0 for an unsynced podcast. The first finish moves it to 1, and
                // processPodcast then starts a patient sync for a non-playlist. That sync's finish
                // moves it to 2.
                mNeedsReload = true
                refreshPodcastLoader(id) })
            }

            // A starting sync also reloads the podcast loader, but only once mPodcast is known.
            override fun onSyncStarted() {
                runOnUiThread( Runnable {
                    mNeedsReload = true
                    mPodcast?.let {
                        refreshPodcastLoader(it.id)
                    }
                })
            }

            override fun onSyncCancelled() {

            }
        })

        when {
            (podcastId != null) -> builder.setId(podcastId)
            (podcastUrl != null) -> {
                builder.setUrl(podcastUrl)
                // The parser handed over by startWithParser is used once and then cleared, so a
                // later url sync parses fresh.
                if (reuseParser) mXmlParser?.let {
                    builder.setParser(it)
                    mXmlParser = null
                }
            }
            (programId != null) -> builder.setProgramId(programId)
        }

        // The completion action clears the field so the next syncPodcast can start. On error,
        // RxJava 1 marks the subscription unsubscribed, so the guard above also lets a new sync
        // start.
        mSyncSubscription = builder.build()
                .fetch()
                .compose(ioToMain())
                .subscribe(SyncStartLogAction, SyncPodcastErrorHandler, Action0 {
                    Timber.d("Refresh is complete")
                    mSyncSubscription!!.unsubscribe()
                    mSyncSubscription = null
                })

    }

    /**
     * Fetches the auth token off the main thread, then lets DonateSheetOnSyncAction act with the
     * podcast. Failures are shown through showError. Without a podcast, nothing happens.
     */
    private fun onSupportClick() {
        mPodcast?.let {
            val followModelHelper = FollowModelHelper.getInstance()
            val analyticsHelper = AnalyticsHelper.get(this)
            followModelHelper.token.compose(ioToMain())
                    .subscribe(DonateSheetOnSyncAction(it, analyticsHelper, this),
                            Action1<Throwable> { error -> showError(this, error) })
        }
    }

    /**
     * A missing podcast, or one with lastUpdated 0, counts as a first-time load: the step resets
     * to 0 and an impatient sync starts by url or program id. Otherwise the podcast is stored and
     * bound. The work under firstLoad runs only for the first podcast this instance receives;
     * later loader deliveries rebind only.
     */
    private fun processPodcast(podcast: Podcast?, finalUrl: String? = null, finalProgramId: String? = null,
                               finalReuseParser: Boolean = false) {
        if (podcast == null || podcast.lastUpdated == 0L) {
            mIsFirstTimeSync = true
            mInitialSyncStep = 0
            syncPodcast(podcastUrl = finalUrl, programId = finalProgramId, reuseParser = finalReuseParser, patient = false)
        } else {
            val firstLoad = mPodcast == null
            mPodcast = podcast
            mIsPlaylist = podcast.isPlaylist
            mRefresh.isEnabled = !mIsPlaylist

            // These args feed loaders 2 to 5. They are rewritten on every delivery, so later
            // loader restarts see the latest ids.
            mLoaderArgs.putLong("loader_arg_feed_id", podcast.id)
            mLoaderArgs.putString("loader_arg_prog_id", podcast.programId)

            if (firstLoad) {
                mPagerAdapter.setData(podcast)
                if (mIsFirstTimeSync && podcast.needsSync) {
                    // Posting defers PostSyncEventRunnable until after the current main-thread
                    // message.
                    Handler().post(PostSyncEventRunnable)
                }

                if (!ExperimentHelper.isOnboarded()
                        && podcast.hasNewEpisodes
                        && !mOnboardScrollHack) {
                    EventBus.getDefault().post(Event.DisplayPodcardDialogEvent())
                    mOnboardScrollHack = true
                }

                // Replays a follow tap made before the podcast had loaded; onFollowClick sets this
                // flag in that case.
                if (mFollowAfterSync) {
                    mFollowAfterSync = false
                    onFollowClick()
                }
            }

            if (OnboardingNotificationsSheet.Companion.shouldShowFor(appPrefsHelper, 7)) {
                OnboardingNotificationsSheet.Companion.show(supportFragmentManager, 7)
                appPrefsHelper.isOnboardingFollowDismissed = true
            }

            mTippingEnabled = ExperimentHelper.isTipping() && podcast.isTippable

            // Resyncs after the first sync step for non-playlists, or when data is over 10 minutes
            // old. For example, lastUpdated 11 minutes ago gives 660000 > 600000 ms, so a patient
            // sync starts. If a sync is already running, syncPodcast drops the call.
            if ((mInitialSyncStep == 1 && !podcast.isPlaylist) ||
                    System.currentTimeMillis() - podcast.lastUpdated > DateUtils.MINUTE_IN_MILLIS * 10) {
                syncPodcast(podcast.id, patient = true)
            }

            bindToView()

            // Seasons and deep links wait for at least one sync step. mInitialSyncStep starts at
            // 1, so an id launch of a podcast that is already stored goes straight through.
            if (mInitialSyncStep > 0) {
                bindSeasonsView()
                runDeeplinkContentCheck()
            }
        }
    }

    internal var mShowColor: Int = -1

    @BindView(R.id.episode_count)
    lateinit var mEpisodeCount: TextView

    /**
     * Called by the episodes loader with the cursor's count, or 0 when the cursor is null.
     */
    private fun bindEpisodeCount(episodeCount: Int) {
        mEpisodeCount.text = "$episodeCount Episodes"
    }


    @BindView(R.id.main_title)
    lateinit var mTitle: TextView

    @BindView(R.id.publisher)
    lateinit var mPublisher: TextView

    @BindView(R.id.play_button)
    lateinit var mPlay: Button

    @BindView(R.id.follow)
    lateinit var mFollow: MaterialButton


    private fun bindToView() {
        mPodcast?.let { podcast ->
            mAdapter.updatePodcastCtas(podcast.callsToAction, mTippingEnabled, podcast.title, this)
            mTitle.text = podcast.title
            // INVISIBLE rather than GONE keeps the publisher line's space in the header.
            if (!TextUtils.isEmpty(podcast.publisher)) {
                mPublisher.visibility = View.VISIBLE
                mPublisher.text =
                        getString(R.string.opml_produced_by, podcast.publisher)
            } else
                mPublisher.visibility = View.INVISIBLE
            val isFollowed = PodcastModel.isFollowedPriority(podcast.followKey)
            bindFollowedState(isFollowed)

            // Rebuilds the menu so the tip item follows the mTippingEnabled set in processPodcast.
            invalidateOptionsMenu()
        }
    }

    internal fun bindFollowedState(followed: Boolean) {
        if (!followed) {
            mFollow.icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_add_circle_black_24dp, null)
            mFollow.setText(R.string.follow)
        } else {
            mFollow.icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_check_white_24px, null)
            mFollow.setText(R.string.unfollow)
        }
    }

    /**
     * A null or empty url leaves the current background as it is. Without a show color the image
     * is blurred with radius 25 and sampling 4. With a color it is resized to 512 and handed to
     * CoverSizeTarget.
     */
    fun bindBackgroundImage(url: String?) {
        if (url != null && url.isNotEmpty()) {
            // Picking blur or resize needs the podcast's showColor, so before a podcast is loaded
            // no image request is made.
            mPodcast?.let { podcast ->
                if (podcast.showColor == null) {
                    ImageHelper.newRequestBuilder(this).run {
                        into(mBackgroundImage)
                        from(url)
                        transform(BlurTransformation(25, 4))
                        placeholderId(R.dimen.album_art_size_extra_extra_large)
                        noPlaceholder()
                        send()
                    }
                } else {
                    ImageHelper.newRequestBuilder(this).run {
                        into(mBackgroundImage)
                        from(url)
                        resize(512)
                        withListener(CoverSizeTarget(podcast, this@ShowActivity, url, this@ShowActivity, url))
                        send()
                    }
                }
            }
        }
    }

    private fun applyTheme(primaryColor: Int) {
    }


    /**
     * Starts the chain: seasons (2), then folder (3), then episodes (4).
     */
    private fun bindSeasonsView() {
        initOrRestartLoader(2, mLoaderArgs, mSeasonLoaderCallback)
    }

    /**
     * Calls the page listener for page 0 by hand. ViewPager does not report the page it starts on,
     * and this call binds that page's background and starts the folder loader.
     */
    private fun finishLoadingPodcastContent() {
        mPlaceHolder.visibility = View.GONE
        mPager.visibility = View.VISIBLE
        if (mPagerAdapter.allSeasonData.size > 0) {
            mPageChangelistener!!.onPageSelected(0)
        }
    }


    /**
     * Set when processPodcast has to sync first. On the first later load with needsSync, it posts
     * PostSyncEventRunnable.
     */
    private var mIsFirstTimeSync: Boolean = false

    private var mFollowAfterSync: Boolean = false


    /**
     * Runs on every onResume. The order of precedence is id, then url (with or without
     * "feed_data"), then program_id. If none is present, the method returns and loads nothing.
     */
    private fun startDataLoad() {
        LaunchIntentHelper.handleLaunchIntent(this, intent)
        val extras: Bundle
        if (getIntent().getExtras() != null) {
            extras = getIntent().getExtras()!!
        } else {
            // Missing extras end the activity, unless a podcast is already loaded; in that case it
            // reloads by that podcast's id.
            logExceptionToApp(InvalidParameterException("ShowActivity intent extras null - cancelling loading"))
            if (mPodcast == null) {
                logExceptionToApp(InvalidParameterException("ShowActivity intent extras and podcast null - leaving activity"))
                finish()
                return
            } else {
                extras = Bundle()
                extras.putLong("id", mPodcast!!.id)
            }
        }
        // An id of -1 or below counts as absent, and the url and program id keys are tried next.
        if (extras.containsKey("id") && extras.getLong("id", -1) > -1) {
            refreshPodcastLoader(extras.getLong("id"))
        } else {
            var url: String? = null
            var programId: String? = null
            var feedData = false
            val observable: Observable<Podcast?>
            if (extras.containsKey("url") && extras.getString("url", null) != null) {
                url = extras.getString("url")
                if (extras.containsKey("feed_data") && extras.getBoolean("feed_data", false)) {
                    feedData = true
                    // Emitting null sends processPodcast into its sync branch, which reuses the
                    // parser from startWithParser.
                    observable = Observable.just<Podcast>(null)
                } else {
                    observable = mPodcastModel.getPodcastByUrl(url, true)
                }
            } else if (extras.containsKey("program_id") && extras.getString("program_id", null) != null) {
                programId = extras.getString("program_id")
                observable = mPodcastModel.getPodcastByProgramId(programId)
            } else {
                return
            }
            val finalUrl = url
            val finalProgramId = programId
            val finalReuseParser = feedData
            observable.compose(ioToMain()).subscribe(Action1<Podcast?> { processPodcast(it, finalUrl, finalProgramId, finalReuseParser) }, PodcastLoadErrorHandler)
        }
    }

    /**
     * Maps each source url to its resolution subscription. Entries stay for the activity's
     * lifetime, so each url resolves at most once.
     */
    private val mResolutionTaskMap: MutableMap<String, Subscription> = HashMap()

    /**
     * Builds a BLACKLIST-type, impatient sync for the source url with the flag set, then starts it
     * inside the Observable. onCompleted follows start() at once, so the subscription does not
     * wait for the sync. When the sync reports it has started, the episodes loader restarts if a
     * podcast is loaded.
     */
    private fun syncSourcePodcast(sourceUrl: String) {

        if (mResolutionTaskMap[sourceUrl] == null) {
            val onSubscribe = Observable.OnSubscribe<Any> { subscriber ->
                val builder = SyncGroupBuilder(applicationContext)
                builder.setUrl(sourceUrl)
                builder.setType(SyncGroupType.BLACKLIST)
                builder.setPriority(SyncPriority.IMPATIENT)
                builder.setFlag(true)

                builder.setListener(object : FeedSyncListener {
                    override fun onSyncStarted() {
                        runOnUiThread(Runnable {
                            if (mPodcast != null) {
                                initOrRestartLoader(4, mLoaderArgs, mEpisodesCallback)
                            }
                        })
                    }

                    override fun onSyncFinished(id: Long) {}
                    override fun onSyncCancelled() {}
                })

                builder.build().start()
                subscriber.onCompleted()
            }


            val resolutionSubscription = Observable.create(onSubscribe)
                    .compose(ioToMain())
                    .subscribe(NoOpObjectAction, NoOpThrowableAction)
            mResolutionTaskMap.put(sourceUrl, resolutionSubscription)
        }
    }

    /**
     * Gate for refreshPodcastLoader. It starts true so the first call loads, is cleared on each
     * pass, and is set again by sync callbacks.
     */
    private var mNeedsReload = true

    /**
     * Uses initLoader, not restartLoader. If loader 1 already exists, LoaderManager keeps it and
     * its original args, and it delivers its last result again if it has one. Calls pass the gate
     * only when mNeedsReload is set or mInitialSyncStep is 2.
     */
    fun refreshPodcastLoader(podcastId: Long) {
        if (mNeedsReload || mInitialSyncStep == 2) {
            mNeedsReload = false
            val args = Bundle()
            args.putLong("loader_arg_feed_id", podcastId)
            supportLoaderManager.initLoader(1, args, mPodcastLoaderCallback)
        }
    }

    /**
     * 0 means the first sync is still pending, 1 means one sync has finished (the default, for
     * stored podcasts), and 2 means the follow-up sync has finished.
     */
    private var mInitialSyncStep = 1

    private var mDeeplinkProcessed = false

    private fun runDeeplinkContentCheck() {
        val extras = intent.extras
        // mDeeplinkProcessed is only set once the episode guid path finds its episode, or the
        // tipping or episodeId path acts. Until then the check repeats after each processPodcast
        // with a step above 0. A tipping link waits for tipping to be enabled.
        if (extras != null && !mDeeplinkProcessed) {
            // A deeplink_bundle is checked first; the plain "episodeId" extra is read only when
            // there is no bundle.
            if (extras.containsKey("deeplink_bundle") && extras.getBundle("deeplink_bundle") != null) {
                val bundle = extras.getBundle("deeplink_bundle")
                val episodeGuid = bundle?.getString("episode_guid_for_details")
                if (episodeGuid != null) {
                    // mDeeplinkProcessed is set in doOnNext, before EpisodeDetailsAction receives
                    // the episode. A null result leaves the flag clear, so the next processPodcast
                    // tries again.
                    mEpisodeModel.getEpisodeByGuid2(episodeGuid)
                            .compose(ioToMain())
                            .doOnNext { if (it != null) mDeeplinkProcessed = true }
                            .subscribe(EpisodeDetailsAction(bundle, this), CrashReportErrorHandler)
                } else if (bundle != null && bundle.containsKey("show_tipping")) {
                    val showTipping = bundle.getBoolean("show_tipping")
                    if (mTippingEnabled && showTipping) {
                        onSupportClick()
                        mDeeplinkProcessed = true
                    }
                }
            } else if (extras.containsKey("episodeId")) {
                val episodeId = getIntent().getLongExtra("episodeId", -1)
                if (episodeId != -1L) {
                    EpisodeDetailsDialogFragment.fromDeeplink(this, episodeId)
                    mDeeplinkProcessed = true
                }
            }
        }
    }

    /**
     * Sets up views and listeners only. Data loading starts in onResume, so it also reruns after
     * returning to this screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ButterKnife.bind(this)
        setSupportActionBar(mToolbar)

        // Keeps the first TextView inside the toolbar for the collapse listener to show and hide.
        for (i in 0 until mToolbar.childCount) {
            if (mToolbar.getChildAt(i) is TextView) {
                mToolbarTitleView = mToolbar.getChildAt(i) as TextView
                break
            }
        }

        val actionBar = supportActionBar
        actionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeButtonEnabled(true)
            // A single space rather than an empty title: Toolbar removes its title view when the
            // title is empty.
            it.title = " "
        }

        mAppBarLayout.addOnOffsetChangedListener(mOffsetChangedListener)

        // Pads the toolbar container and header by the status bar height, then consumes the insets
        // so children do not pad again. Below API 17, no padding is applied but the insets are
        // still consumed.
        ViewCompat.setOnApplyWindowInsetsListener(mAppBarLayout) { _, insets ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mToolbarContainer.setPadding(0, insets.systemWindowInsetTop, 0, 0)
                mHeader.setPadding(0, insets.systemWindowInsetTop, 0, 0)
            }
            insets.consumeSystemWindowInsets()
        }

        // A pull triggers a full patient sync through the reload handler. The spinner stops when
        // the episodes loader finishes.
        mRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                onReloadEpisodesEvent(Event.ReloadEvent(true))
            }
        })

        // Once the first visible item is at index 1 or later, the sheet check with argument 9 runs
        // on every further scroll.
        mRecycler.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val firstVisibleItem = (mRecycler.getLayoutManager() as LinearLayoutManager).findFirstVisibleItemPosition()
                if (firstVisibleItem >= 1) {
                    if (OnboardingNotificationsSheet.Companion.shouldShowFor(appPrefsHelper, 9)) {
                        OnboardingNotificationsSheet.Companion.show(supportFragmentManager, 9)
                        appPrefsHelper.isOnboardingQueueAddDismissed = true
                    }
                }
            }
        })

  
        mPager.adapter = mPagerAdapter

        mPageChangelistener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // A page change restarts the folder loader, which in turn restarts the episodes loader
            // for the new season.
            override fun onPageSelected(position: Int) {
                mCurrentSeasonPage = position
                initOrRestartLoader(3, mLoaderArgs, mFolderCallback)
                val seasonData = mPagerAdapter.allSeasonData[mCurrentSeasonPage]
                if (seasonData is Episode) {
                    val title = seasonData.imageUrl
                    // Season artwork falls back to the show's artwork when the episode image url
                    // is null or empty.
                    val url = if (title.isNullOrEmpty()) seasonData.podcastImageUrl else title
                    bindBackgroundImage(url)
                    // The featured section shows only on a Podcast page, not on a season page.
                    mAdapter.updateShouldShowFeatured(false)
                } else if (seasonData is Podcast) {
                    val url = seasonData.imageUrl
                    bindBackgroundImage(url)
                    mAdapter.updateShouldShowFeatured(true)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        }

        mPager.setOnPageChangeListener(mPageChangelistener)

        // Labels are in spinner position order, and the sortOrder mapping below depends on that
        // order.
        val list = arrayListOf("Sort", "Oldest First", "Newest First")
        val spinnerAdapter = ArrayAdapter<String>(this, R.layout.item_spinner_text, list)
        spinnerAdapter.setDropDownViewResource(R.layout.item_spinner)
        mSelectionSpinner.adapter = spinnerAdapter


        mSelectionSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // The first selection callback comes from the initial layout, not from the user
            private var first = 0
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                if (first < 1) first++
                else if (mPodcast != null && mFolder != null) {
                    val folder = mFolder!!
                    // Spinner positions map to sortOrder in reverse: 0 maps to 2, 1 to 1, and 2 to
                    // 0. The folder callback maps back the same way. If the two differ, each
                    // folder reload would select a new position and write again.
                    when (i) {
                        0 -> folder.sortOrder = 2
                        1 -> folder.sortOrder = 1
                        2 -> folder.sortOrder = 0
                    }
                    FolderModel.getInstance(view!!.context).upsertFolder(folder)
                            .compose(ioToMain())
                            .subscribe { aBoolean -> initOrRestartLoader(3, mLoaderArgs, mFolderCallback) }

                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }
        }

        // SpinnerSortToggleListener gets the labels and the adapter along with the spinner events.
        mSelectionSpinner.setSpinnerEventsListener(SpinnerSortToggleListener(list, spinnerAdapter))

    }


    @OnClick(R.id.play_button)
    fun onPlayButtonClick() {
        mPodcast?.let { playStation(it.id) }
    }

    /**
     * Follows or unfollows based on PodcastModel.isFollowedPriority, and sends the matching
     * analytics event. Before a podcast loads, only mFollowAfterSync is set, and processPodcast
     * replays the tap on first load.
     */
    @OnClick(R.id.follow)
    fun onFollowClick() {
        mPodcast?.apply {
            if(OnboardingNotificationsSheet.Companion.shouldShowFor(appPrefsHelper, 8))
                OnboardingNotificationsSheet.Companion.show(supportFragmentManager, 8)
            val isFollowed = PodcastModel.isFollowedPriority(followKey)
            bindFollowedState(isFollowed)
            val eventTracker = AnalyticsHelper.get(this@ShowActivity).eventTracker
            val extras = eventTracker.podcastParams(this)
            if (!isFollowed) {
                MediaControllerActivity.followShow(this@ShowActivity, id)
                eventTracker.sendEventWithParams("follow", extras)
            } else {
                MediaControllerActivity.unfollowShow(this@ShowActivity, id)
                eventTracker.sendEventWithParams("unfollow", extras)
            }
        } ?: run {
            mFollowAfterSync = true
        }
    }

    /**
     * Pin shows only where pin shortcuts are supported, tip only when mTippingEnabled is true, and
     * search only once the full-text table exists.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = MenuInflater(this)
        inflater.inflate(R.menu.menu_show_overflow, menu)

        val pinItem = menu.findItem(R.id.menuaction_pin)
        pinItem.setVisible(ShortcutHelper.supportsPinShortcuts(this))

        val tipItem = menu.findItem(R.id.menuaction_tip)
        tipItem.setVisible(mTippingEnabled)

        val searchItem = menu.findItem(R.id.menuaction_search)
        searchItem.setVisible(appPrefsHelper.ftsTableCreated)

        return true
    }

    /**
     * Handled items return true even when mPodcast or mFolder is null and no action runs.
     * Unmatched items return false without calling super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.menuaction_add_to_folder -> {
                mPodcast?.let { podcast ->
                    val folderModel = FolderModel.getInstance(this)
                    // Zips the folder list for this program id with the folder count into one Pair
                    // for the dialog.
                    Observable.zip(folderModel.getFoldersObservable(true, podcast.programId),
                            folderModel.getFolderCount(true), IndexedPairCombiner)
                            .subscribe(Action1<Pair<List<Folder>, Int>> { indexedPair -> AddToFolderDialog.show(this, indexedPair.first, indexedPair.second) })
                }
                return true
            }
            R.id.menuaction_mark_all_heard -> {
                mPodcast?.let { podcast ->
                    EpisodeModel.getInstance(this).setShowEpisodesHeard(podcast.id)
                            .compose(ioToMain())
                            .subscribe(EpisodeRefreshAction(podcast, this), MarkHeardErrorHandler)
                }
                return true
            }
            R.id.menuaction_mark_all_unheard -> {
                mPodcast?.let { podcast ->
                    mEpisodeModel.setShowEpisodesUnheard(podcast.id)
                            .compose(ioToMain())
                            .subscribe(EpisodeReloadAction(podcast, this), MarkUnheardErrorHandler)
                }
                return true
            }
            R.id.menuaction_pin -> {
                mPodcast?.let { podcast ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        podcast.imageUrl?.let {
                            ImageHelper.getBitmapAsync(this, it, 96)
                                    .compose(ioToMain())
                                    .subscribe(ArtworkBitmapAction(podcast, this), GenericErrorLogger)

                        }
                }
                return true
            }
            R.id.menuaction_search -> {
                mPodcast?.let {
                    EpisodeSearchActivity.start(this, it.id)
                }
                return true
            }
            R.id.menuaction_share -> {
                mPodcast?.let {
                    IntentHelper.shareShow(this, it.id)
                }
                return true
            }
            R.id.menuaction_show_settings -> {
                mFolder?.let {
                    FolderConfigActivity.startForFolder(this, it)
                }
                return true
            }
            R.id.menuaction_tip -> {
                onSupportClick()
                return true
            }
        }
        return false
    }

    /**
     * Also reachable from the tip menu item and from a show_tipping deep link.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowTipDialogEvent(event: Event.ShowTipDialogEvent) {
        onSupportClick()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDisplayPodcardDialog(event: Event.DisplayPodcardDialogEvent) {
        // Shows the podcard at most once per instance, and only after a podcast has loaded.
        if (!mPodcardDialogShown) {
            mPodcast?.let { podcast ->
                OnboardDialogPodcard.show(podcast).show(supportFragmentManager, "podcard")
                mPodcardDialogShown = true
            }
        }
    }


    /**
     * Loader 1 reads one podcast row by feed id and feeds it to processPodcast.
     */
    private val mPodcastLoaderCallback: LoaderManager.LoaderCallbacks<Cursor> = object : LoaderManager.LoaderCallbacks<Cursor> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            return mPodcastModel.getPodcastLoader(args!!.getLong("loader_arg_feed_id"))
        }

        override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
            Timber.d("M2 LOADER - PODCAST")
            // moveToFirst returns false on an empty cursor, so a missing row shows a toast and
            // closes the screen.
            if (cursor != null && cursor.moveToFirst()) {
                processPodcast(Podcast.fromCursor(cursor))
            } else {
                Timber.e("Cannot load podcast data")
                Toast.makeText(this@ShowActivity, "Unable to load podcast", Toast.LENGTH_SHORT).show()
                finish()
            }
        }

        override fun onLoaderReset(loader: Loader<Cursor>) {

        }
    }

    /**
     * Loader 2 reads the show's season entries using mPodcast's id, not the args;
     * initOrRestartLoader only starts it when mPodcast is set. It starts the folder loader even
     * when no list comes back.
     */
    private val mSeasonLoaderCallback: LoaderManager.LoaderCallbacks<ArrayList<Episode>> =
            object : LoaderManager.LoaderCallbacks<ArrayList<Episode>> {
                override fun onCreateLoader(id: Int, args: Bundle?): Loader<ArrayList<Episode>> {
                    return EpisodeModel.ShowSeasonsLoader(this@ShowActivity, mPodcast!!.id)
                }

                override fun onLoadFinished(loader: Loader<ArrayList<Episode>>, episodes: ArrayList<Episode>?) {
                    Timber.d("M2 LOADER - SEASONS")
                    if (episodes != null) {
                        mPagerAdapter.setData(episodes)
                        finishLoadingPodcastContent()
                    }
                    initOrRestartLoader(3, mLoaderArgs, mFolderCallback)
                }

                override fun onLoaderReset(loader: Loader<ArrayList<Episode>>) {
                }
            }

    /**
     * Loader 3 reads the show's folder by the program id in mLoaderArgs.
     */
    private val mFolderCallback: LoaderManager.LoaderCallbacks<CustomFolder> = object : LoaderManager.LoaderCallbacks<CustomFolder> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<CustomFolder> {
            Profiler.startProfiling("ShowActivity.FolderCallback")
            return FolderModel.ShowFolderLoader(this@ShowActivity, args?.getString("loader_arg_prog_id"))
        }

        override fun onLoadFinished(loader: Loader<CustomFolder>, folder: CustomFolder?) {
            Profiler.endProfiling("ShowActivity.FolderCallback")
            // A null folder is stored too. The episodes loader is then skipped by its guard, so
            // the list is not updated.
            mFolder = folder

            mFolder?.let {
                 // sortOrder 2 loads starting episodes through loader 5. Orders 0 and 1 clear any
                 // starting cursor.
                 when(it.sortOrder) {
                    0 -> {
                        mSelectionSpinner.setSelection(2)
                        mAdapter.updateFeaturedEpisodeCursor(null)
                    }
                    1 -> {
                        mSelectionSpinner.setSelection(1)
                        mAdapter.updateFeaturedEpisodeCursor(null)
                    }
                    2 -> {
                        mSelectionSpinner.setSelection(0)
                        initOrRestartLoader(5, mLoaderArgs, mStartingEpisodesCallback)
                    }
                }
            }

            // Every folder delivery restarts the episodes loader, so a sort change reaches the
            // list.
            initOrRestartLoader(4, mLoaderArgs, mEpisodesCallback)
        }

        override fun onLoaderReset(loader: Loader<CustomFolder>) {
        }
    }


    /**
     * Loader 4 loads the folder's episodes. With more than one page and a page other than 0, it
     * filters by season. For example, with 3 entries and page 2, it uses the seasonNumber of the
     * Episode at index 2.
     */
    private val mEpisodesCallback: LoaderManager.LoaderCallbacks<Cursor> = object : LoaderManager.LoaderCallbacks<Cursor> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            Profiler.startProfiling("ShowActivity.EpisodesCallback")

            if (mPagerAdapter.allSeasonData.size != 1 && mCurrentSeasonPage != 0) {
                val folder = mFolder!!
                val podcastId = mPodcast!!.id
                val seasonNumber = (mPagerAdapter.allSeasonData[mCurrentSeasonPage] as Episode).seasonNumber
                return FolderModel.FolderContentAdapterCursorLoader(applicationContext, folder, false, -1, podcastId, seasonNumber)
            }

            return FolderModel.FolderContentAdapterCursorLoader(applicationContext, mFolder!!, false, -1)
        }

        override fun onLoadFinished(c: Loader<Cursor>, cursor: Cursor?) {
            Profiler.endProfiling("ShowActivity.EpisodesCallback")
            // Ends the pull-to-refresh spinner whenever the episode list reloads.
            mRefresh.isRefreshing = false

            mAdapter.updateAllEpisodeCursor(cursor)

            // On season pages the adapter is detached and reattached, so the RecyclerView drops
            // its views and binds them again from the new cursor.
            if (mCurrentSeasonPage != 0) {
                mRecycler.setAdapter(null)
                mRecycler.setAdapter(mAdapter)
            }

            bindEpisodeCount(cursor?.count ?: 0)
        }

        override fun onLoaderReset(c: Loader<Cursor>) {
        }
    }

    /**
     * Loader 5 loads starting episodes by feed id. The folder callback starts it only for
     * sortOrder 2.
     */
    private val mStartingEpisodesCallback: LoaderManager.LoaderCallbacks<Cursor> =
            object : LoaderManager.LoaderCallbacks<Cursor> {
                override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
                    Profiler.startProfiling("ShowActivity.StartingEpisodesCallback")
                    return EpisodeCursorLoader(this@ShowActivity, args!!.getLong("loader_arg_feed_id"))
                }

                override fun onLoadFinished(c: Loader<Cursor>, cursor: Cursor?) {
                    Profiler.endProfiling("ShowActivity.StartingEpisodesCallback")
                    mAdapter.updateFeaturedEpisodeCursor(cursor)
                }

                override fun onLoaderReset(c: Loader<Cursor>) {
                }
            }

    /**
     * Cancels a running sync when the screen stops and clears the field so a later syncPodcast can
     * start.
     */
    override fun onStop() {
        super.onStop()
        if (mSyncSubscription != null) {
            if (!mSyncSubscription!!.isUnsubscribed) {
                mSyncSubscription!!.unsubscribe()
                mSyncSubscription = null
            }
        }
    }

    /**
     * The receiver is registered only between onResume and onPause. startDataLoad runs on every
     * resume.
     */
    override fun onResume() {
        super.onResume()
        registerLocalReceiver(mDownloadFinishedReceiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        // Opens the episode picked in search. The id stored by onActivityResult is handled here,
        // then reset to -1.
        if (mSearchResultEpisodeId != -1L) {
            EpisodeDetailsDialogFragment.fromDeeplink(this, mSearchResultEpisodeId)
            mSearchResultEpisodeId = -1
        }

        startDataLoad()
    }

    override fun onPause() {
        super.onPause()
        unregisterLocalReceiver(mDownloadFinishedReceiver)
    }

    /**
     * Maps the finished DownloadManager id to an episode id, then to the episode. Only an episode
     * of the current show restarts the episodes loader.
     */
    private val mDownloadFinishedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action) {
                val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                DownloadModel.getInstance(context).getEpisodeIdForDownloadManagerId(id)
                        .flatMap { episodeId -> mEpisodeModel.getEpisode(episodeId!!) }
                        .compose(ioToMain())
                        .subscribe(Action1<Episode?> { episode ->
                            mPodcast?.let{
                                if (episode?.showId == it.id) {
                                    // A download for an episode of the current show finished
                                    initOrRestartLoader(4, mLoaderArgs, mEpisodesCallback)
                                }
                            }
                        }, DownloadReceiverErrorHandler)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mAdapter.destroy()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_show
    }

    override fun onPlaybackStateUpdated(playbackStateCompat: PlaybackStateCompat) {
        super.onPlaybackStateUpdated(playbackStateCompat)
        mAdapter.updatePlaybackState(playbackStateCompat)
    }

    /**
     * Search results are kept for onResume, request 1029 reloads the folder, and request 3 carries
     * payment data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            EpisodeSearchActivity.getSearchRequestCode() -> {
                if (data != null && resultCode == RESULT_OK) {
                    val episodeId = data.getLongExtra(EpisodeSearchActivity.getEpisodeIdExtraKey(), -1)
                    // Search returns -1 when no episode id came back, and that is ignored.
                    if (episodeId > -1) {
                        mSearchResultEpisodeId = episodeId
                    }
                }
            }
            1029 -> {
                if (resultCode == Activity.RESULT_OK)
                    initOrRestartLoader(3, mLoaderArgs, mFolderCallback)
            }
            3 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val paymentData = PaymentData.getFromIntent(data)
                    // Parses the payment token into a Stripe Token. If parsing yields null,
                    // nothing is posted; otherwise a CardToken with the card details and network
                    // goes out on EventBus.
                    val token = Token.fromString(paymentData?.paymentMethodToken?.token)

                    if (token != null) {
                        EventBus.getDefault().post(CardToken(token,
                                paymentData!!.cardInfo.cardDetails, paymentData.cardInfo.cardNetwork))
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
