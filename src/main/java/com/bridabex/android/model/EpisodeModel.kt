/*
 * Reads and writes episode rows through the ContentResolver, using DatabaseContract URIs and
 * column names such as episodes_dismiss_reason and episodes_ref_status. Most reads are wrapped in
 * RxJava 1 Observable.create, so nothing is queried until subscription and the query runs on the
 * subscribing thread. Methods that emit an Episode or a list of them close their cursor in
 * finally, while those that emit a raw Cursor hand it to the subscriber to close. A pointer row
 * names a source episode through its ref feed url and ref guid, and the dismiss-reason setters
 * read the ref status and then spread the new reason to the source or to its pointers. Plain,
 * non-Rx methods resolve references, bulk-insert or bulk-update synced episodes and mark and
 * delete swept rows, and two AsyncTaskLoader classes cache list results for the UI.
 */
package com.bridabex.android.model

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.util.Pair
import androidx.loader.content.AsyncTaskLoader
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.bridabex.android.database.Actions
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.database.Episodes
import com.bridabex.android.database.objectcursors.EpisodeCursor
import com.bridabex.android.database.objectcursors.loader.ObjectCursorLoader
import com.bridabex.android.helper.NotificationHelper
import com.bridabex.android.helper.QueryHelper
import com.bridabex.android.helper.ResourceCloser
import com.bridabex.android.helper.logExceptionToApp
import com.bridabex.android.model.`object`.CustomFolder
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.playback.queue.QueueManager
import com.bridabex.android.sync.parser.metadata.EpisodeMetadata
import com.bridabex.android.sync.parser.metadata.Reference as EpisodeReferenceMetadata
import com.bridabex.android.sync.parser.metadata.PodcastMetadata
import com.bridabex.android.util.getIntColumn
import com.bridabex.android.util.getLongColumn
import com.bridabex.android.util.getStringColumn
import timber.log.Timber
import rx.Observable

/**
 * Contract for accessing Episode data.
 */
class EpisodeModel private constructor(private val context: Context) {
    /**
     * Stateless helpers that need no Context: id extraction and the duration tolerance checks.
     */
    companion object {
        /**
         * Builds a new EpisodeModel on every call; nothing is cached, and only
         * context.applicationContext is kept, so the model never holds the passed Activity or
         * Service itself.
         */
        @JvmStatic operator fun get(context: Context): EpisodeModel {
            return EpisodeModel(context.applicationContext)
        }

        /**
         * Java-friendly alias of get; it returns the same kind of fresh instance.
         */
        @JvmStatic fun getInstance(context: Context) = get(context)

        /**
         * Copies the ids in list order. An empty list gives an empty result, because 0..-1 is an
         * empty range and the loop body never runs.
         */
        fun getEpisodeIds(episodes: List<Episode>): List<Long> {
            val ids = ArrayList<Long>(episodes.size)
            for (i in 0..episodes.size - 1) {
                ids.add(episodes[i].id)
            }
            return ids
        }

        /**
         * Gets the largest of:
         *  1. durationMillis capped at 1 minute,
         *  2. 90% of durationMillis, or
         *  3. durationMillis minus 3 minutes
         */
        private fun getTolerance(durationMillis: Long): Long {
            // Worked values: 600000 ms gives max(60000, 540000, 420000) = 540000; 3600000 gives
            // max(60000, 3240000, 3420000) = 3420000; 30000 gives max(30000, 27000, -150000) =
            // 30000, so a clip under a minute must reach its full length. The 3-minute term takes
            // over once 10% of the duration exceeds 180000 ms, that is, above 1800000 ms, where
            // both terms are equal.
            return Math.max(Math.max(Math.min(durationMillis, 60000L),
                (durationMillis * 0.9).toLong()), durationMillis - 180000)
        }

        /**
         * Returns true when both durations are known and the actual duration
         * reaches the tolerance derived from the target duration.
         */
        @JvmStatic fun isDurationMatch(targetDuration: Long, actualDuration: Long): Boolean {
            // Any negative value on either side counts as unknown and gives false. Example: target
            // 600000 and actual 550000 give a tolerance of 540000 <= 550000, so the result is
            // true; an actual of 500000 gives false.
            return targetDuration > -1 && actualDuration > -1 && getTolerance(
                targetDuration) <= actualDuration
        }

        /**
         * Compares against 5% of durationMillis, truncated to a Long: a durationMillis of 600000
         * allows milliseconds up to 30000, so 30000 is true and 30001 is false.
         */
        @JvmStatic fun isWithinFivePercent(durationMillis: Long, milliseconds: Long): Boolean {
            return milliseconds <= (durationMillis * 0.05f).toLong()
        }
    }


    /**
     * Emits one cursor of the show's rows in one season, taken from the folder-specific URI and
     * sorted by the caller's sortOrder; the subscriber owns the cursor and must close it.
     * groupByShow is force-unwrapped inside the try, so a null reaches the subscriber as onError
     * on subscription rather than throwing when the method is called.
     */
    fun getEpisodesForSeason(podcastId: Long, season: Int,
                             folder: CustomFolder,
                             groupByShow: Boolean?,
                             sortOrder: String): Observable<Cursor> {
        return Observable.create<Cursor>(
            { observer ->
                try {
                    val selectionArgs = arrayOf(podcastId.toString(), season.toString())
                    val resolver = context.contentResolver
                    observer.onNext(
                        resolver.query(DatabaseContract.getAllEpisodesForPodcasts(folder, groupByShow!!),
                            null, "episodes_podcast_id = ? AND episodes_season = ?", selectionArgs,
                            sortOrder))
                    observer.onCompleted()
                } catch (e: Exception) {
                    observer.onError(e)
                }
            })
    }

    /**
     * Sorts by publish date descending and puts LIMIT 1 in the sort-order slot, so the cursor
     * holds at most the newest episode; the caller closes it. A null podcastId fails inside the
     * try and arrives as onError.
     */
    fun getLatestEpisodeForShow(podcastId: Long?): Observable<Cursor> {
        return Observable.create<Cursor>(
            { observer ->
                try {
                    val resolver = context.contentResolver
                    observer.onNext(
                        resolver.query(DatabaseContract.getEpisodesForPodcast(podcastId!!),
                            Episodes.columns, null, null, "episodes_published_at DESC LIMIT 1"))
                    observer.onCompleted()
                } catch (e: Exception) {
                    observer.onError(e)
                }
            })
    }

    /**
     * Same cursor contract as getLatestEpisodeForShow, but built on
     * DatabaseContract.getAllEpisodesForShowUnfiltered instead of getEpisodesForPodcast, and
     * ordered by play order with no limit.
     */
    fun getAllEpisodesForShowUnfiltered(podcastId: Long?): Observable<Cursor> {
        return Observable.create<Cursor>(
            { observer ->
                try {
                    val resolver = context.contentResolver
                    observer.onNext(
                        resolver.query(DatabaseContract.getAllEpisodesForShowUnfiltered(podcastId!!),
                            Episodes.columns, null, null, "episodes_play_order ASC"))
                    observer.onCompleted()
                } catch (e: Exception) {
                    observer.onError(e)
                }
            })
    }

    /**
     * Selects the show's rows whose episodes_best_of equals 1, bound as the string "1", ordered by
     * play order; the caller closes the cursor.
     */
    fun getGreatestHitsForShow(podcastId: Long?): Observable<Cursor> {
        return Observable.create<Cursor>(
            { observer ->
                try {
                    val resolver = context.contentResolver
                    observer.onNext(resolver.query(DatabaseContract.getEpisodesForPodcast(podcastId!!),
                        Episodes.columns, "episodes_best_of = ?",
                        arrayOf(1.toString()), "episodes_play_order ASC"))
                    observer.onCompleted()
                } catch (e: Exception) {
                    observer.onError(e)
                }
            })
    }


