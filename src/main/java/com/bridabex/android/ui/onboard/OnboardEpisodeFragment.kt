/*
 * Shows one onboarding step that settles on a single podcast episode, swapping an inner child
 * fragment between a loading view and the episode display. onCreateView calls loadEpisode. That
 * either uses an episode that was handed in, or resolves the podcast from a deep link or a
 * recommended feed URL. If the podcast is missing it is added; if it was never updated a forced
 * sync runs first. Once feed and feedId are set, bindView looks up the episode. Every outcome is
 * posted on the default EventBus, tagged with fragId, which is contentType.
 */
package com.bridabex.android.ui.onboard

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import butterknife.Optional
import com.bridabex.android.R
import com.bridabex.android.helper.DeepLinkHelper
import com.bridabex.android.helper.ResourceCloser as IoUtils
import com.bridabex.android.helper.disableButton
import com.bridabex.android.helper.logExceptionToApp
import com.bridabex.android.helper.showButton
import com.bridabex.android.model.EpisodeModel
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.sync.FeedSyncListener
import com.bridabex.android.sync.SyncGroups
import com.bridabex.android.sync.SyncPriority
import com.bridabex.android.util.SchedulerTransformers.newThreadToMain
import org.greenrobot.eventbus.EventBus
import rx.Observable

/**
 * Open so subclasses can override the loading hooks; the companion factories set episodeType,
 * contentType and either episode or feedUrl before the fragment is shown.
 */
open class OnboardEpisodeFragment : OnboardAbstractFragment() {

    /**
     * Set when a podcast is loaded or a sync finishes; bindView does nothing while it is null.
     */
    protected var feedId: Long? = null
    protected var feedUrl: String? = null
    /**
     * Parsed as a Uri; for episode links its last path segment becomes deeplinkEpisodeGuid.
     */
    protected var deeplink: String? = null
    protected var deeplinkEpisodeGuid: String? = null
    protected var feed: Podcast? = null
    protected var episode: Episode? = null
    lateinit var mAddToQueue: Button
    lateinit var mDone: Button
    open lateinit var mNext: Button
    lateinit var mToTopics: ImageButton
    /**
     * Stays -1 unless a factory sets a STEP_ constant; it doubles as fragId in every posted event.
     */
    protected var contentType = -1
    /**
     * Chooses the branch in loadEpisode, bindView and the error messages; -1 matches none of them.
     */
    protected var episodeType = -1
    // OnboardWelcomeEpisodeFragment's names for the same state
    protected var mFeed by this::feed
    /**
     * Property-reference delegates read and write the same fields as the names they point at, so
     * setting mEpisode sets episode.
     */
    protected var mEpisode by this::episode
    protected var mDeeplink by this::deeplink
    protected var mEpisodeType by this::episodeType
    protected var mContentType by this::contentType

    /**
     * Events thus carry the step constant, for example STEP_RECOMMENDATION from
     * makeForRecommendation.
     */
    override val fragId: Int
        get() = contentType

    override val layoutId: Int
        get() = R.layout.fragment_onboard_episode

    private val feedSyncCallback = object : FeedSyncListener {
        override fun onSyncStarted() {}
        // Only records the synced feed's id; no loading happens here.
        override fun onSyncFinished(feedId: Long) {
            this@OnboardEpisodeFragment.feedId = feedId
        }

        // With a recorded id, the podcast is loaded by that id and handled like a direct load:
        // success event, then bindView. A null podcast, an error or no recorded id logs a sync
        // error and posts the error event.
        override fun onSyncCancelled() {
            if (this@OnboardEpisodeFragment.feedId != null) {
                // With no context, nothing is loaded and no event is posted.
                context?.let {
                    PodcastModel.getInstance(it)
                        .getPodcast(this@OnboardEpisodeFragment.feedId!!)
                        .compose(newThreadToMain())
                        .subscribe(
                            {
                                if (it != null) {
                                    feed = it
                                    EventBus.getDefault().post(OnboardFeedLoadSuccessEvent(fragId, it))
                                    bindView()
                                } else {
                                    reportSyncError(null)
                                    EventBus.getDefault().post(OnboardFeedLoadErrorEvent(fragId))
                                }
                            },
                            {
                                reportSyncError(it)
                                EventBus.getDefault().post(OnboardFeedLoadErrorEvent(fragId))
                            }
                        )
                }
            } else {
                reportSyncError(null)
                EventBus.getDefault().post(OnboardFeedLoadErrorEvent(fragId))
            }
        }
    }

