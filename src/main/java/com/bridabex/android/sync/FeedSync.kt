package com.bridabex.android.sync

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.helper.XMLHelper
import com.bridabex.android.helper.closeResource
import com.bridabex.android.helper.getUserAgent
import com.bridabex.android.model.EpisodeModel
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.networking.OkHttpClientBuilder
import com.bridabex.android.sync.groups.SyncGroupType
import com.bridabex.android.sync.parser.ProcessUpdateListener
import okhttp3.Request
import rx.Observable
import rx.schedulers.Schedulers
import timber.log.Timber
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * One feed's sync job (built by groups.SyncGroupBuilder, or by SyncGroups for several feeds). It finds the show's row
 * by id, feed URL or program id, then parses the XML parser it was handed, or fetches the feed with the row's ETag
 * (AddEtagInterceptor) and the app's User-Agent; FeedParserCallback writes the show and its episodes. The listener
 * hears onSyncFinished(podcastId) once the show's row is known, onSyncStarted() when the feed was synced normally,
 * and onSyncCancelled() when the job is over, whatever its outcome.
 */
class FeedSync internal constructor(
        private val context: Context,
        private val podcastId: Long,
        private val feedUrl: String?,
        private val programId: String?,
        private val xmlParser: XMLHelper.WrappedXmlParser?,
        private val priority: SyncPriority,
        private val type: SyncGroupType,
        private val prefetchAlbumArt: Boolean,
        private val skipEtag: Boolean,
        private val forceReferenceResolution: Boolean,
        private val silent: Boolean,
        private val listener: FeedSyncListener?) {

    /** Syncs when subscribed, on the subscriber's thread; emits whether the feed was read anew. */
    fun fetch(): Observable<Boolean> = Observable.fromCallable { sync() }

    /** Syncs on a background thread. */
    fun start() {
        fetch().subscribeOn(Schedulers.io()).subscribe({ }, { Timber.e(it, "Error syncing %s", feedUrl) })
    }

    /** Syncs on this thread: true when the feed was fetched and parsed, false when it was unchanged or failed. */
    fun sync(): Boolean {
        val syncListener = listener ?: SilentListener
        try {
            val podcasts = PodcastModel.getInstance(context)
            val podcast = when {
                podcastId > -1 -> podcasts.getPodcast(podcastId).toBlocking().single()
                feedUrl != null -> podcasts.getPodcastByUrl(feedUrl).toBlocking().single()
                else -> podcasts.getPodcastByProgramId(programId).toBlocking().single()
            }
            val url = podcast?.feedUrl ?: feedUrl ?: programId?.let { FeedRequests.buildProgramUrl(it, priority)?.toString() }
            val requestUrl = url?.let { FeedRequests.buildRequest(it, priority) }
            if (url == null || (requestUrl == null && xmlParser?.parser == null)) {
                Timber.w("No feed to sync for id %d, url %s, program %s", podcastId, feedUrl, programId)
                return false
            }
            val id = podcast?.id ?: -1L
            val holder = FeedSyncRequestHolder(id, podcast?.lastSync ?: 0L, url,
                    if (skipEtag || id < 0) null else FeedDao(context).etag(id), prefetchAlbumArt, type.priority, null, priority)

            val operation: FeedSyncOperation
            if (xmlParser?.parser != null) {
                operation = FeedSyncOperationXml(context, url, xmlParser, NoProgress, syncListener, prefetchAlbumArt,
                        forceReferenceResolution, holder)
                operation.run()
            } else {
                val http = FeedSyncOperationHttp(context, url, NoProgress, syncListener, prefetchAlbumArt, forceReferenceResolution)
                operation = http
                val client = OkHttpClientBuilder.buildGenericBuilder()
                        .connectTimeout(priority.timeoutSeconds, TimeUnit.SECONDS)
                        .readTimeout(priority.timeoutSeconds, TimeUnit.SECONDS)
                        .addInterceptor(AddEtagInterceptor())
                        .addInterceptor(UserAgentInterceptor(getUserAgent(context)))
                        .build()
                val call = client.newCall(Request.Builder().url(requestUrl!!).tag(holder).build())
                try {
                    call.execute().use { http.onResponse(call, it) }
                } catch (e: IOException) {
                    http.onFailure(call, e)
                }
            }
            val parsed = operation.parsed == true
            if (parsed && !silent) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(SYNC_COMPLETE))
            }
            return parsed
        } finally {
            syncListener.onSyncCancelled()
        }
    }

    /**
     * The shared part of the HTTP and XML operations: the row's sync state, kept by [feedDao], and the end of a sync.
     * A parse that reported an error (status 7) ends as aborted even when the parser returned normally.
     */
    abstract class FeedSyncOperation(
            protected val context: Context,
            var feedUrl: String,
            progressListener: ProcessUpdateListener,
            protected val syncListener: FeedSyncListener,
            protected val prefetchAlbumArt: Boolean,
            protected val forceReferenceResolution: Boolean) {

        protected val feedDao = FeedDao(context)
        private var failed = false

        /** Set when the operation ends: true when the feed was parsed, false when unchanged, null when it failed. */
        var parsed: Boolean? = null
            private set

        protected val processUpdateListener = object : ProcessUpdateListener {
            override fun updateProcessStatus(status: Int) {
                if (status == 7) failed = true
                progressListener.updateProcessStatus(status)
            }
        }

        protected fun finishSync(podcastId: Long, etag: String?, parsed: Boolean) {
            if (parsed && failed) {
                abortSync(podcastId)
                return
            }
            if (podcastId > -1) {
                if (parsed) EpisodeModel.getInstance(context).deleteSweptEpisodes(podcastId)
                PodcastModel.getInstance(context).setPodcastSyncStatus(podcastId, 0, etag ?: feedDao.etag(podcastId))
            }
            this.parsed = parsed
            syncListener.onSyncStarted()
        }

        protected fun abortSync(podcastId: Long) {
            // As FeedParserCallback.onError: the row is marked failed and its ETag dropped, so the next sync fetches whole.
            if (podcastId > -1) {
                EpisodeModel.getInstance(context).setEpisodeSweep(podcastId, false)
                PodcastModel.getInstance(context).setPodcastSyncStatus(podcastId, -1, null)
            }
            parsed = null
        }
    }

    /** The rows a feed sync reads and marks beyond the models' own calls. */
    class FeedDao(private val context: Context) {

        fun etag(podcastId: Long): String? {
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(DatabaseContract.podcastUri(podcastId), arrayOf("podcasts_etag"), null, null, null)
                return if (cursor != null && cursor.moveToFirst()) cursor.getString(0) else null
            } finally {
                closeResource(cursor)
            }
        }

        fun markSyncing(podcastId: Long, syncing: Boolean) {
            val values = ContentValues()
            values.put("podcasts_sync_status", if (syncing) 1 else 0)
            context.contentResolver.update(DatabaseContract.podcastUri(podcastId), values, null, null)
        }

        /** Every episode of the show, removed ones included. */
        fun query(podcastId: Long): Observable<Cursor> = EpisodeModel.getInstance(context).getAllEpisodesForShowUnfiltered(podcastId)

        /** Resolves the reference episodes that point at [episode] of the feed [feedUrl]. */
        fun resolveForced(feedUrl: String, episode: Episode, podcastId: Long): Int =
                EpisodeModel.getInstance(context).resolveReference(feedUrl, episode, podcastId)
    }

    private object NoProgress : ProcessUpdateListener {
        override fun updateProcessStatus(status: Int) {}
    }

    private object SilentListener : FeedSyncListener {
        override fun onSyncStarted() {}
        override fun onSyncFinished(syncTime: Long) {}
        override fun onSyncCancelled() {}
    }

    companion object {
        const val SYNC_COMPLETE = "com.bridabex.android.SyncAdapter.SYNC_COMPLETE"
    }
}
