/*
 * Decides what one sync run does from its extras, then does it on the sync thread. It either syncs
 * the mixtapes or builds a SyncGroups from one show id or from a query of the podcasts provider,
 * runs it, and adds the updated count to syncResult. The automation and the featured OPML steps
 * run only after the feed sync succeeds, inside the same try. Any exception from these steps is
 * logged and counted in syncResult, and SYNC_COMPLETE is broadcast either way.
 */
package com.bridabex.android.sync

import android.accounts.Account
import android.content.AbstractThreadedSyncAdapter
import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.content.SyncResult
import android.database.Cursor
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bridabex.android.auth.FirebaseAuthRepository
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.helper.closeResource
import com.bridabex.android.helper.logExceptionToApp
import com.bridabex.android.model.DownloadModel
import com.bridabex.android.model.EpisodeModel
import com.bridabex.android.model.FeaturedOpmlModel
import com.bridabex.android.model.FolderModel
import com.bridabex.android.playback.queue.QueueManager
import com.bridabex.android.sync.mixtape.MixtapeSyncer
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Runs the syncs SyncHelper asks for on the podcasts authority. PROGRAM_ID syncs that one show (NOCACHE: without
 * its ETag); MIXTAPES syncs the user's mixtapes; otherwise the shows whose priority is at least INCLUDE_PRIORITY
 * (followed shows by default) and, with SYNCED_BEFORE_TIME, last synced before that time. ASSISTANT_AUTOMATION then
 * downloads, queues and notifies the new episodes as the folders ask; SYNC_FEATURED_OPML refreshes the featured
 * OPML. SYNC_COMPLETE (and FEATURED_OPML_SYNC_COMPLETE after a new featured OPML) go out as local broadcasts.
 */
class SyncAdapter(context: Context) : AbstractThreadedSyncAdapter(context, true, false) {

    override fun onPerformSync(account: Account?, extras: Bundle, authority: String?, provider: ContentProviderClient?,
                               syncResult: SyncResult) {
        // Taken before anything is synced so that runAutomation, which gets it as its since time,
        // covers episodes added during this run; it also times the final log line.
        val start = System.currentTimeMillis()
        Timber.d("Sync started, periodic %s", extras.getBoolean(PERIODIC))
        try {
            if (extras.getBoolean(MIXTAPES)) {
                syncMixtapes()
            } else {
                // Missing boolean extras read as false, so NOCACHE off means cached feeds are
                // kept. A periodic run syncs at FOLLOWED priority and any other run at PATIENT;
                // both allow 60 seconds per request.
                val builder = SyncGroups.Builder(context)
                        .forceRefresh(extras.getBoolean(NOCACHE))
                        .withImagePrefetch(true)
                        .withSyncPriority(if (extras.getBoolean(PERIODIC)) SyncPriority.FOLLOWED else SyncPriority.PATIENT)
                // containsKey is needed because getLong returns 0 for a missing key, which would
                // look like a real id.
                if (extras.containsKey(PROGRAM_ID)) {
                    builder.addFeed(extras.getLong(PROGRAM_ID))
                } else {
                    // With neither extra set this is group 1 and Long.MAX_VALUE, so every show
                    // with podcasts_priority >= 1 is synced, whenever it last synced.
                    feedIds(extras.getInt(INCLUDE_PRIORITY, SyncPriority.FOLLOWED.group),
                            extras.getLong(SYNCED_BEFORE_TIME, Long.MAX_VALUE)).forEach { builder.addFeed(it) }
                }
                val updated = builder.build().sync()
                // updated counts only the feeds that were read anew, not every feed that was
                // tried.
                syncResult.stats.numUpdates += updated.toLong()
                // Automation needs both the flag and at least one feed read anew; with 0 updates
                // nothing new can exist since start.
                if (updated > 0 && extras.getBoolean(ASSISTANT_AUTOMATION)) runAutomation(start)
            }
            // Runs after either branch, mixtapes included. It is skipped if that branch threw, and
            // the broadcast goes out only when syncFeaturedOpml reports true.
            if (extras.getBoolean(SYNC_FEATURED_OPML) && FeaturedOpmlModel.getInstance(context).syncFeaturedOpml()) {
                broadcast(FEATURED_OPML_SYNC_COMPLETE)
            }
        } catch (e: Exception) {
            // The exception is not rethrown, so the run still ends normally; numIoExceptions is
            // how the failure reaches the sync framework.
            logExceptionToApp(e)
            syncResult.stats.numIoExceptions++
        }
        // Outside the try, so listeners hear SYNC_COMPLETE after failed runs too.
        broadcast(FeedSync.SYNC_COMPLETE)
        Timber.d("Sync done in %d ms", System.currentTimeMillis() - start)
    }