    protected open fun loadEpisode() {
        when {
            // A preset episode, as from makeForPreloadedPodcardEpisode, skips all lookups and
            // shows the display at once.
            episode != null -> isLoading(false)
            else -> {
                isLoading(true)
                // The helper yields a pair: the feed URL first, then an Observable of the podcast,
                // which the flatMap passes on.
                if (episodeType == DEEPLINK_EPISODE || episodeType == DEEPLINK_FEED) {
                    DeepLinkHelper.createDeepLinkHelper(activity!!)
                        .getFeedDataFromDeeplink2(Uri.parse(deeplink))
                        .flatMap {
                            feedUrl = it.first
                            if (episodeType == DEEPLINK_EPISODE) {
                                val episodeUri = Uri.parse(deeplink)
                                // For a link whose path ends in "/abc", the guid is "abc".
                                deeplinkEpisodeGuid = episodeUri.lastPathSegment
                            }
                            it.second
                        }
                        .flatMap { getDeeplinkPodcast(it) }
                        .compose(newThreadToMain())
                        .subscribe({ podcast ->
                            when {
                                // A lastUpdated below 1 starts a sync instead, leaving feed and
                                // feedId unset; the sync listener then carries the result.
                                podcast.lastUpdated < 1 -> startSync()
                                else -> {
                                    feed = podcast
                                    feedId = podcast.id
                                    EventBus.getDefault().post(OnboardFeedLoadSuccessEvent(fragId, podcast))
                                    bindView()
                                }
                            }
                        }, {
                            reportSyncError(it)
                            EventBus.getDefault().post(OnboardFeedLoadErrorEvent(fragId))
                        })
                } else if (episodeType == RECOMMENDATION) {
                    val podcastModel = PodcastModel.getInstance(context!!)
                    podcastModel.getPodcastByUrl(feedUrl)
                        .flatMap { podcast -> getRecommendedPodcast(podcastModel, podcast) }
                        .compose(newThreadToMain())
                        .subscribe({ podcast ->
                            when {
                                podcast.lastUpdated < 1 -> startSync()
                                else -> {
                                    feed = podcast
                                    feedId = podcast.id
                                    EventBus.getDefault().post(OnboardFeedLoadSuccessEvent(fragId, podcast))
                                    bindView()
                                }
                            }
                        }, {
                            reportSyncError(it)
                            EventBus.getDefault().post(OnboardFeedLoadErrorEvent(fragId))
                        })
                }
            }
        }
    }

    /**
     * An unknown URL is added with addPodcast and then read back by the returned id. If that read
     * yields null, the !! throws inside map, and the error reaches the subscriber's error handler.
     */
    private fun getRecommendedPodcast(podcastModel: PodcastModel, podcast: Podcast?): Observable<Podcast> {
        return when(podcast) {
            null -> podcastModel.getPodcast(podcastModel.addPodcast(null, feedUrl!!, null)).map { it!! }
            else -> Observable.just(podcast)
        }
    }

    /**
     * Same as getRecommendedPodcast, but takes the model from the fragment's context; it needs
     * feedUrl to be set by the deep link step.
     */
    private fun getDeeplinkPodcast(podcast: Podcast?): Observable<Podcast> {
        val podcastModel = PodcastModel.getInstance(context!!)
        return when(podcast) {
            null -> podcastModel.getPodcast(podcastModel.addPodcast(null, feedUrl!!, null)).map { it!! }
            else -> Observable.just(podcast)
        }
    }

