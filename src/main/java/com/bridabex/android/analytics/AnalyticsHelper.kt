/*
 * Tracks app analytics through one shared object that picks a Firebase-backed or no-op tracker
 * based on the user's analytics preference. Callers must first call reinitEventTracker or get so
 * the application context and preference helper are set. Playback events load the episode and its
 * podcast, build a Bundle of feed, episode and playlist identifiers, and send it on the main
 * thread. User properties combine followed-feed and playlist counts with preference values, and
 * may also trigger a remote-config reload broadcast.
 */
package com.bridabex.android.analytics

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bridabex.android.R
import com.bridabex.android.helper.AppPrefHelper
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.helper.hashGuid
import com.bridabex.android.helper.logExceptionToApp
import com.bridabex.android.model.EpisodeModel
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.model.UserPlaylistModel as UserPlaylistStore
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.util.SchedulerTransformers
import rx.Observable
import timber.log.Timber
import java.lang.ref.WeakReference

/**
 * Singleton state shared by every caller; the lateinit fields throw if they are read before
 * refreshContext or initEventTracker has run.
 */
object AnalyticsHelper {
    /**
     * Holds the application context rather than the caller's context, so an Activity passed in is
     * not kept by this object.
     */
    private lateinit var weakAppContext: WeakReference<Context>
    private lateinit var userPrefHelper: UserPrefHelper
    private lateinit var sEventTracker: EventTracker<*>
    /**
     * Set by setOneTimeBetaCode and cleared by sendUserProperties after it has been sent once.
     */
    private var oneTimeBetaCode: String? = null

    private fun refreshContext(context: Context) {
        weakAppContext = WeakReference(context.applicationContext)
        AppPrefHelper.getInstance(context)
        userPrefHelper = UserPrefHelper.getInstance(context)
    }

    /**
     * Rebuilds the tracker from the current preference and then resends user properties, so
     * toggling analytics takes effect right away.
     */
    @JvmStatic
    fun reinitEventTracker(context: Context) {
        refreshContext(context)
        initEventTracker()
        sendUserProperties()
    }

    @JvmStatic
    fun get(context: Context): AnalyticsHelper {
        refreshContext(context)
        return this
    }

    private fun initEventTracker() {
        val analyticsEnabled = userPrefHelper.isAnalyticsEnabled
        Timber.d("Analytics enabled %s", analyticsEnabled)
        // Firebase collection is switched on or off before the tracker is replaced, so a disabled
        // user ends up with the no-op tracker.
        if (analyticsEnabled) {
            FirebaseEventTracker.setAnalyticsEnabled(weakAppContext.get()!!, true)
            sEventTracker = FirebaseEventTracker(weakAppContext.get()!!)
        } else {
            FirebaseEventTracker.setAnalyticsEnabled(weakAppContext.get()!!, false)
            sEventTracker = NoOpEventTracker()
        }
    }

    /**
     * Reading this before initEventTracker has run throws, because sEventTracker is lateinit.
     */
    val eventTracker: EventTracker<*>
        get() = sEventTracker

    fun setOneTimeBetaCode(betaCode: String) {
        oneTimeBetaCode = betaCode
    }

    fun sendPlaybackPauseEvent(episodeId: Long, playbackPosition: Long, playbackSource: Int) {
        generatePlaybackParams(episodeId)
                .compose(SchedulerTransformers.newThreadToMain())
                .subscribe {
                    sendPlaybackEvent("pause", it, playbackPosition, playbackSource)
                }
    }

    fun sendPlaybackResumeEvent(episodeId: Long, playbackPosition: Long, playbackSource: Int) {
        generatePlaybackParams(episodeId)
                .compose(SchedulerTransformers.newThreadToMain())
                .subscribe {
                    sendPlaybackEvent("resume", it, playbackPosition, playbackSource)
                }
    }

    /**
     * Looks up the episode by id, then fetches its podcast synchronously inside flatMap; callers
     * move this work off the main thread with newThreadToMain.
     */
    private fun generatePlaybackParams(episodeId: Long): Observable<Bundle> {
        return EpisodeModel.get(weakAppContext.get()!!).getEpisode(episodeId)
                .flatMap { episode ->
                    val feed = PodcastModel.get(weakAppContext.get()!!)
                            .getPodcast(episode!!.podcastId)
                            .toBlocking()
                            .single()
                    generatePlaybackParamsImpl(feed, episode)
                }
    }

    /**
     * Overload for when the Episode object is already loaded, so only the podcast lookup is
     * needed.
     */
    private fun generatePlaybackParams(episode: Episode): Observable<Bundle> {
        return PodcastModel.get(weakAppContext.get()!!)
                .getPodcast(episode.podcastId)
                .flatMap { podcast ->
                    generatePlaybackParamsImpl(podcast, episode)
                }
    }