    /**
     * Builds a guid-keyed map of (episode id, dismiss reason) for every row of the show, read
     * through the unfiltered show URI with only three columns projected. An Exception is logged,
     * not thrown, and whatever was filled so far is returned; with no cursor the map is empty.
     */
    fun getLocalEpisodes(
        podcastId: Long): Map<String, Pair<Long, Int>> {
        val map = HashMap<String, Pair<Long, Int>>()
        val projection = arrayOf("episodes_guid", "episodes__id", "episodes_dismiss_reason")
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(
                DatabaseContract.getAllEpisodesForShowUnfiltered(podcastId), projection, null, null,
                null)

            if (cursor != null) {
                // Column indexes are looked up once before the loop rather than per row.
                val idColumnIndex = cursor.getColumnIndex("episodes__id")
                val dismissColumnIndex = cursor.getColumnIndex("episodes_dismiss_reason")
                val guidColumnIndex = cursor.getColumnIndex("episodes_guid")

                // Rows with a null guid are skipped, and a repeated guid overwrites the earlier
                // entry, so the last row read wins.
                while (cursor.moveToNext()) {
                    val guid = cursor.getString(guidColumnIndex)
                    if (guid != null) {
                        map[guid] = Pair(cursor.getLong(idColumnIndex),
                            cursor.getInt(dismissColumnIndex))
                    }
                }
            }
        } catch (e: Exception) {
            logExceptionToApp(e)
        } finally {
            // Runs after success and failure alike, so the cursor is closed even when the catch
            // above swallowed an error.
            ResourceCloser.closeResource(cursor)
        }