    /**
     * Queues one forced, high-priority sync of feedUrl with image prefetch; feedSyncCallback
     * receives the outcome. Needs an attached activity and a non-null feedUrl.
     */
    private fun startSync() {
        val builder = SyncGroups.Builder(activity!!.applicationContext)
        builder.addFeed(feedUrl!!)
        builder.withImagePrefetch(true)
        builder.forceRefresh(true)
        builder.registerListener(feedSyncCallback)
        builder.withSyncPriority(SyncPriority.IMPATIENT)
        builder.build().execute()
    }

    /**
     * Does nothing unless the fragment is added. The not-loading case requires episode to be
     * non-null, because the display fragment is built from it.
     */
    protected open fun updateLoadingState(loading: Boolean) {
        when {
            isAdded -> {
                val fragment = when {
                    loading -> OnboardEpisodeLoadingFragment()
                    else -> OnboardEpisodeDisplayFragment.newInstance(episode!!, fragId, episodeType)
                }

                val transaction = childFragmentManager.beginTransaction()
                transaction.setCustomAnimations(R.anim.fade_enter, R.anim.fade_exit)
                transaction.replace(R.id.fragment_container_inner, fragment)
                transaction.commit()

                // Add-to-queue stays disabled while loading and appears once an episode is shown.
                when {
                    loading -> disableButton(mAddToQueue)
                    else -> showButton(mAddToQueue)
                }
            }
        }
    }

    open fun isLoading(loading: Boolean) {
        updateLoadingState(loading)
    }

    /**
     * Runs only with an attached activity and a known feedId; types other than the three handled
     * ones do nothing.
     */
    override fun bindView() {
        val activity = this.activity

        when {
            activity != null && feedId != null -> when {
                episodeType == DEEPLINK_EPISODE ->
                    when {
                        // Guids containing "s1!" are looked up through getEpisodeByGuidHash, all
                        // others by plain guid.
                        deeplinkEpisodeGuid!!.contains("s1!") ->
                            EpisodeModel.getInstance(activity).getEpisodeByGuidHash(deeplinkEpisodeGuid!!)
                        else ->
                            EpisodeModel.getInstance(activity).getEpisodeByGuid(deeplinkEpisodeGuid)
                    }
                    .compose(newThreadToMain())
                        .subscribe { episode ->
                            when {
                                // A found episode is stored before isLoading(false), since the
                                // display fragment reads it.
                                episode != null -> {
                                    this@OnboardEpisodeFragment.episode = episode
                                    isLoading(false)
                                    EventBus.getDefault().post(OnboardEpisodeLoadedEvent(this@OnboardEpisodeFragment.episode!!))
                                }
                                else -> {
                                    reportEpisodeError(null)
                                    EventBus.getDefault().post(OnboardFeedLoadErrorEvent(fragId))
                                }
                            }
                        }
                episodeType == DEEPLINK_FEED || episodeType == RECOMMENDATION -> {
                    EpisodeModel.getInstance(activity).getFirstEpisodeByPlayOrder(feedId)
                        .compose(newThreadToMain())
                        .subscribe ({ cursor ->
                            when {
                                // Requires a cursor with at least one row; Episode.from reads the
                                // row the cursor is on.
                                cursor != null && cursor.moveToFirst() -> {
                                    episode = Episode.from(cursor)
                                    isLoading(false)
                                    when {
                                        // Only feed links post the loaded event; recommendations
                                        // just switch to the display.
                                        episodeType == DEEPLINK_FEED -> EventBus.getDefault().post(OnboardEpisodeLoadedEvent(episode!!))
                                    }
                                }
                                else -> {
                                    reportEpisodeError(null)
                                    EventBus.getDefault().post(OnboardFeedLoadErrorEvent(fragId))
                                }
                            }

                            // Runs after both branches, so the cursor is handed to closeResource
                            // whether or not a row was read.
                            IoUtils.closeResource(cursor)
                        }, {
                            reportEpisodeError(it)
                            EventBus.getDefault().post(OnboardFeedLoadErrorEvent(fragId))
                        }
                        )
                }
            }
        }
    }

    override fun updateTopicsVisibility() {
        when {
            // The topics button is shown only on the recommendation step.
            fragId == OnboardAbstractFragment.STEP_RECOMMENDATION -> mToTopics.visibility = View.VISIBLE
            else -> mToTopics.visibility = View.GONE
        }
    }