    /**
     * A null feed leaves feed_guid and playlist_uuid null in the Bundle, but the event is still
     * built.
     */
    private fun generatePlaybackParamsImpl(feed: Podcast?, episode: Episode): Observable<Bundle> {
        val params = Bundle()
        params.putString("feed_guid", feed?.feedGuid)
        params.putString("item_id", episode.itemId)
        params.putString("episode_guid", episode.guid?.let { hashGuid(it, 100) })
        // Playlist episodes report their playlist group id and playlist identifiers; all other
        // episodes report their own groupId.
        if (episode.playlistGuid != null) {
            params.putString("group_id", episode.playlistGroupId)
            // Alias of the feed guid
            params.putString("playlist_uuid", feed?.feedGuid)
            params.putString("playlist_guid", episode.playlistGuid)
        } else {
            params.putString("group_id", episode.groupId)
        }
        return Observable.just(params)
    }

    /**
     * Adds source, manual and optional timecode fields to the Bundle built by
     * generatePlaybackParams and then sends the event.
     */
    private fun sendPlaybackEvent(event: String, bundle: Bundle, playbackPosition: Long, playbackSource: Int) {
        bundle.putInt("source", playbackSource)
        // Playback source 0 counts as a manual start
        bundle.putBoolean("manual", playbackSource == 0)
        // Any negative position, such as the -1 passed by sendPlaybackStartEvent, leaves timecode
        // out; for example, 90500 ms becomes 90.5 seconds.
        if (playbackPosition > -1) {
            bundle.putFloat("timecode", playbackPosition / 1000f)
        }
        eventTracker.sendEventWithParams(event, bundle)
    }

    fun sendPlaybackStartEvent(episode: Episode, playbackSource: Int) {
        generatePlaybackParams(episode)
                .compose(SchedulerTransformers.newThreadToMain())
                .subscribe {
                    sendPlaybackEvent("play", it, -1, playbackSource)
                }
    }

    fun sendUserProperties() {
        // zip waits for one value from each count query, then sets all user properties inside the
        // combiner, which also returns whether a reload is needed.
        Observable.zip(
                PodcastModel.get(weakAppContext.get()!!).getFollowedFeedsCount(true),
                UserPlaylistStore.getInstance(weakAppContext.get()!!).getPlaylistEpisodeCount(1L),
                { feedCount, queueCount ->
                    val notificationSettings = if (userPrefHelper.showNewEpisodeUpdates()) "alert" else "none"
                    val shareListenData = if (userPrefHelper.getBooleanPrefWithDefaultRes(R.string.key_listen_tracking_enabled,
                                    R.string.setting_default_listen_tracking_enabled))
                        "enabled"
                    else
                        "disabled"

                    val tracker = eventTracker
                    tracker.setUserPropertyInt("followed_feed_count", feedCount)
                    tracker.setUserProperty("notification_settings", notificationSettings)
                    // The playlist count is sent only when the query returns a value; if it is
                    // null, the previous property value is kept.
                    if (queueCount != null) {
                        tracker.setUserPropertyInt("playlist_episode_count", queueCount)
                    }
                    tracker.setUserProperty("share_listen_data", shareListenData)
                    // Any stored beta code makes the result true and triggers the remote-config
                    // reload broadcast below. The stored code is then cleared so it is sent once.
                    val shouldReload = oneTimeBetaCode?.let { betaCode ->
                        tracker.setUserProperty("beta_code", betaCode)
                        oneTimeBetaCode = null
                        true
                    } ?: false

                    shouldReload
                }).compose(SchedulerTransformers.newThreadToMain()).subscribe(
                { shouldReload ->
                    if (shouldReload == true) {
                        val intent = Intent("com.bridabex.android.RELOAD_REMOTE_CONFIG")
                        LocalBroadcastManager.getInstance(weakAppContext.get()!!).sendBroadcast(intent)
                    }
                }, { logExceptionToApp(it) }
        )
    }

    /**
     * Amounts are passed through unchanged; nothing here checks that podcastAmount plus rpAmount
     * equals totalAmount.
     */
    fun sendDonationAmountSetEvent(
            programId: String,
            totalAmount: Double,
            podcastAmount: Double,
            rpAmount: Double) {
        val params = Bundle()
        params.putString("feed_guid", programId)
        params.putDouble("value", totalAmount)
        params.putDouble("podcaster_amount", podcastAmount)
        params.putDouble("bridabex_amount", rpAmount)
        eventTracker.sendEventWithParams("tip_submitted", params)
    }

    /**
     * Sends the same fields as sendDonationAmountSetEvent under the tip_success event name.
     */
    fun sendDonationSuccessEvent(
            programId: String,
            totalAmount: Double,
            podcastAmount: Double,
            rpAmount: Double) {
        val params = Bundle()
        params.putString("feed_guid", programId)
        params.putDouble("value", totalAmount)
        params.putDouble("podcaster_amount", podcastAmount)
        params.putDouble("bridabex_amount", rpAmount)
        eventTracker.sendEventWithParams("tip_success", params)
    }

    fun sendDonationStartedEvent(programId: String) {
        val params = Bundle()
        params.putString("feed_guid", programId)
        eventTracker.sendEventWithParams("tip_started", params)
    }

    /**
     * Sends the session's own params under one of two event names, chosen by the span.
     */
    fun sendListenTimeEvent(session: ListeningSession) {
        val span = session.span
        // Only a span with spanMode 0 counts as listening; a null span or any other mode is
        // reported as seeking_time.
        val event = if (span != null && span.spanMode == 0) {
            "listening_time"
        } else {
            "seeking_time"
        }
        eventTracker.sendEventWithParams(event, session.params)
    }
}