    /** The ids of the shows with priority >= [group] last synced before [syncedBefore]. */
    private fun feedIds(group: Int, syncedBefore: Long): List<Long> {
        // Rows with a NULL podcasts_last_sync count as synced before any time, so shows never
        // synced are always included. Both arguments are bound as strings.
        val ids = ArrayList<Long>()
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(DatabaseContract.PODCASTS, arrayOf("podcasts__id"),
                    "podcasts_priority >= ? AND (podcasts_last_sync IS NULL OR podcasts_last_sync < ?)", arrayOf(group.toString(), syncedBefore.toString()), null)
            // query may return null; the loop then adds nothing and the result is an empty list.
            while (cursor != null && cursor.moveToNext()) ids.add(cursor.getLong(0))
        } finally {
            closeResource(cursor)
        }
        return ids
    }

    /** Downloads and queues the episodes new since [since] as the folders ask, and tells of them. */
    private fun runAutomation(since: Long) {
        // Each step blocks the sync thread until its observable emits once. A failure in one step
        // skips the steps after it, but it is only logged, so onPerformSync does not count it as a
        // sync error.
        try {
            DownloadModel.getInstance(context).downloadNewEpisodes(since).toBlocking().single()
            val folders = FolderModel.getInstance(context)
            for (episode in EpisodeModel.getInstance(context).getNewEpisodesSince(since).toBlocking().single()) {
                // Episodes with no programId cannot be matched to a folder and are left unqueued.
                val programId = episode.programId ?: continue
                if (folders.shouldAutoQueue(programId).toBlocking().single()) {
                    QueueManager.getInstance(context).enqueueEpisode(context, episode.id, -3, false)
                }
            }
            EpisodeModel.getInstance(context).startAutoNotify(since).toBlocking().single()
        } catch (e: Exception) {
            logExceptionToApp(e)
        }
    }

    private fun syncMixtapes() {
        // Takes only the first token, then blocks for at most 60 seconds. A stream that ends empty
        // gives false; a timeout or error is thrown and caught by onPerformSync.
        val synced = FirebaseAuthRepository.getInstance().token.first()
                .flatMap { MixtapeSyncer.create(context, it).syncMixtapes() }
                .timeout(60, TimeUnit.SECONDS).toBlocking().firstOrDefault(false)
        Timber.d("Mixtapes synced %s", synced)
    }

    /**
     * LocalBroadcastManager delivers only to receivers in this process.
     */
    private fun broadcast(action: String) = LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(action))

    /**
     * All but the last are keys for the extras bundle read by onPerformSync;
     * FEATURED_OPML_SYNC_COMPLETE is a broadcast action.
     */
    companion object {
        const val PERIODIC = "com.bridabex.android.SyncAdapter.PERIODIC"
        const val SYNC_FEATURED_OPML = "com.bridabex.android.SyncAdapter.SYNC_FEATURED_OPML"
        const val INCLUDE_PRIORITY = "com.bridabex.android.SyncAdapter.INCLUDE_PRIORITY"
        const val ASSISTANT_AUTOMATION = "com.bridabex.android.SyncAdapter.ASSISTANT_AUTOMATION"
        const val PROGRAM_ID = "com.bridabex.android.SyncAdapter.PROGRAM_ID"
        const val NOCACHE = "com.bridabex.android.SyncAdapter.NOCACHE"
        const val MIXTAPES = "com.bridabex.android.SyncAdapter.MIXTAPES"
        const val SYNCED_BEFORE_TIME = "com.bridabex.android.SyncAdapter.SYNCED_BEFORE_TIME"
        const val FEATURED_OPML_SYNC_COMPLETE = "com.bridabex.android.SyncAdapter.FEATURED_OPML_SYNC_COMPLETE"
    }
}
