package com.bridabex.android.helper

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.bridabex.android.BridaBexApp
import com.bridabex.android.R
import com.bridabex.android.analytics.AnalyticsHelper
import com.bridabex.android.model.EpisodeModel
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.model.`object`.Playlist
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.ui.main.HomeActivity
import com.bridabex.android.ui.main.explore.SyncLoadingActivity
import com.bridabex.android.ui.opml.OpmlCollectionActivity
import com.bridabex.android.ui.settings.SettingsActivity
import com.bridabex.android.ui.show.ShowActivity
import com.bridabex.android.util.SchedulerTransformers
import rx.Observable
import timber.log.Timber

/**
 * The app's links. Share links live on the host of the share_*_url strings: /s/<slug or program id>
 * a show, /e/<show code>/<episode guid>[?t=seconds] an episode, /c/<OPML url> a collection,
 * /m/<playlist id> a playlist, /h/<show code>/<hashed guid>/<moments> hearmarks. Action links are
 * the internal_deeplink_* ones (rp://settings, enable_sync, enable_analytics, follow_and_sync/<id>).
 * Any other link opens Home.
 */
class DeepLinkHelper private constructor(private val activity: Activity) {

    fun processDeepLink(url: String?) {
        Timber.d("Processing deep link %s", url)
        val uri = url?.let { Uri.parse(it) }
        val segments = uri?.pathSegments ?: emptyList<String>()
        when {
            uri == null -> openHome()
            uri.scheme == "rp" -> processAction(uri)
            !isAppLink(activity, uri) || segments.size < 2 -> openHome()
            segments[0] == "s" -> openShow(uri, null)
            segments[0] == "e" && segments.size > 2 -> openShow(uri, Bundle().apply { putString("episode_guid_for_details", segments[2]) })
            segments[0] == "h" && segments.size > 2 -> EpisodeModel.getInstance(activity).getEpisodeByGuidHash(segments[2])
                .compose(SchedulerTransformers.newThreadToMain<Episode?>())
                .subscribe({ episode -> openShow(uri, episode?.guid?.let { Bundle().apply { putString("episode_guid_for_details", it) } }) },
                    { openShow(uri, null) })
            segments[0] == "c" -> OpmlCollectionActivity.openWithUrl(activity, segments[1], url)
            segments[0] == "m" -> SyncLoadingActivity.start(activity, activity.getString(R.string.draper_podcast_feed_url, segments[1]))
            else -> openHome()
        }
    }

    /**
     * The feed URL of a show or episode link, with the show when it is in the library (else null).
     * A show not in the library is found by following the link's redirects to its feed.
     */
    fun getFeedDataFromDeeplink2(uri: Uri): Observable<Pair<String, Observable<Podcast?>>> {
        val podcastModel = PodcastModel.getInstance(activity)
        return podcastModel.getPodcastByProgramId(uri.pathSegments.getOrNull(1))
            .flatMap { podcast ->
                val feedUrl = podcast?.url
                if (feedUrl != null) Observable.just(Pair(feedUrl, Observable.just(podcast)))
                else getFinalUrl(uri.toString(), activity).map { Pair(it, podcastModel.getPodcastByUrl(it)) }
            }
    }

    private fun openShow(uri: Uri, bundle: Bundle?) {
        val link = uri.buildUpon().clearQuery().build().toString()
        PodcastModel.getInstance(activity).getPodcastByProgramId(uri.pathSegments[1])
            .flatMap { podcast ->
                // A show not in the library is loaded from the feed its link leads to.
                if (podcast != null) Observable.just(Pair<Podcast?, String>(podcast, link))
                else getFinalUrl(link, activity).map { url: String? -> Pair<Podcast?, String>(null, url ?: link) }
            }
            .compose(SchedulerTransformers.newThreadToMain<Pair<Podcast?, String>>())
            .subscribe({ (podcast, feedUrl) ->
                if (podcast != null) ShowActivity.start(activity, podcast.id, null, bundle)
                else SyncLoadingActivity.start(activity, feedUrl, bundle)
            }, { logExceptionToApp(it); openHome() })
    }

    private fun processAction(uri: Uri) {
        when (uri.host) {
            "settings" -> SettingsActivity.start(activity)
            "enable_sync" -> {
                UserPrefHelper.getInstance(activity).enableBackgroundSync()
                openHome()
            }
            "enable_analytics" -> {
                UserPrefHelper.getInstance(activity).setBooleanPref(R.string.key_enabled_analytics, true)
                AnalyticsHelper.reinitEventTracker(activity)
                openHome()
            }
            "follow_and_sync" -> {
                val programId = uri.lastPathSegment
                if (programId != null) {
                    PodcastModel.getInstance(activity).addOrFollowShow(getShareShowUrl(activity, programId), null, programId)
                        .compose(SchedulerTransformers.newThreadToMain<Boolean>())
                        .subscribe({ BridaBexApp.getServiceHelper().requestSync() }, { logExceptionToApp(it) })
                }
                openHome()
            }
            else -> openHome()
        }
    }

    private fun openHome() {
        if (activity !is HomeActivity) {
            HomeActivity.start(activity)
        }
    }

    companion object {
        @JvmStatic
        fun create(activity: Activity) = DeepLinkHelper(activity)

        @JvmStatic
        fun get(activity: Activity) = create(activity)

        @JvmStatic
        fun createDeepLinkHelper(activity: Activity) = create(activity)

        private fun isAppLink(context: Context, uri: Uri): Boolean {
            val base = Uri.parse(context.getString(R.string.share_show_url))
            return uri.host == base.host && uri.port == base.port
        }

        @JvmStatic
        fun getShareShowUrl(context: Context, programId: String): String =
            context.getString(R.string.share_show_url, Uri.encode(programId))

        @JvmStatic
        fun getShareShowUrlBySlug(context: Context, slug: String): String = getShareShowUrl(context, slug)

        /** The show's link, which a follow prompt opens. */
        @JvmStatic
        fun getActionUrlBase(context: Context, programId: String): String = getShareShowUrl(context, programId)

        /** The action a follow prompt's positive button runs. */
        @JvmStatic
        fun getActionUrl(context: Context, programId: String): String =
            context.getString(R.string.internal_deeplink_follow_and_sync, programId)

        /** [timestamp] in seconds into the episode; -1 for none. */
        @JvmStatic
        fun getEpisodeShareUrl(context: Context, podcast: Podcast, episode: Episode, timestamp: Int): String {
            val url = context.getString(R.string.share_episode_url, Uri.encode(podcast.code), Uri.encode(episode.guid))
            return if (timestamp > -1) "$url?t=$timestamp" else url
        }

        /** Null for a playlist the server doesn't know yet. */
        @JvmStatic
        fun getPlaylistShareUrl(context: Context, playlist: Playlist): String? =
            playlist.serverId?.let { context.getString(R.string.share_playlist_url, Uri.encode(it)) }
    }
}