    fun onDoneHit() {
        EventBus.getDefault().post(OnboardAbstractFragment.OnboardEvent.OnboardDoneEvent(fragId))
    }

    @Optional
    fun onLaunchTopics() {
        EventBus.getDefault().post(OnboardLaunchTopicsEvent())
    }

    open fun onNextHit() {
        EventBus.getDefault().post(OnboardAbstractFragment.OnboardEvent.NextHitEvent(fragId))
    }

    /**
     * Posts the shown episode's id; episode must already be loaded, or the !! throws.
     */
    @Optional
    fun onQueueHit() {
        EventBus.getDefault().post(OnboardAbstractFragment.OnboardEvent.EpisodeSelectedEvent(fragId, episode!!.id))
    }

    /**
     * Without a throwable, builds an IllegalStateException whose message names the deep link, feed
     * URL or episode for the current type, then logs it. reportEpisodeError below does the same
     * with a different prefix.
     */
    private fun reportSyncError(error: Throwable?) {
        var t = error
        if (t == null) {
            val message: String
            when {
                episodeType == DEEPLINK_EPISODE || episodeType == DEEPLINK_FEED -> message = "onboarding error syncing feed - deeplink: " + deeplink
                episodeType == RECOMMENDATION -> message = "onboarding error syncing feed - feedUrl: " + feedUrl
                episodeType == PODCARD_EPISODE -> message = "onboarding error syncing feed - episode: " + episode
                else -> message = "onboarding error syncing feed - "
            }
            t = IllegalStateException(message)
        }

        logExceptionToApp(t)
    }

    private fun reportEpisodeError(error: Throwable?) {
        var t = error
        if (t == null) {
            val message: String
            when {
                episodeType == DEEPLINK_EPISODE || episodeType == DEEPLINK_FEED -> message = "onboarding error loading episode - deeplink: " + deeplink
                episodeType == RECOMMENDATION -> message = "onboarding error loading episode - feedUrl: " + feedUrl
                episodeType == PODCARD_EPISODE -> message = "onboarding error loading episode - episode: " + episode
                else -> message = "onboarding error loading episode - "
            }
            t = IllegalStateException(message)
        }

        logExceptionToApp(t)
    }

    /**
     * Loading starts every time the view is created, right after the base class builds it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = super.onCreateView(inflater, container, savedInstanceState)
        loadEpisode()
        return v
    }

    companion object {

        /**
         * Values of episodeType; they are separate from the STEP_ values used for contentType.
         */
        val DEEPLINK_EPISODE = 0
        val DEEPLINK_FEED = 1
        val RECOMMENDATION = 2
        val PODCARD_EPISODE = 3
        // the welcome episode of a show link, and of an episode link
        val defaultEpisodeType = DEEPLINK_FEED
        val deeplinkEpisodeType = DEEPLINK_EPISODE

        /**
         * No feed lookup happens for this type: loadEpisode sees the episode and shows it
         * directly.
         */
        fun makeForPreloadedPodcardEpisode(episode: Episode): OnboardEpisodeFragment {
            val oef = OnboardEpisodeFragment()
            oef.episodeType = PODCARD_EPISODE
            oef.episode = episode
            oef.contentType = OnboardAbstractFragment.STEP_PODCARD_EPISODE
            return oef
        }

        /**
         * loadEpisode finds or adds the podcast for this URL, and bindView shows its first episode
         * by play order.
         */
        fun makeForRecommendation(feedUrl: String): OnboardEpisodeFragment {
            val oef = OnboardEpisodeFragment()
            oef.episodeType = RECOMMENDATION
            oef.feedUrl = feedUrl
            oef.contentType = OnboardAbstractFragment.STEP_RECOMMENDATION
            return oef
        }

        /**
         * contentType here is the sender's fragId, so listeners can tell steps apart.
         */
        class OnboardFeedLoadSuccessEvent(val contentType: Int, val feed: Podcast)

        class OnboardFeedLoadErrorEvent(val contentType: Int)

        class OnboardEpisodeLoadedEvent(val episode: Episode)

        class OnboardLaunchTopicsEvent
    }
}