        return map
    }


    /**
     * Looks up the source by the reference's guid and the given podcastId only; the reference's
     * url is not used here.
     */
    fun getSourceEpisode(reference: EpisodeReferenceMetadata,
                         podcastId: Long): Observable<Episode?> {
        return getSourceEpisode(reference.getGuid(), podcastId)
    }

    /**
     * Differs from getEpisodeByGuid in two ways: the guid is matched as given, with no "s1!"
     * removal, and the query uses UNFILTERED_EPISODES_URI. A null guid skips the query and emits
     * null, and no match also emits null. There is no catch, only a finally that closes the
     * cursor.
     */
    fun getEpisodeByGuid2(episodeGuid: String?): Observable<Episode?> {
        return Observable.create<Episode?>(
            { observer ->
                var episode: Episode? = null
                var cursor: Cursor? = null
                try {
                    if (episodeGuid != null) {
                        cursor = context.contentResolver.query(
                            DatabaseContract.UNFILTERED_EPISODES_URI, null, "episodes_guid = ?",
                            arrayOf(episodeGuid), null)
                        if (cursor != null && cursor.moveToFirst()) {
                            episode = Episode.fromCursor(cursor)
                        }
                    }
                    observer.onNext(episode)
                    observer.onCompleted()
                } finally {
                    ResourceCloser.closeResource(cursor)
                }
            })
    }

    /**
     * Matches the whole stored hash and emits null, not an empty stream, when no row matches,
     * which getEpisodeByAmbiguousGuid relies on. Query failures go to onError and the cursor is
     * closed either way.
     */
    fun getEpisodeByGuidHash(shaHash: String): Observable<Episode?> {
        return Observable.create<Episode?>(
            { observer ->
                // hashes may carry an "s1!" prefix which is not stored
                val guidHash = if (shaHash.contains("s1!")) shaHash.replace("s1!",
                    "") else shaHash
                var episode: Episode? = null
                var cursor: Cursor? = null
                try {
                    cursor = context.contentResolver.query(DatabaseContract.EPISODES_URI, null,
                        "episodes_guid_hashed = ?", arrayOf(guidHash), null)
                    if (cursor != null && cursor.moveToFirst()) {
                        episode = Episode.fromCursor(cursor)
                    }
                    observer.onNext(episode)
                    observer.onCompleted()
                } catch (e: Throwable) {
                    observer.onError(e)
                } finally {
                    ResourceCloser.closeResource(cursor)
                }
            })
    }

    /**
     * SUBSTR takes the first guidHash.length characters of each stored hash, so a 10-character
     * input matches any stored hash that begins with those 10 characters. Only the first returned
     * row is used and no ORDER BY is given, so an input shared by several stored hashes yields
     * whichever row the provider returns first. The length is concatenated into the SQL text as an
     * integer, while the hash itself stays a bound argument. No match emits null; errors go to
     * onError.
     */
    private fun getEpisodeByShortGuidHash(shaHash: String): Observable<Episode?> {
        return Observable.create<Episode?>(
            { observer ->
                val guidHash = if (shaHash.contains("s1!")) shaHash.replace("s1!",
                    "") else shaHash
                var episode: Episode? = null
                var cursor: Cursor? = null
                try {
                    // matches stored hashes that start with the given short hash
                    cursor = context.contentResolver.query(DatabaseContract.EPISODES_URI, null,
                        "SUBSTR(episodes_guid_hashed, 1, " + guidHash.length + ") = ?",
                        arrayOf(guidHash), null)
                    if (cursor != null && cursor.moveToFirst()) {
                        episode = Episode.fromCursor(cursor)
                    }
                    observer.onNext(episode)
                    observer.onCompleted()
                } catch (e: Throwable) {
                    observer.onError(e)
                } finally {
                    ResourceCloser.closeResource(cursor)
                }
            })
    }


    /**
     * Reuses the station query with a one-element id list, so a single show's next episode comes
     * from the same STATION_EPISODES_URI rules as a station of several shows.
     */
    fun getNextBingeEpisode(podcastId: Long): Observable<Episode?> {
        val ids = ArrayList<Long>()
        ids.add(podcastId)
        return getRecommendedStationEpisode(ids)
    }

    /**
     * QueryHelper.generateClauses turns the id list into the where clause and its arguments. The
     * sort-order slot holds only " LIMIT 1", so no ORDER BY is added here and the first row the
     * provider returns is emitted; no match emits null. There is no catch, only a finally that
     * closes the cursor.
     */
    fun getRecommendedStationEpisode(
        stationPodcastIds: List<Long>): Observable<Episode?> {
        return Observable.create<Episode?>(
            { observer ->
                var episode: Episode? = null
                var cursor: Cursor? = null
                try {
                    val build = QueryHelper.generateClauses(stationPodcastIds, "episodes_podcast_id")
                    cursor = context.contentResolver.query(DatabaseContract.STATION_EPISODES_URI, null,
                        build.whereClause, build.selectionArgs, " LIMIT 1")
                    if (cursor != null && cursor.moveToFirst()) {
                        episode = Episode.fromCursor(cursor)
                    }
                    observer.onNext(episode)
                    observer.onCompleted()
                } finally {
                    ResourceCloser.closeResource(cursor)
                }
            })
    }

    /**
     * Counts the show's rows whose dismiss reason is 0 or 7, the values setEpisodeUnheard and
     * setEpisodePartiallyHeard write; getUnheardEpisodesForShow also admits 6, so the two can
     * disagree. Only the id column is projected because only cursor.count is read. A null cursor
     * counts as 0, and the elapsed time is logged only on the success path.
     */
    fun getUnheardEpisodeCount(podcastId: Long): Observable<Int> {
        return Observable.create<Int>(
            { observer ->
                var cursor: Cursor? = null
                try {
                    val startTime = System.currentTimeMillis()
                    cursor = context.contentResolver.query(DatabaseContract.EPISODES_URI,
                        arrayOf("episodes__id"),
                        "episodes_podcast_id = ? AND (episodes_dismiss_reason = ? OR episodes_dismiss_reason = ?)",
                        arrayOf(
                            podcastId.toString(),
                            0.toString(),
                            7.toString()), null)
                    observer.onNext(if (cursor != null) cursor.count else 0)
                    observer.onCompleted()
                    val endTime = System.currentTimeMillis()
                    Timber.d("PROFILE getUnheardEpisodeCountIgnoreLists %d",
                        (endTime - startTime))
                } catch (e: Exception) {
                    observer.onError(e)
                } finally {
                    ResourceCloser.closeResource(cursor)
                }
            })
    }

    /**
     * Collects the feed url and guid of rows whose episodes_ref_status is 0, the status the third
     * resolveReference overload requires before it sets 1. Returns null, not an empty list, when
     * the query gives no cursor. Exceptions are not caught here and reach the caller, with the
     * cursor still closed in finally.
     */
    fun getUnresolvedReferences(): List<EpisodeReferenceMetadata>? {
        var unresolvedReferences: MutableList<EpisodeReferenceMetadata>? = null
        var cursor: Cursor? = null

        try {
            cursor = context.contentResolver.query(DatabaseContract.EPISODES_URI,
                arrayOf("episodes_ref_guid", "episodes_ref_feed_url"),
                "episodes_ref_status = ?",
                arrayOf(0.toString()), null)
            if (cursor != null) {
                unresolvedReferences = ArrayList(cursor.count)
                while (cursor.moveToNext()) {
                    // The Reference constructor takes the feed url first and the guid second, the
                    // same order used throughout this class.
                    unresolvedReferences.add(EpisodeReferenceMetadata(
                        cursor.getString(cursor.getColumnIndex("episodes_ref_feed_url")),
                        cursor.getString(cursor.getColumnIndex("episodes_ref_guid"))))
                }
            }
        } finally {
            ResourceCloser.closeResource(cursor)
        }

        return unresolvedReferences
    }


    /**
     * Runs on the calling thread, not inside an Observable. limit is concatenated into the
     * sort-order string, so a limit of 5 sends "LIMIT 5" with no ORDER BY from this side.
     * Exceptions reach the caller; the cursor is closed in finally.
     */
    fun getRecommendedEpisodes(limit: Int): List<Episode> {
        val episodes = ArrayList<Episode>()
        var cursor: Cursor? = null

        try {
            cursor = context.contentResolver.query(DatabaseContract.NEXT_EPISODE_TO_AUTO_QUEUE_URI,
                null, null, null, "LIMIT " + limit)
            while (cursor != null && cursor.moveToNext()) {
                episodes.add(Episode.fromCursor(cursor))
            }
        } finally {
            ResourceCloser.closeResource(cursor)
        }
        return episodes
    }

    /**
     * Cursor of at most one row, the show's lowest play order; the caller closes it, and a null
     * podcastId arrives as onError.
     */
    fun getFirstEpisodeByPlayOrder(podcastId: Long?): Observable<Cursor> {
        return Observable.create<Cursor>(
            { observer ->
                try {
                    observer.onNext(context.contentResolver.query(
                        DatabaseContract.getEpisodesForPodcast(podcastId!!), Episodes.columns, null,
                        null, "episodes_play_order ASC LIMIT 1"))
                    observer.onCompleted()
                } catch (e: Exception) {
                    observer.onError(e)
                }
            })
    }

    /**
     * Unlike getNextUnheardEpisodeForShow, this emits nothing when no row is found and only
     * completes, so a subscriber using first() gets an error while firstOrDefault handles the
     * empty case. There is no catch, only a finally that closes the cursor.
     */
    fun getNextRecommendedEpisode(): Observable<Episode?> {
        return Observable.create<Episode?>(
            { observer ->
                var cursor: Cursor? = null
                try {
                    Timber.d("getNextRecommended start")
                    cursor = context.contentResolver.query(
                        DatabaseContract.NEXT_EPISODE_TO_AUTO_QUEUE_URI, null, null, null, " LIMIT 1")

                    if (cursor != null && cursor.moveToFirst()) {
                        observer.onNext(Episode.fromCursor(cursor))
                    }
                    observer.onCompleted()
                    Timber.d("getNextRecommended end")
                } finally {
                    ResourceCloser.closeResource(cursor)
                }
            })
    }

    /**
     * Builds a loader of EpisodeCursor rows sorted by Episodes.orderAlias descending. OFFSET 1
     * skips the top row, so the newest entry is left out; limited keeps the next 20, otherwise up
     * to 100000. Rows need a non-null orderAlias and an episodes_type other than 1, the type
     * getInHouseAds selects.
     */
    fun getProfileHistoryLoader(limited: Boolean): Loader<EpisodeCursor> {
        val durationClause = Episodes.orderAlias + " DESC"
        val recentHistoryDepth = if (limited) " LIMIT 20 OFFSET 1" else " LIMIT 100000 OFFSET 1"
        val whereClause =
            Episodes.orderAlias + " NOT NULL AND episodes_type != 1"
        return ObjectCursorLoader(context, EpisodeCursor::class.java, DatabaseContract.EPISODES_URI,
            null, whereClause, null, durationClause + recentHistoryDepth)
    }

    /**
     * Delegates to getEpisode(Uri), so a missing row completes without emitting rather than
     * emitting null.
     */
    fun getEpisode(episodeId: Long): Observable<Episode?> {
        return getEpisode(DatabaseContract.getEpisodeWithId(episodeId))
    }


    /**
     * Same as getEpisodesFromIds but against UNFILTERED_EPISODES_URI. build.caseClause from
     * QueryHelper goes in the sort-order slot. Ids without a row are simply absent, so the list
     * can be shorter than episodeIds. There is no catch, only a finally that closes the cursor.
     */
    fun getEpisodesFromIdsUnfiltered(episodeIds: List<Long>): Observable<List<Episode>> {
        return Observable.create<List<Episode>>(
            { observer ->
                val episodes = ArrayList<Episode>(episodeIds.size)
                val build = QueryHelper.generateClauses(episodeIds, "episodes__id")
                var cursor: Cursor? = null
                try {
                    cursor = context.contentResolver.query(DatabaseContract.UNFILTERED_EPISODES_URI,
                        null, build.whereClause, build.selectionArgs, build.caseClause)
                    while (cursor != null && cursor.moveToNext()) {
                        episodes.add(Episode.fromCursor(cursor))
                    }
                    observer.onNext(episodes)
                    observer.onCompleted()
                } finally {
                    ResourceCloser.closeResource(cursor)
                }
            })
    }

    /**
     * Filtered counterpart of getEpisodesFromIdsUnfiltered, reading EPISODES_URI;
     * getEpisodesForNotification passes it the queue's episode ids.
     */
    fun getEpisodesFromIds(episodeIds: List<Long>): Observable<List<Episode>> {
        return Observable.create<List<Episode>>(
            { observer ->
                val episodes = ArrayList<Episode>(episodeIds.size)
                val build = QueryHelper.generateClauses(episodeIds, "episodes__id")
                var cursor: Cursor? = null
                try {
                    cursor = context.contentResolver.query(DatabaseContract.EPISODES_URI, null,
                        build.whereClause, build.selectionArgs, build.caseClause)
                    while (cursor != null && cursor.moveToNext()) {
                        episodes.add(Episode.fromCursor(cursor))
                    }
                    observer.onNext(episodes)
                    observer.onCompleted()
                } finally {
                    ResourceCloser.closeResource(cursor)
                }
            })
    }

    /**
     * Reads rows with downloads_status 2 or 1 on the calling thread. sortOrder 0 sorts by download
     * timestamp newest first, 1 oldest first, and any other value passes null as the sort order.
     * An exception is logged and whatever was read so far is returned. DownloadsLoader calls this
     * from its background thread.
     */
    fun getAllDownloadEpisodes(sortOrder: Int): ArrayList<Episode> {
        val episodes = ArrayList<Episode>()
        var cursor: Cursor? = null
        val sort: String?

        when (sortOrder) {
            0 -> {
                sort = "downloads_timestamp DESC"
            }

            1 -> {
                sort = "downloads_timestamp ASC"
            }
            else -> sort = null
        }

        val where = "downloads_status = ? OR downloads_status = ?"
        try {
            cursor = context.contentResolver.query(DatabaseContract.UNFILTERED_EPISODES_URI, null,
                where, arrayOf(2.toString(), 1.toString()), sort)

            while (cursor != null && cursor.moveToNext()) {
                episodes.add(Episode.fromCursor(cursor))
            }
        } catch (e: Exception) {
            Timber.e(e)
        } finally {
            ResourceCloser.closeResource(cursor)
        }
        return episodes
    }

    /**
     * Writes dismiss reason 0 through changeEpisodeDismissReason, so reference rows linked to the
     * episode are updated too.
     */
    fun setEpisodeUnheard(episodeId: Long): Observable<Boolean> {
        return changeEpisodeDismissReason(episodeId, 0)
    }

    /**
     * Writes dismiss reason 7; getUnheardEpisodeCount and getUnheardEpisodesForShow still include
     * rows with this value.
     */
    fun setEpisodePartiallyHeard(episodeId: Long): Observable<Boolean> {
        return changeEpisodeDismissReason(episodeId, 7)
    }

    /**
     * Writes dismiss reason 2; getHeardDownloadedEpisodes picks up downloaded rows with this
     * value.
     */
    fun setEpisodeListenedAndCompleted(episodeId: Long): Observable<Boolean> {
        return changeEpisodeDismissReason(episodeId, 2)
    }

    /**
     * First updates the row itself and emits whether any row changed. Only when one did, the ref
     * status chooses the spread: firstOrDefault(-1) maps an empty getRefStatus to -1, which
     * updates pointer rows naming this episode; 0 or 1 updates the named source and, through
     * updateReference, all its pointers; any other status does nothing. The spread runs blocking
     * inside flatMap on the same thread, and its own result is dropped: the emitted value is the
     * first update's outcome.
     */
    fun changeEpisodeDismissReason(episodeId: Long,
                                   dismissReason: Int): Observable<Boolean> {
        return Observable.create<Any>(
            { observer ->
                try {
                    val values = ContentValues()
                    values.put("episodes_dismiss_reason", dismissReason)
                    val rowCount = context.contentResolver.update(
                        DatabaseContract.getEpisodeWithId(episodeId), values, null, null)
                    observer.onNext(rowCount > 0)
                } catch (e: Exception) {
                    observer.onError(e)
                }
                observer.onCompleted()
            })
            .flatMap { updated ->
                if (updated as Boolean) {
                    // -1: not a reference, so update the episodes pointing to it;
                    // 0 or 1: a reference, so update its source episode
                    when (getRefStatus(episodeId).toBlocking().firstOrDefault(-1)) {
                        -1 -> updatePointerEpisodesDismissReason(episodeId, dismissReason)
                            .toBlocking().single()
                        1, 0 -> updateSourceEpisodeDismissReason(episodeId, dismissReason)
                            .toBlocking().single()
                    }
                }
                Observable.just(updated)
            }
    }

    /**
     * Writes dismiss reason 3; getHeardDownloadedEpisodes treats it like 2.
     */
    fun setEpisodeManuallyHeard(episodeId: Long): Observable<Boolean> {
        return changeEpisodeDismissReason(episodeId, 3)
    }

    /**
     * Writes dismiss reason 3 to every episode of the show, then spreads it to references as
     * changeShowEpisodesDismissReason decides.
     */
    fun setShowEpisodesHeard(podcastId: Long): Observable<Boolean> {
        return changeShowEpisodesDismissReason(podcastId, 3)
    }

    /**
     * Show-wide counterpart of setEpisodeUnheard, writing 0 to every episode of the show.
     */
    fun setShowEpisodesUnheard(podcastId: Long): Observable<Boolean> {
        return changeShowEpisodesDismissReason(podcastId, 0)
    }

    /**
     * Updates every row of the show through EPISODES_URI, then asks PodcastModel.getListStatus for
     * the show and chooses the spread: 1 or -1 updates the sources named by the show's reference
     * rows, 0 updates rows whose episodes_ref_podcast_id is this show, and anything else emits
     * false. The rowsChanged flag from the first step is discarded by the flatMap, so the result
     * comes only from the spread step; an error in the first step ends the stream before the
     * spread.
     */
    private fun changeShowEpisodesDismissReason(podcastId: Long,
                                                dismissReason: Int): Observable<Boolean> {
        return Observable.create<Any>(
            { observer ->
                try {
                    val resetEpisodes = ContentValues()
                    resetEpisodes.put("episodes_dismiss_reason", dismissReason)
                    val rowsChanged = context.contentResolver.update(
                        DatabaseContract.EPISODES_URI, resetEpisodes, "episodes_podcast_id = ?",
                        arrayOf(podcastId.toString()))
                    observer.onNext(rowsChanged > 0)
                    observer.onCompleted()
                } catch (e: Exception) {
                    observer.onError(e)
                }
            })
            .flatMap { PodcastModel.get(context).getListStatus(podcastId) }
            .flatMap { refStatus ->
                when (refStatus) {
                    1, -1 -> updateSourceEpisodesDismissReasonByShow(podcastId, dismissReason)
                    0 -> updatePointerEpisodesDismissReasonByShow(podcastId, dismissReason)
                    else -> Observable.just(false)
                }
            }
    }

    /**
     * Gathers episodes to announce, shows one notification and emits how many episodes it named.
     * getFolders is called as soon as this method runs, because Observable.just evaluates its
     * argument, and its result is then ignored by the flatMap. Two streams are zipped:
     * getEpisodesForNotification, and the new episodes kept only where folderModel.shouldNotify
     * emits true for their podcast url; a null podcastUrl fails the whole stream.
     */
    fun startAutoNotify(since: Long): Observable<Int> {
        val folderModel = FolderModel.getInstance(context)
        return Observable.just(folderModel.getFolders(true, null, false))
            .flatMap { _ ->
                Observable.zip(getEpisodesForNotification(since),
                    getNewEpisodesSince(since)
                        .flatMapIterable { episodes -> episodes }
                        .flatMap { episode ->
                            Observable.zip(Observable.just(episode),
                                folderModel.shouldNotify(episode.podcastUrl!!))
                            { folderEpisode, inFolder -> Pair(folderEpisode, inFolder) }
                        }
                        .flatMap { pair ->
                            Observable.just(if (pair.second == true) pair.first else null)
                        }
                        .filter { episode -> episode != null }
                        .toList())
                { notificationEpisodes, folderEpisodes ->
                    val episodes = ArrayList<Episode>(notificationEpisodes)
                    // An episode that is both new and in a folder is told of once.
                    episodes.addAll(folderEpisodes.filterNotNull())
                    // distinctBy keeps the first occurrence, so an episode from
                    // getEpisodesForNotification wins over the same id from the folder list; the
                    // deduplicated list is the zip result.
                    episodes.distinctBy { it.id }
                }
            }
            .map { episodes ->
                NotificationHelper.showNewEpisodeNotification(context, episodes)
                // The count is taken after deduplication, so an episode present in both streams
                // counts once; showNewEpisodeNotification is called even when the list is empty.
                episodes.size
            }
    }

    /**
     * Emits the row at uri read with Episodes.columns, or completes without emitting when there is
     * none; errors go to onError and the cursor is closed in finally.
     */
    fun getEpisode(uri: Uri): Observable<Episode?> {
        return Observable.create<Episode?>(
            { observer ->
                val resolver = context.contentResolver
                var cursor: Cursor? = null
                try {
                    cursor = resolver.query(uri, Episodes.columns, null, null, null)
                    if (cursor != null && cursor.moveToFirst()) {
                        observer.onNext(Episode.fromCursor(cursor))
                    }
                    observer.onCompleted()
                } catch (e: Exception) {
                    observer.onError(e)
                } finally {
                    ResourceCloser.closeResource(cursor)
                }
            })
    }

    /**
     * Picks the lowest play order among the show's rows with dismiss reason 0 only, so rows set by
     * setEpisodePartiallyHeard (7) are never chosen, and emits null when none exists.
     */
    fun getNextUnheardEpisodeForShow(showId: Long): Observable<Episode?> {
        return Observable.create<Episode?>(
            { observer ->
                var cursor: Cursor? = null
                var episode: Episode? = null
                try {
                    cursor = context.contentResolver.query(
                        DatabaseContract.getEpisodesForPodcast(showId), null,
                        "episodes_dismiss_reason = ?", arrayOf(0.toString()),
                        "episodes_play_order ASC LIMIT 1")
                    if (cursor != null && cursor.moveToFirst()) {
                        episode = Episode.fromCursor(cursor)
                    }
                    observer.onNext(episode)
                    observer.onCompleted()
                } catch (e: Exception) {
                    observer.onError(e)
                } finally {
                    ResourceCloser.closeResource(cursor)
                }
            })
    }

    /**
     * Selects every row with episodes_type 1. The cursor is force-unwrapped inside the try, so a
     * null cursor becomes onError rather than an empty list.
     */
    fun getInHouseAds(): Observable<List<Episode>> {
        return Observable.create<List<Episode>>(
            { observer ->
                val episodes = ArrayList<Episode>()
                val selection = "episodes_type = ?"
                val selectionArgs = arrayOf(1.toString())
                var cursor: Cursor? = null
                try {
                    cursor = context.contentResolver.query(DatabaseContract.EPISODES_URI,
                        Episodes.columns, selection, selectionArgs, null)
                    while (cursor!!.moveToNext()) {
                        episodes.add(Episode.fromCursor(cursor))
                    }
                    observer.onNext(episodes)
                    observer.onCompleted()
                } catch (e: Exception) {
                    observer.onError(e)
                } finally {
                    ResourceCloser.closeResource(cursor)
                }
            })
    }

    /**
     * Selects downloaded rows (downloads_status 2) whose dismiss reason is 2 or 3 and that were
     * not user-requested. The selection and its arguments are built when the method is called, but
     * the query runs only on subscription, and the cursor is closed in finally.
     */
    fun getHeardDownloadedEpisodes(): Observable<List<Episode>> {
        val projection = Episodes.columns
        val selection = ("downloads_status = ? AND (episodes_dismiss_reason = ? OR "
                + "episodes_dismiss_reason = ?) AND downloads_is_user_requested = 0")
        val selectionArgs = arrayOf(2.toString(), 2.toString(), 3.toString())
        return Observable.create<List<Episode>>(
            { observer ->
                val episodes = ArrayList<Episode>()
                var cursor: Cursor? = null
                try {
                    cursor = context.contentResolver.query(DatabaseContract.EPISODES_URI, projection,
                        selection, selectionArgs, null)
                    while (cursor != null && cursor.moveToNext()) {
                        episodes.add(Episode.fromCursor(cursor))
                    }
                    Timber.d("# of heard downloaded episodes %d", episodes.size)
                    observer.onNext(episodes)
                    observer.onCompleted()
                } catch (e: Exception) {
                    observer.onError(e)
                } finally {
                    ResourceCloser.closeResource(cursor)
                }
            })

    }

    /**
     * Two queries: the newest LAST_ACTION_URI row of action type 2, then the episode whose id that
     * row carries; Episode.fromCursor receives both cursors, the action row included. Emits null
     * when there is no such action or its episode row is missing. The elapsed time is logged in
     * finally on success and error alike, and both cursors are closed there.
     */
    fun getNowPlaying(): Observable<Episode?> {
        return Observable.create<Episode?>(
            { observer ->
                val startTime = System.currentTimeMillis()
                var lastEpisode: Episode? = null
                var profileHistoryCursor: Cursor? = null
                var episodeCursor: Cursor? = null
                try {
                    val selection = Actions.typeColumn + " = ?"
                    val selectionArgs = arrayOf(2.toString())
                    val orderBy =
                        Actions.timestampColumn + " DESC LIMIT 1"
                    profileHistoryCursor = context.contentResolver.query(
                        DatabaseContract.LAST_ACTION_URI,
                        arrayOf(Actions.idColumn(), Actions.episodeIdColumn,
                            Actions.timestampColumn), selection, selectionArgs, orderBy)

                    if (profileHistoryCursor != null && profileHistoryCursor.moveToFirst()) {
                        val columnIndex = profileHistoryCursor.getColumnIndex(
                            Actions.episodeIdColumn)
                        // Read from Actions.episodeIdColumn; the next query uses it as an episode
                        // id.
                        val lastActionId = profileHistoryCursor.getLong(columnIndex)
                        episodeCursor = context.contentResolver.query(
                            DatabaseContract.getEpisodeWithId(lastActionId), null, null, null, null)
                        if (episodeCursor != null && episodeCursor.moveToFirst()) {
                            lastEpisode = Episode.fromCursor(episodeCursor, profileHistoryCursor)
                        }
                    }
                    observer.onNext(lastEpisode)
                    observer.onCompleted()
                } catch (e: Exception) {
                    observer.onError(e)
                } finally {
                    val endTime = System.currentTimeMillis()
                    Timber.d("PROFILE getNowPlaying %d", (endTime - startTime))
                    ResourceCloser.closeResources(profileHistoryCursor, episodeCursor)
                }
            })
    }

    /**
     * Loader form of the first query in getNowPlaying, so the selection, arguments and order here
     * must be kept in step with that method. It yields only the action row; getEpisodeLoader can
     * load the episode for the id it carries.
     */
    fun getNowPlayingLoader(): Loader<Cursor> {
        val selection = Actions.typeColumn + " = ?"
        val selectionArgs = arrayOf(2.toString())

        val orderBy = Actions.timestampColumn + " DESC LIMIT 1"
        return CursorLoader(context, DatabaseContract.LAST_ACTION_URI, arrayOf(
            Actions.idColumn(), Actions.episodeIdColumn,
            Actions.timestampColumn), selection, selectionArgs, orderBy)
    }

    /**
     * CursorLoader for one episode row read with Episodes.columns; a missing id gives an empty
     * cursor rather than an error.
     */
    fun getEpisodeLoader(episodeId: Long): Loader<Cursor> {
        return CursorLoader(context, DatabaseContract.getEpisodeWithId(episodeId),
            Episodes.columns, null, null, null)
    }

    /**
     * Passes podcastId as the only selection argument with a null selection, so the where clause
     * for SEASON_FIRST_EPISODES_URI is not supplied here. Errors are logged to the app and
     * forwarded to onError; ShowSeasonsLoader turns such an error into a null result.
     */
    fun getFirstEpisodeForSeasons(podcastId: Long): Observable<ArrayList<Episode>> {
        return Observable.create<ArrayList<Episode>>(
            { observer ->
                val episodes = ArrayList<Episode>()
                var cursor: Cursor? = null
                try {
                    cursor = context.contentResolver.query(DatabaseContract.SEASON_FIRST_EPISODES_URI,
                        null, null, arrayOf(podcastId.toString()), null)
                    while (cursor != null && cursor.moveToNext()) {
                        episodes.add(Episode.fromCursor(cursor))
                    }
                    observer.onNext(episodes)
                    observer.onCompleted()
                } catch (e: Exception) {
                    logExceptionToApp(e)
                    observer.onError(e)
                } finally {
                    ResourceCloser.closeResource(cursor)
                }
            })
    }

    /**
     * Emits the episodes_ref_status of one row, or nothing when the row is absent;
     * changeEpisodeDismissReason maps that empty case to -1.
     */
    private fun getRefStatus(episodeId: Long): Observable<Int> {
        return Observable.create<Int>(
            { subscriber ->
                var cursor: Cursor? = null
                try {
                    cursor = context.contentResolver.query(DatabaseContract.getEpisodeWithId(episodeId),
                        arrayOf("episodes_ref_status"), null, null, null)
                    if (cursor != null && cursor.moveToFirst()) {
                        subscriber.onNext(cursor.getIntColumn("episodes_ref_status"))
                    }
                    subscriber.onCompleted()
                } catch (e: Exception) {
                    Timber.e(e, "Error in getRefStatus")
                    subscriber.onError(e)
                } finally {
                    ResourceCloser.closeResource(cursor)
                }
            })
    }

    /**
     * Reads the ref feed url and ref guid of a pointer row, the source it names. A missing row is
     * reported as an IllegalStateException through onError.
     */
    private fun getPointerReference(episodeId: Long): Observable<EpisodeReferenceMetadata> {
        return Observable.create<EpisodeReferenceMetadata>(
            { subscriber ->
                var cursor: Cursor? = null
                try {
                    cursor = context.contentResolver.query(DatabaseContract.getEpisodeWithId(episodeId),
                        arrayOf("episodes_ref_guid", "episodes_ref_feed_url"), null, null, null)
                    if (cursor != null && cursor.moveToFirst()) {
                        subscriber.onNext(EpisodeReferenceMetadata(
                            cursor.getStringColumn("episodes_ref_feed_url"),
                            cursor.getStringColumn("episodes_ref_guid")))
                    } else {
                        subscriber.onError(
                            IllegalStateException("Unable to find reference for episode " + episodeId))
                    }
                    subscriber.onCompleted()
                } catch (e: Exception) {
                    Timber.e(e, "Error in getRefStatus")
                    subscriber.onError(e)
                } finally {
                    ResourceCloser.closeResource(cursor)
                }
            })
    }

    /**
     * Builds a reference for the episode itself from its own podcasts_url and guid, the pair that
     * pointer rows store in their ref columns. A missing row emits null.
     */
    private fun getSourceReference(episodeId: Long): Observable<EpisodeReferenceMetadata> {
        return Observable.create<EpisodeReferenceMetadata>(
            { subscriber ->
                var episodeReferenceMetadata: EpisodeReferenceMetadata? = null
                var cursor: Cursor? = null
                try {
                    cursor = context.contentResolver.query(
                        DatabaseContract.getEpisodeWithId(episodeId), arrayOf("episodes_guid",
                        "podcasts_url"), null, null, null)
                    if (cursor != null && cursor.moveToFirst()) {
                        episodeReferenceMetadata = EpisodeReferenceMetadata(
                            cursor.getStringColumn("podcasts_url"),
                            cursor.getStringColumn("episodes_guid"))
                        subscriber.onNext(episodeReferenceMetadata)
                    } else {
                        subscriber.onNext(null)
                    }
                    subscriber.onCompleted()
                } catch (e: Exception) {
                    Timber.e(e, "Error in getRefStatus")
                    subscriber.onError(e)
                } finally {
                    ResourceCloser.closeResource(cursor)
                }
            })
    }

    /**
     * Emits episodes_duration, not the episodes_computed_duration that updateDuration writes;
     * completes without emitting when the row is absent.
     */
    fun getEpisodeDuration(episodeId: Long): Observable<Long> {
        return Observable.create<Long>(
            { subscriber ->
                var cursor: Cursor? = null
                try {
                    cursor = context.contentResolver.query(DatabaseContract.getEpisodeWithId(episodeId),
                        arrayOf("episodes_duration"), null, null, null)
                    if (cursor != null && cursor.moveToFirst()) {
                        subscriber.onNext(cursor.getLongColumn("episodes_duration"))
                    }
                    subscriber.onCompleted()
                } catch (e: Exception) {
                    subscriber.onError(e)
                } finally {
                    ResourceCloser.closeResource(cursor)
                }
            })
    }

    /**
     * Cursor of every row the show URI returns, in play order with no selection; the caller closes
     * it.
     */
    fun getAllEpisodesForShow(podcastId: Long?): Observable<Cursor> {
        return getAllEpisodesForShow(podcastId, null, null)
    }

    /**
     * Shared by getAllEpisodesForShow and getUnheardEpisodesForShow; a null podcastId fails inside
     * the try and arrives as onError. The emitted cursor is not closed here, so
     * updateSourceEpisodesDismissReasonByShow and other subscribers must close it.
     */
    private fun getAllEpisodesForShow(podcastId: Long?, selection: String?,
                                      selectionArgs: Array<String>?): Observable<Cursor> {
        return Observable.create<Cursor>(
            { observer ->
                try {
                    observer.onNext(context.contentResolver.query(
                        DatabaseContract.getEpisodesForPodcast(podcastId!!), Episodes.columns,
                        selection, selectionArgs, "episodes_play_order ASC"))
                    observer.onCompleted()
                } catch (e: Exception) {
                    observer.onError(e)
                }
            })
    }

    /**
     * Admits dismiss reasons 0, 7 and 6, one more value than getUnheardEpisodeCount counts.
     */
    fun getUnheardEpisodesForShow(podcastId: Long?): Observable<Cursor> {
        return getAllEpisodesForShow(podcastId,
            "episodes_dismiss_reason = ? OR episodes_dismiss_reason = ? OR episodes_dismiss_reason = ? ",
            arrayOf(0.toString(), 7.toString(), 6.toString()))
    }

    /**
     * Each step passes a found episode straight through and tries the next lookup only on null.
     * This needs every lookup to emit null rather than complete empty, which getEpisodeByGuid,
     * getEpisodeByGuidHash and getEpisodeByShortGuidHash all do when nothing matches.
     */
    fun getEpisodeByAmbiguousGuid(ambiguousGuid: String): Observable<Episode?> {
        // try the plain guid first, then the full hash, then the short hash
        return getEpisodeByGuid(ambiguousGuid)
            .flatMap { episode ->
                if (episode == null) getEpisodeByGuidHash(ambiguousGuid)
                else Observable.just<Episode?>(episode)
            }
            .flatMap { episode ->
                if (episode == null) getEpisodeByShortGuidHash(ambiguousGuid)
                else Observable.just<Episode?>(episode)
            }
    }

    /**
     * Removes every "s1!" before matching the plain guid in EPISODES_URI; a null guid skips the
     * query and emits null, as does no match. There is no catch, only a finally that closes the
     * cursor.
     */
    fun getEpisodeByGuid(episodeGuid: String?): Observable<Episode?> {
        return Observable.create<Episode?>(
            { observer ->
                var episode: Episode? = null
                var cursor: Cursor? = null
                try {
                    if (episodeGuid != null) {
                        val guid = if (episodeGuid.contains("s1!")) episodeGuid.replace("s1!",
                            "") else episodeGuid
                        cursor = context.contentResolver.query(DatabaseContract.EPISODES_URI, null,
                            "episodes_guid = ?", arrayOf(guid), null)
                        if (cursor != null && cursor.moveToFirst()) {
                            episode = Episode.fromCursor(cursor)
                        }
                    }
                    observer.onNext(episode)
                    observer.onCompleted()
                } finally {
                    ResourceCloser.closeResource(cursor)
                }
            })
    }

    /**
     * zip needs one emission from each of the four sources; getNowPlaying emits null rather than
     * nothing when there is no action, which the null check below handles. The merged list goes
     * recommendations, new episodes, now playing, then queue, and distinctBy keeps the first copy
     * of each id, so earlier groups win. queueService.episodeIds is read when the podcast count
     * arrives.
     */
    fun getEpisodesForNotification(since: Long): Observable<List<Episode>> {
        val queueService = QueueManager.getInstance(context)
        return PodcastModel.get(context).getFollowedFeedsCount(false)
            .flatMap { podcastCount ->
                // a quarter of the podcast count, capped at 15
                val limit = Math.min(Math.ceil(0.25 * podcastCount!!).toInt(), 15)
                Observable.zip(RecommendationModel.get(context).getRecommendations(limit),
                    getNewEpisodesSince(since), getNowPlaying(), getEpisodesFromIds(queueService.episodeIds))
                { recommended, newEpisodes, nowPlaying, queue ->
                    val episodes = ArrayList<Episode>()
                    episodes.addAll(recommended)
                    episodes.addAll(newEpisodes)
                    if (nowPlaying != null) {
                        episodes.add(nowPlaying)
                    }
                    episodes.addAll(queue)
                    episodes.distinctBy { it.id }
                }
            }
    }

    /**
     * Collects new episodes to download: inserted after since, podcasts_priority of at least 2,
     * dismiss reason 0, and no download row or downloads_status 0. Shows whose podcasts_play_order
     * is default_order, strict or prefer-latest contribute every match, newest first. The second
     * query's episodes are appended after them, and the combined list is emitted once.
     */
    fun getEpisodesToDownload(since: Long): Observable<List<Episode>> {
        return Observable.create<List<Episode>>(
            { observer ->
                val episodes = ArrayList<Episode>()
                var cursor: Cursor? = null
                try {
                    cursor = context.contentResolver.query(DatabaseContract.EPISODES_URI, null,
                        "episodes_inserted_at > ? AND podcasts_priority >= ? AND episodes_dismiss_reason = ? AND (downloads_status IS NULL OR downloads_status = ? ) AND podcasts_play_order IN (?, ?, ?)",
                        arrayOf(since.toString(), 2.toString(), 0.toString(), 0.toString(),
                            "default_order", "strict", "prefer-latest"),
                        "episodes_published_at DESC, episodes_inserted_at DESC")
                    while (cursor != null && cursor.moveToNext()) {
                        episodes.add(Episode.fromCursor(cursor))
                    }
                    // The first cursor is closed before the variable is reused, because finally
                    // only closes the cursor held last.
                    ResourceCloser.closeResource(cursor)

                    // oldest-first podcasts contribute only their first new episode
                    val podcastIds = HashSet<Long>()
                    // Sorting by publish date ascending makes the first row seen for each podcast
                    // its earliest new episode, which the set below keeps.
                    cursor = context.contentResolver.query(DatabaseContract.EPISODES_URI, null,
                        "episodes_inserted_at > ? AND podcasts_priority >= ? AND episodes_dismiss_reason = ? AND (downloads_status IS NULL OR downloads_status = ? ) AND podcasts_play_order IN (?, ?) ",
                        arrayOf(since.toString(), 2.toString(), 0.toString(), 0.toString(),
                            "strict-reverse", "prefer-oldest"),
                        "episodes_published_at ASC, episodes_inserted_at DESC")
                    while (cursor != null && cursor.moveToNext()) {
                        val podcastId = cursor.getLongColumn("episodes_podcast_id")
                        // podcastIds is local to this call, so the once-per-podcast rule applies
                        // only within the second query.
                        if (!podcastIds.contains(podcastId)) {
                            podcastIds.add(podcastId)
                            episodes.add(Episode.fromCursor(cursor))
                        }
                    }
                    observer.onNext(episodes)
                    observer.onCompleted()
                } catch (e: Exception) {
                    observer.onError(e)
                } finally {
                    ResourceCloser.closeResource(cursor)
                }
            })
    }

    /**
     * Emits episodes from NEW_EPISODES_URI inserted after since, with podcasts_priority at least
     * 2, episodes_removed_from_feed 0 and dismiss reason 0, newest first. startAutoNotify calls it
     * directly and through getEpisodesForNotification, so the query runs twice for one
     * notification pass.
     */
    fun getNewEpisodesSince(since: Long): Observable<List<Episode>> {
        return Observable.create<List<Episode>>(
            { observer ->
                val episodes = ArrayList<Episode>()
                var cursor: Cursor? = null
                try {
                    cursor = context.contentResolver.query(DatabaseContract.NEW_EPISODES_URI, null,
                        "episodes_inserted_at > ? AND podcasts_priority >= ? AND episodes_removed_from_feed = ? AND episodes_dismiss_reason = ?",
                        arrayOf(since.toString(), 2.toString(), "0", 0.toString()),
                        "episodes_published_at DESC, episodes_inserted_at DESC")
                    while (cursor != null && cursor.moveToNext()) {
                        episodes.add(Episode.fromCursor(cursor))
                    }
                    observer.onNext(episodes)
                    observer.onCompleted()
                } catch (e: Exception) {
                    observer.onError(e)
                } finally {
                    ResourceCloser.closeResource(cursor)
                }
            })
    }

    /**
     * Matches guid and podcast id together; a null srcGuid throws inside the try and arrives as
     * onError, and no match emits null.
     */
    fun getSourceEpisode(srcGuid: String?, podcastId: Long): Observable<Episode?> {
        return Observable.create<Episode?>(
            { observer ->
                var episode: Episode? = null
                var cursor: Cursor? = null
                try {
                    cursor = context.contentResolver.query(DatabaseContract.EPISODES_URI,
                        Episodes.columns, "episodes_guid = ? AND episodes_podcast_id = ?",
                        arrayOf(srcGuid!!, podcastId.toString()), null)
                    if (cursor != null && cursor.moveToFirst()) {
                        episode = Episode.fromCursor(cursor)
                    }
                    observer.onNext(episode)
                    observer.onCompleted()
                } catch (e: Exception) {
                    observer.onError(e)
                } finally {
                    ResourceCloser.closeResource(cursor)
                }
            })
    }

    /**
     * For a pointer row: reads the source it names, then updateReference writes the reason to that
     * source and to every pointer with the same ref podcast id and ref guid.
     */
    private fun updateSourceEpisodeDismissReason(episodeId: Long,
                                                 dismissReason: Int): Observable<Boolean> {
        return getPointerReference(episodeId)
            .flatMap { reference -> updateReference(reference, dismissReason) }
    }

    /**
     * For a source row: writes the reason to every row whose ref feed url and ref guid equal this
     * episode's podcasts_url and guid, emitting true if any changed. The update itself has no
     * catch.
     */
    private fun updatePointerEpisodesDismissReason(episodeId: Long,
                                                   dismissReason: Int): Observable<Boolean> {
        return getSourceReference(episodeId)
            .flatMap { reference ->
                Observable.create<Boolean>(
                    { observer ->
                        val values = ContentValues()
                        values.put("episodes_dismiss_reason", dismissReason)
                        val contentResolver = context.contentResolver
                        observer.onNext(contentResolver.update(DatabaseContract.EPISODES_URI, values,
                            "episodes_ref_feed_url = ? AND episodes_ref_guid = ?",
                            arrayOf(reference.getUrl()!!, reference.getGuid()!!)) > 0)
                        observer.onCompleted()
                    })
            }
    }

    /**
     * Writes the reason to every pointer row whose episodes_ref_podcast_id is this show, emitting
     * true if any changed.
     */
    private fun updatePointerEpisodesDismissReasonByShow(podcastId: Long,
                                                         dismissReason: Int): Observable<Boolean> {
        return Observable.create<Boolean>(
            { observer ->
                val values = ContentValues()
                values.put("episodes_dismiss_reason", dismissReason)
                observer.onNext(context.contentResolver.update(DatabaseContract.EPISODES_URI, values,
                    "episodes_ref_podcast_id = ?", arrayOf(podcastId.toString())) > 0)
                observer.onCompleted()
            })
    }

    /**
     * Walks the show's cursor and, for each row whose ref status is 0 or 1, blocks on
     * updateReference for the source it names, one update per row; other rows are skipped. This
     * observable closes the cursor it received, and it emits true whatever the updates changed.
     */
    private fun updateSourceEpisodesDismissReasonByShow(podcastId: Long,
                                                        dismissReason: Int): Observable<Boolean> {
        return getAllEpisodesForShow(podcastId)
            .flatMap { cursor ->
                Observable.create<Boolean>(
                    { observer ->
                        while (cursor != null && cursor.moveToNext()) {
                            // As in changeEpisodeDismissReason, only ref status 0 and 1 are
                            // treated as reference rows.
                            val refStatus = cursor.getIntColumn("episodes_ref_status")
                            if (refStatus != 0 && refStatus != 1) {
                                continue
                            }
                            val feedUrl = cursor.getStringColumn("episodes_ref_feed_url")
                            val guid = cursor.getStringColumn("episodes_ref_guid")
                            updateReference(EpisodeReferenceMetadata(feedUrl, guid), dismissReason)
                                .toBlocking().last()
                        }
                        ResourceCloser.closeResource(cursor)
                        observer.onNext(true)
                        observer.onCompleted()
                    })
            }
    }

    /**
     * getPodcastId maps the reference's feed url to a local podcast id; one update then covers the
     * source row (that podcast id and guid) and every pointer row (the same ref podcast id and ref
     * guid). A null or blank guid skips the update and emits false.
     */
    private fun updateReference(reference: EpisodeReferenceMetadata,
                                dismissReason: Int): Observable<Boolean> {
        return PodcastModel.get(context).getPodcastId(reference.getUrl())
            .flatMap { podcastId ->
                Observable.create<Boolean>(
                    { observer ->
                        val values = ContentValues()
                        values.put("episodes_dismiss_reason", dismissReason)
                        val guid = reference.getGuid()
                        val rowsChanged = if (guid.isNullOrBlank()) 0 else
                            context.contentResolver.update(DatabaseContract.EPISODES_URI, values,
                                "(episodes_podcast_id = ? AND episodes_guid = ?)  OR (episodes_ref_podcast_id = ? AND episodes_ref_guid = ?)",
                                arrayOf(podcastId.toString(), reference.getGuid(),
                                    podcastId.toString(), reference.getGuid()))
                        observer.onNext(rowsChanged > 0)
                        observer.onCompleted()
                    })
            }
    }

    /**
     * Writes episodes_computed_duration, leaving episodes_duration as it is; emits true when a row
     * changed.
     */
    fun updateDuration(episodeId: Long, duration: Long): Observable<Boolean> {
        return Observable.create<Boolean>(
            { observer ->
                val values = ContentValues()
                values.put("episodes_computed_duration", duration)
                observer.onNext(context.contentResolver.update(
                    DatabaseContract.getEpisodeWithId(episodeId), values, null, null) > 0)
                observer.onCompleted()
            })
    }

    /**
     * Emits finalUrl whether or not the update matched a row; the row count is not checked.
     */
    fun updateFinalUrl(episodeId: Long, finalUrl: String): Observable<String> {
        return Observable.create<String>(
            { observer ->
                val values = ContentValues()
                values.put("episodes_final_url", finalUrl)
                context.contentResolver.update(DatabaseContract.getEpisodeWithId(episodeId), values,
                    null, null)
                observer.onNext(finalUrl)
                observer.onCompleted()
            })
    }

    /**
     * Fills every pointer row whose ref guid equals episode.guid and whose ref feed url equals
     * feedUrl, whatever its current ref status, and sets status 1. A podcastId below 0 leaves
     * episodes_ref_podcast_id unchanged. Returns the number of rows updated.
     */
    fun resolveReference(feedUrl: String, episode: Episode, podcastId: Long): Int {
        val values = ContentValues()
        values.put("episodes_title", episode.title)
        values.put("episodes_description", episode.description)
        values.put("episodes_url", episode.url)
        values.put("episodes_ref_image_url", episode.imageUrl)
        values.put("episodes_ref_podcast_title", episode.podcastTitle)
        if (podcastId > -1) {
            values.put("episodes_ref_podcast_id", podcastId)
        }
        values.put("episodes_ref_status", 1)
        values.put("episodes_duration", episode.duration)
        return context.contentResolver.update(DatabaseContract.EPISODES_URI, values,
            "episodes_ref_guid = ? AND episodes_ref_feed_url = ?", arrayOf(episode.guid, feedUrl))
    }

    /**
     * Applies the same fill for each parsed source episode, taking image and title from the
     * podcast metadata, resetting episodes_src_dismiss_reason to 0 and copying the publish date.
     * Returns the total rows updated across all source episodes. A null url or guid throws partway
     * with no catch here, and the updates already made stay in place.
     */
    fun resolveReferences(feedUrl: String, sourceEpisodes: List<EpisodeMetadata>,
                          metadata: PodcastMetadata, podcastId: Long): Int {
        var referencesResolved = 0
        for (i in 0 until sourceEpisodes.size) {
            val sourceEpisode = sourceEpisodes[i]
            val values = ContentValues()
            values.put("episodes_title", sourceEpisode.title)
            values.put("episodes_description", sourceEpisode.description)
            values.put("episodes_url", sourceEpisode.url!!.toString())
            values.put("episodes_ref_image_url", metadata.imageUrl)
            values.put("episodes_ref_podcast_title", metadata.title)
            values.put("episodes_src_dismiss_reason", 0)
            values.put("episodes_published_at", sourceEpisode.publishedAt)
            if (podcastId > -1) {
                values.put("episodes_ref_podcast_id", podcastId)
            }
            values.put("episodes_ref_status", 1)
            values.put("episodes_duration", sourceEpisode.duration)
            val contentResolver = context.contentResolver
            referencesResolved += contentResolver.update(DatabaseContract.EPISODES_URI, values,
                "episodes_ref_guid = ? AND episodes_ref_feed_url = ?",
                arrayOf(sourceEpisode.guid!!, feedUrl))
        }
        Timber.d("Number of references resolved %d", referencesResolved)
        return referencesResolved
    }

    /**
     * Resolves only pointer rows still at ref status 0, so a pointer resolved earlier is left
     * alone; it also copies the source's own dismiss reason into episodes_src_dismiss_reason. The
     * row count is only logged, not returned.
     */
    fun resolveReference(pointerEpisode: EpisodeReferenceMetadata, sourceEpisode: Episode,
                         podcastId: Long) {
        val values = ContentValues()
        values.put("episodes_title", sourceEpisode.title)
        values.put("episodes_description", sourceEpisode.description)
        values.put("episodes_url", sourceEpisode.url)
        values.put("episodes_ref_image_url", sourceEpisode.imageUrl)
        values.put("episodes_ref_podcast_title", sourceEpisode.podcastTitle)
        values.put("episodes_src_dismiss_reason", sourceEpisode.dismissReason)
        values.put("episodes_published_at", sourceEpisode.publishedAt)
        if (podcastId > -1) {
            values.put("episodes_ref_podcast_id", podcastId)
        }
        values.put("episodes_ref_status", 1)
        values.put("episodes_duration", sourceEpisode.duration)
        val contentResolver = context.contentResolver
        val recordsUpdated = contentResolver.update(DatabaseContract.EPISODES_URI, values,
            "episodes_ref_guid = ? AND episodes_ref_feed_url = ? AND episodes_ref_status = ?",
            arrayOf(pointerEpisode.getGuid()!!, pointerEpisode.getUrl()!!, 0.toString()))
        Timber.d("Records updated: %d", recordsUpdated)
    }

    /**
     * Each value set carries the row id and dismiss reason on top of
     * EpisodeMetadata.toContentValues, and all go in one bulkInsert to EPISODES_BULK_UPDATE_URI;
     * the return is the count that provider call gives. An empty list sends an empty array.
     */
    fun bulkUpdateEpisodes(episodes: List<EpisodeMetadata>): Int {
        val contentValues = arrayOfNulls<ContentValues>(episodes.size)
        for (i in 0 until episodes.size) {
            val values = EpisodeMetadata.toContentValues(episodes[i])
            values.put("episodes_dismiss_reason", episodes[i].dismissReason)
            values.put("episodes__id", episodes[i].id)
            contentValues[i] = values
        }
        return context.contentResolver.bulkInsert(DatabaseContract.EPISODES_BULK_UPDATE_URI,
            contentValues)
    }

    /**
     * Sets episodes_sweep to 1 or 0 on the show's rows through the sweep URI; deleteSweptEpisodes
     * later removes the rows still at 1. A negative podcastId does nothing and returns false, as
     * does an update that changed no row.
     */
    fun setEpisodeSweep(podcastId: Long, doSweep: Boolean): Boolean {
        var updated = false
        if (podcastId > -1) {
            val values = ContentValues()
            values.put("episodes_sweep", if (doSweep) 1 else 0)
            if (context.contentResolver.update(DatabaseContract.getEpisodesForPodcastSweep(podcastId),
                    values, null, null) > 0) {
                updated = true
            }
        }
        return updated
    }

    /**
     * Deletes the show's rows whose episodes_sweep is still 1, so only rows marked by
     * setEpisodeSweep(podcastId, true) and not cleared since are removed. A negative podcastId
     * returns false without touching the provider.
     */
    fun deleteSweptEpisodes(podcastId: Long): Boolean {
        var deleted = false
        if (podcastId > -1) {
            val rowsDeleted = context.contentResolver.delete(
                DatabaseContract.getEpisodesForPodcastSweep(podcastId), "episodes_sweep = ?",
                arrayOf("1"))
            Timber.d("Swept episodes deleted %d for podcast %d", rowsDeleted, podcastId)
            if (rowsDeleted > 0) {
                deleted = true
            }
        }
        return deleted
    }

    /**
     * When setDismissReason is false the dismiss reason column is left out of the values. Each row
     * gets the podcast id from its own metadata, and the return value is the bulkInsert count.
     */
    fun bulkInsertEpisodes(episodes: List<EpisodeMetadata>, setDismissReason: Boolean): Int {
        val contentValues = arrayOfNulls<ContentValues>(episodes.size)
        for (i in 0 until episodes.size) {
            val values = EpisodeMetadata.toContentValues(episodes[i])
            if (setDismissReason) {
                values.put("episodes_dismiss_reason", episodes[i].dismissReason)
            }
            values.put("episodes_podcast_id", episodes[i].podcastId)
            contentValues[i] = values
        }
        return context.contentResolver.bulkInsert(DatabaseContract.EPISODES_URI, contentValues)
    }

    /**
     * Loads getAllDownloadEpisodes on a background thread and keeps the last result, so a restart
     * delivers it again without a new query.
     */
    class DownloadsLoader(context: Context, private val sortOrder: Int) :
        AsyncTaskLoader<ArrayList<Episode>>(context) {
        /**
         * Last loaded list; null means the next start must load.
         */
        private var episodes: ArrayList<Episode>? = null

        /**
         * Drops data after reset, caches it otherwise, and passes it on only while started, so a
         * result that finishes after a stop waits in the cache.
         */
        override fun deliverResult(data: ArrayList<Episode>?) {
            if (isReset) {
                return
            }
            episodes = data
            if (isStarted) {
                super.deliverResult(data)
            }
        }

        /**
         * Clears the cache so the next start queries again.
         */
        override fun onReset() {
            onStopLoading()
            if (episodes != null) {
                episodes = null
            }
        }

        /**
         * Delivers the cached list at once when there is one; otherwise forceLoad starts
         * loadInBackground.
         */
        override fun onStartLoading() {
            if (episodes != null) {
                deliverResult(episodes!!)
            } else {
                forceLoad()
            }
        }

        /**
         * Runs the query on the loader thread; the list is stored here and again in deliverResult.
         */
        override fun loadInBackground(): ArrayList<Episode>? {
            episodes = ArrayList()
            episodes = EpisodeModel.get(context).getAllDownloadEpisodes(sortOrder)
            return episodes
        }
    }

    /**
     * Same caching loader pattern as DownloadsLoader, for the first episode of each season of one
     * show.
     */
    class ShowSeasonsLoader(context: Context, private val podcastId: Long?) :
        AsyncTaskLoader<ArrayList<Episode>>(context) {
        /**
         * Last loaded list; null, including after a failed load, means the next start loads again.
         */
        private var episodes: ArrayList<Episode>? = null

        /**
         * Same rules as DownloadsLoader.deliverResult: nothing after reset, delivery only while
         * started.
         */
        override fun deliverResult(data: ArrayList<Episode>?) {
            if (isReset) {
                return
            }
            episodes = data
            if (isStarted) {
                super.deliverResult(data)
            }
        }

        override fun onReset() {
            onStopLoading()
            if (episodes != null) {
                episodes = null
            }
        }

        override fun onStartLoading() {
            if (episodes != null) {
                deliverResult(episodes!!)
            } else {
                forceLoad()
            }
        }

        /**
         * Blocks the loader thread until the first emission. A null podcastId throws here; a
         * failed query gives null.
         */
        override fun loadInBackground(): ArrayList<Episode>? {
            return EpisodeModel.get(context).getFirstEpisodeForSeasons(podcastId!!)
                .onErrorReturn { null }
                .toBlocking().first()
        }
    }
}
