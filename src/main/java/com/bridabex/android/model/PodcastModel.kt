/*
 * Reads and writes podcast rows through the app's content provider. Most queries are wrapped in
 * RxJava 1 Observables whose create blocks run on whichever thread subscribes. Methods that emit a
 * List or a Podcast build it with Podcast.fromCursor and close their own cursor. Methods that emit
 * a raw Cursor pass ownership to the subscriber, who must close it. Follow state lives in
 * podcasts_priority: a value of 1 or more counts as followed, and following through this class
 * writes 2. Follow and priority changes record a feed transaction in UserScoreModel, blocking on
 * it, and ask AnalyticsHelper to resend user properties; two AsyncTaskLoader subclasses and two
 * CursorLoader factories expose the same queries to the loader framework.
 */
package com.bridabex.android.model

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.net.Uri
import androidx.loader.content.AsyncTaskLoader
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.bridabex.android.BridaBexApp
import com.bridabex.android.analytics.AnalyticsHelper
import com.bridabex.android.database.DatabaseContract as PodcastsContract
import com.bridabex.android.database.PodcastsTable
import com.bridabex.android.helper.QueryHelper
import com.bridabex.android.helper.ResourceCloser
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.sync.parser.metadata.PodcastMetadata
import com.bridabex.android.util.getIntColumn
import com.bridabex.android.util.getStringColumn
import rx.Observable
import com.bridabex.android.model.UserScoreModel
import timber.log.Timber

/**
 * Instances come only from the companion factories, which pass the application context, so a model
 * never keeps an Activity or other short-lived context.
 */
class PodcastModel private constructor(private val context: Context) {

    /**
     * Emits the first row whose podcasts__id matches, or null when no row does. The cursor is
     * closed in finally on both the success path and the error path.
     */
    fun getPodcast(podcastId: Long): Observable<Podcast?> =
        Observable.create { subscriber ->
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(
                    PodcastsContract.PODCASTS,
                    PodcastsTable.columns,
                    "podcasts__id = ?",
                    arrayOf(podcastId.toString()),
                    null
                )
                val podcast = if (cursor != null && cursor.moveToFirst()) {
                    Podcast.fromCursor(cursor)
                } else {
                    null
                }
                subscriber.onNext(podcast)
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                ResourceCloser.closeResource(cursor)
            }
        }

    /**
     * Emits the matching podcasts as a list, and a null or empty id list emits an empty list
     * without querying. The column is chosen by testing only the first entry, so every entry is
     * matched against that one column. For example, with ["a-slug", "123"], if isProgramId rejects
     * "a-slug", both values are looked up in podcasts_slug.
     */
    fun getPodcastsByProgramId(programIds: List<String>?): Observable<List<Podcast>> {
        return Observable.create { subscriber ->
            val podcasts = ArrayList<Podcast>()
            if (programIds != null && programIds.isNotEmpty()) {
                val column = if (Podcast.isProgramId(programIds[0]))
                    "podcasts_program_id"
                else
                    "podcasts_slug"
                // QueryHelper builds the WHERE text, its bound arguments and a caseClause, and the
                // caseClause is passed in the sort-order slot of query.
                val clause = QueryHelper.generateStringClauses(programIds, column)
                var cursor: Cursor? = null
                try {
                    cursor = context.contentResolver.query(
                        PodcastsContract.PODCASTS,
                        PodcastsTable.columns,
                        clause.whereClause,
                        clause.selectionArgs,
                        clause.caseClause
                    )
                    while (cursor != null && cursor.moveToNext()) {
                        podcasts.add(Podcast.fromCursor(cursor))
                    }
                    subscriber.onNext(podcasts)
                    subscriber.onCompleted()
                } catch (e: Exception) {
                    subscriber.onError(e)
                } finally {
                    ResourceCloser.closeResource(cursor)
                }
            } else {
                subscriber.onNext(podcasts)
                subscriber.onCompleted()
            }
        }
    }

    /**
     * Cursor variant of getPodcastsByProgramId, with the same first-entry column choice. It emits
     * null for a null or empty list and otherwise an open cursor that the subscriber must close.
     * There is no finally block, because closing here would invalidate the cursor that was
     * emitted.
     */
    fun getPodcastsByProgramIds(programIds: List<String>?): Observable<Cursor?> {
        return Observable.create { subscriber ->
            var cursor: Cursor? = null
            try {
                if (programIds != null && programIds.isNotEmpty()) {
                    val column = if (Podcast.isProgramId(programIds[0]))
                        "podcasts_program_id"
                    else
                        "podcasts_slug"
                    val clause = QueryHelper.generateStringClauses(programIds, column)
                    cursor = context.contentResolver.query(
                        PodcastsContract.PODCASTS,
                        PodcastsTable.columns,
                        clause.whereClause,
                        clause.selectionArgs,
                        clause.caseClause
                    )
                }
                subscriber.onNext(cursor)
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }

    /**
     * Emits podcasts for the given row ids, using the same clause helper. An empty list completes
     * with an empty list and runs no query. When excludeBlacklisted is true the SHOWS URI is
     * queried instead of PODCASTS, so which rows drop out is decided by how the provider serves
     * that URI.
     */
    fun getPodcastsById(ids: List<Long>, excludeBlacklisted: Boolean): Observable<List<Podcast>> {
        return Observable.create<List<Podcast>> { subscriber ->
            var cursor: Cursor? = null
            val podcasts = ArrayList<Podcast>(ids.size)
            if (ids.isEmpty()) {
                subscriber.onNext(podcasts)
                subscriber.onCompleted()
            } else {
                val clause = QueryHelper.generateClauses(ids, "podcasts__id")
                try {
                    val query = if (excludeBlacklisted) PodcastsContract.SHOWS else PodcastsContract.PODCASTS
                    cursor = context.contentResolver.query(
                        query,
                        PodcastsTable.columns,
                        clause.whereClause,
                        clause.selectionArgs,
                        clause.caseClause
                    )
                    while (cursor != null && cursor.moveToNext()) {
                        podcasts.add(Podcast.fromCursor(cursor))
                    }
                    subscriber.onNext(podcasts)
                    subscriber.onCompleted()
                } catch (e: Exception) {
                    subscriber.onError(e)
                } finally {
                    ResourceCloser.closeResource(cursor)
                }
            }
        }
    }

    /**
     * Cursor form of getPodcastsById: it emits null when ids is empty, otherwise an open cursor
     * that the subscriber owns and must close.
     */
    fun getPodcastsByIds(ids: List<Long>, excludeBlacklisted: Boolean): Observable<Cursor?> {
        return Observable.create { subscriber ->
            var cursor: Cursor? = null
            try {
                if (ids.isNotEmpty()) {
                    val query = if (excludeBlacklisted) PodcastsContract.SHOWS else PodcastsContract.PODCASTS
                    val clause = QueryHelper.generateClauses(ids, "podcasts__id")
                    cursor = context.contentResolver.query(
                        query,
                        PodcastsTable.columns,
                        clause.whereClause,
                        clause.selectionArgs,
                        clause.caseClause
                    )
                }
                subscriber.onNext(cursor)
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }

    /**
     * Emits a cursor over rows whose podcasts_url is one of feedUrls, or null for an empty list.
     * excludeStubs only switches the URI to SHOWS; unlike getPodcastByUrl, it adds no title or
     * priority conditions to the selection.
     */
    fun getPodcastsByUrls(feedUrls: List<String>, excludeStubs: Boolean = false): Observable<Cursor?> {
        return Observable.create { subscriber ->
            var cursor: Cursor? = null
            try {
                if (feedUrls.isNotEmpty()) {
                    val query = if (excludeStubs) PodcastsContract.SHOWS else PodcastsContract.PODCASTS
                    val clause = QueryHelper.generateStringClauses(feedUrls, "podcasts_url")
                    cursor = context.contentResolver.query(
                        query,
                        PodcastsTable.columns,
                        clause.whereClause,
                        clause.selectionArgs,
                        clause.caseClause
                    )
                }
                subscriber.onNext(cursor)
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }

    /**
     * Blocking and unscheduled. Rows are keyed by feed URL, so a duplicate URL keeps the last row
     * read.
     */
    fun getPodcastMap(): Map<String, Podcast> {
        val podcasts = HashMap<String, Podcast>()
        var cursor: Cursor? = null
        try {
            // A null projection and a null selection return every column of every row, and
            // Podcast.fromCursor reads from that full row.
            cursor = context.contentResolver.query(
                PodcastsContract.PODCASTS,
                null,
                null,
                null,
                null
            )
            while (cursor != null && cursor.moveToNext()) {
                val podcast = Podcast.fromCursor(cursor)
                // A row without a feed URL is left out.
                podcast.url?.let { podcasts[it] = podcast }
            }
        } finally {
            ResourceCloser.closeResource(cursor)
        }
        return podcasts
    }

    /**
     * Looks up one podcast by program id or slug, picking the column with Podcast.isProgramId, and
     * uses only the first matching row. A null argument emits null without running a query.
     */
    fun getPodcastByProgramId(programIdOrSlug: String?): Observable<Podcast?> {
        return Observable.create { subscriber ->
            var cursor: Cursor? = null
            try {
                if (programIdOrSlug == null) {
                    subscriber.onNext(null)
                    subscriber.onCompleted()
                } else {
                    val isProgramId = Podcast.isProgramId(programIdOrSlug)
                    val column = if (isProgramId) "podcasts_program_id" else "podcasts_slug"
                    cursor = context.contentResolver.query(
                        PodcastsContract.PODCASTS,
                        PodcastsTable.columns,
                        "$column = ?",
                        arrayOf(programIdOrSlug),
                        null
                    )
                    val podcasts = if (cursor != null && cursor.moveToFirst()) {
                        Podcast.fromCursor(cursor)
                    } else {
                        null
                    }
                    subscriber.onNext(podcasts)
                    subscriber.onCompleted()
                }
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                ResourceCloser.closeResource(cursor)
            }
        }
    }

    /**
     * Converts the cursor from getFollowedFeeds(true), so only rows with priority 2 or more
     * appear, ordered by title. The cursor is closed inside map even if fromCursor throws. If the
     * inner query returns a null cursor, the inner Observable emits nothing and this one completes
     * empty.
     */
    fun getFollowedFeeds(): Observable<List<Podcast>> =
        getFollowedFeeds(true).map { cursor ->
            val podcasts = ArrayList<Podcast>()
            try {
                while (cursor != null && cursor.moveToNext()) {
                    podcasts.add(Podcast.fromCursor(cursor))
                }
            } finally {
                ResourceCloser.closeResource(cursor)
            }
            podcasts
        }

    /**
     * Emits a cursor over all columns of rows that have a sender or a recipient set; the
     * subscriber owns the cursor and must close it.
     */
    fun getPodcards(): Observable<Cursor?> {
        return Observable.create { subscriber ->
            try {
                val cursor = context.contentResolver.query(
                    PodcastsContract.PODCASTS,
                    null,
                    "podcasts_sender IS NOT NULL OR podcasts_recipient IS NOT NULL",
                    null,
                    null
                )
                subscriber.onNext(cursor)
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                subscriber.onCompleted()
            }
        }
    }

    @JvmOverloads
    fun getPodcastByUrl(feedUrl: String?, excludeStubs: Boolean = false): Observable<Podcast?> {
        return Observable.create { subscriber ->
            var cursor: Cursor? = null
            try {
                if (feedUrl == null) {
                    subscriber.onNext(null)
                    subscriber.onCompleted()
                } else {
                    // With excludeStubs the selection becomes podcasts_url = ? AND podcasts_title
                    // != '' AND podcasts_priority > -1. Rows with an empty title, or a priority of
                    // -1 or lower, are then not matched, and a NULL title also fails the != test
                    // in SQL. The URL stays a bound argument in both forms.
                    val selection = buildString {
                        append("podcasts_url = ?")
                        if (excludeStubs) {
                            append(" AND podcasts_title != ''")
                            append(" AND podcasts_priority > -1")
                        }
                    }
                    cursor = context.contentResolver.query(
                        PodcastsContract.PODCASTS,
                        PodcastsTable.columns,
                        selection,
                        arrayOf(feedUrl),
                        null
                    )
                    val podcast = if (cursor != null && cursor.moveToFirst()) {
                        Podcast.fromCursor(cursor)
                    } else {
                        null
                    }
                    subscriber.onNext(podcast)
                    subscriber.onCompleted()
                }
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                ResourceCloser.closeResource(cursor)
            }
        }
    }

    /**
     * Emits the _id for feedUrl, or -1 when the URL is null, blank or not stored. Only the id
     * column is projected, so the query reads just that column.
     */
    fun getPodcastId(feedUrl: String?): Observable<Long> {
        return Observable.create { subscriber ->
            var cursor: Cursor? = null
            try {
                val hasUrl = !feedUrl.isNullOrBlank()
                if (hasUrl) {
                    cursor = context.contentResolver.query(
                        PodcastsContract.PODCASTS,
                        arrayOf("podcasts__id"),
                        "podcasts_url = ?",
                        arrayOf(feedUrl),
                        null
                    )
                }
                // cursor stays null when no query ran, so this check short-circuits to -1 without
                // touching the cursor.
                val hasResults = cursor != null && cursor.moveToFirst()
                val id = if (hasResults) {
                    cursor!!.getLong(cursor.getColumnIndex("podcasts__id"))
                } else {
                    -1L
                }
                subscriber.onNext(id)
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                ResourceCloser.closeResource(cursor)
            }
        }
    }

    /**
     * Counts rows with priority 1 or more, so both followed priorities count, not just 2.
     * includePlaylists picks PODCASTS, and false picks PODCASTS_UNFILTERED; what each URI filters
     * is decided by the provider. A null cursor counts as 0, and the elapsed query time is logged
     * at debug level.
     */
    fun getFollowedFeedsCount(includePlaylists: Boolean): Observable<Int> {
        return Observable.create { subscriber ->
            var cursor: Cursor? = null
            try {
                val start = System.currentTimeMillis()
                val uri = if (includePlaylists) {
                    PodcastsContract.PODCASTS
                } else {
                    PodcastsContract.PODCASTS_UNFILTERED
                }
                cursor = context.contentResolver.query(
                    uri,
                    arrayOf("podcasts__id"),
                    "podcasts_priority >= ?",
                    arrayOf(1.toString()),
                    null
                )
                if (cursor != null) {
                    subscriber.onNext(cursor.count)
                } else {
                    subscriber.onNext(0)
                }
                Timber.d("PROFILE getFollowedFeedsCount %d", System.currentTimeMillis() - start)
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                ResourceCloser.closeResource(cursor)
                subscriber.onCompleted()
            }
        }
    }

    /**
     * Returns a CursorLoader over the single-row item URI for podcastId; the loader framework owns
     * and closes the cursors it produces.
     */
    fun getPodcastLoader(podcastId: Long): Loader<Cursor> {
        return CursorLoader(
            context,
            PodcastsContract.podcastItemUri(podcastId),
            PodcastsTable.columns,
            null,
            null,
            null
        )
    }

    /**
     * Finds one podcast that matches any known identity from the metadata by OR-ing conditions. A
     * blank program id or slug is left out, and the feed URL condition always comes last. Example:
     * programId p, slug s and feedUrl u give " podcasts_program_id = ? OR  podcasts_slug = ? OR
     * podcasts_url = ?" with args [p, s, u]. With both blank it is just podcasts_url = ? with [u].
     * Only the first returned row is used.
     */
    fun getPodcastByMetadata(metadata: PodcastMetadata): Observable<Podcast?> {
        return Observable.create { subscriber ->
            var cursor: Cursor? = null
            try {
                var selection = ""
                var selectionArgs = arrayOf<String>()
                if (!metadata.programId.isNullOrBlank()) {
                    selection += " podcasts_program_id = ? OR "
                    // appendSelectionArgs returns a new array, so the result is reassigned each
                    // time. The argument order must follow the order in which the placeholders
                    // were appended.
                    selectionArgs = DatabaseUtils.appendSelectionArgs(
                        selectionArgs,
                        arrayOf<String?>(metadata.programId)
                    )
                }
                if (!metadata.slug.isNullOrBlank()) {
                    selection += " podcasts_slug = ? OR "
                    selectionArgs = DatabaseUtils.appendSelectionArgs(
                        selectionArgs,
                        arrayOf<String?>(metadata.slug)
                    )
                }
                selection += "podcasts_url = ?"
                selectionArgs = DatabaseUtils.appendSelectionArgs(
                    selectionArgs,
                    arrayOf(metadata.feedUrl)
                )
                cursor = context.contentResolver.query(
                    PodcastsContract.PODCASTS,
                    PodcastsTable.columns,
                    selection,
                    selectionArgs,
                    null
                )
                val podcast = if (cursor != null && cursor.moveToFirst()) {
                    Podcast.fromCursor(cursor)
                } else {
                    null
                }
                subscriber.onNext(podcast)
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                ResourceCloser.closeResource(cursor)
            }
        }
    }

    /**
     * Sets priority 2 on each podcast and returns how many updates changed a row. The counter is
     * read right after the loop, so it counts correctly only because changePriority's create block
     * runs during subscribe on this thread. Each emission therefore arrives before the next
     * iteration. A failure is logged and the loop goes on.
     */
    fun bulkSubscribe(podcasts: List<Podcast>): Int {
        val counter = intArrayOf(0)
        for (podcast in podcasts) {
            changePriority(podcast.id, 2).subscribe({ isTrue ->
                if (isTrue!!) {
                    counter[0] += 1
                }
            }, { throwable ->
                Timber.e(throwable, "Error in changePriority")
            })
        }
        return counter[0]
    }

    /**
     * Emits a cursor over every row and every column; the subscriber must close it.
     */
    fun getAllFeeds(): Observable<Cursor?> {
        return Observable.create { subscriber ->
            try {
                val cursor = context.contentResolver.query(
                    PodcastsContract.PODCASTS,
                    null,
                    null,
                    null,
                    null
                )
                subscriber.onNext(cursor)
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                subscriber.onCompleted()
            }
        }
    }

    /**
     * Maps sortOrder to a URI and ORDER BY text. 0 and 1 query the followed-only filter of SHOWS,
     * ordered by last publish time descending and ascending. 3 uses PODCASTS_BY_RECENCY ordered by
     * title. 2, and any other value, use PODCASTS_BY_RECENCY with an empty order string. Every
     * variant skips rows that lack a title or a URL.
     */
    fun getFollowedFeedsLoader(sortOrder: Int): Loader<Cursor> {
        val uri: Uri
        val order: String
        when (sortOrder) {
            0 -> {
                uri = PodcastsContract.SHOWS.buildUpon()
                    .appendPath("filter")
                    .appendQueryParameter("followedOnly", "true")
                    .build()
                order = "podcasts_last_published_at DESC"
            }
            1 -> {
                uri = PodcastsContract.SHOWS.buildUpon()
                    .appendPath("filter")
                    .appendQueryParameter("followedOnly", "true")
                    .build()
                order = "podcasts_last_published_at ASC"
            }
            2 -> {
                uri = PodcastsContract.PODCASTS_BY_RECENCY
                order = ""
            }
            3 -> {
                uri = PodcastsContract.PODCASTS_BY_RECENCY
                order = "podcasts_title ASC"
            }
            else -> {
                uri = PodcastsContract.PODCASTS_BY_RECENCY
                order = ""
            }
        }
        return CursorLoader(
            context,
            uri,
            null,
            "podcasts_title IS NOT NULL AND podcasts_url IS NOT NULL",
            null,
            order
        )
    }

    /**
     * Emits a cursor of rows at or above a priority threshold, sorted by title: the threshold is 2
     * when onlyUserFollowed is true and 1 otherwise. A null cursor emits nothing before
     * completion, and the subscriber owns any cursor emitted.
     */
    fun getFollowedFeeds(onlyUserFollowed: Boolean): Observable<Cursor?> {
        return Observable.create { subscriber ->
            try {
                val priority = if (onlyUserFollowed) 2 else 1
                val cursor = context.contentResolver.query(
                    PodcastsContract.PODCASTS,
                    null,
                    "podcasts_priority >= ?",
                    arrayOf(priority.toString()),
                    "podcasts_title ASC"
                )
                if (cursor != null) {
                    subscriber.onNext(cursor)
                }
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                subscriber.onCompleted()
            }
        }
    }

    /**
     * Follows a show, creating it if needed, and emits true only when a row was inserted or its
     * priority changed. Lookup uses programId when it is given and the URL otherwise. A missing
     * podcast is added with priority 2, and a manual sync is requested for the returned id. An
     * existing podcast below priority 1 is raised to 2. An already followed show emits false, and
     * no score or analytics event is sent for it.
     */
    fun addOrFollowShow(url: String, title: String?, programId: String?): Observable<Boolean> {
        val podcastObservable = if (programId != null) {
            getPodcastByProgramId(programId)
        } else {
            getPodcastByUrl(url, false)
        }
        return podcastObservable.map { remotePodcast ->
            var added = false
            var id: Long = -1
            if (remotePodcast == null) {
                // addPodcast can return an existing row's id if the URL or program id matches
                // there, and any id above -1 counts as added.
                id = addPodcast(title, url, programId, 2)
                if (id > -1) {
                    added = true
                }
                BridaBexApp.getServiceHelper().requestManualSync(id)
            } else if (!isFollowedPriority(remotePodcast.priority)) {
                id = remotePodcast.id
                val values = ContentValues()
                values.put("podcasts_priority", 2)
                val rowsUpdated = context.contentResolver.update(
                    PodcastsContract.podcastUri(remotePodcast.id),
                    values,
                    null,
                    null
                )
                if (rowsUpdated > 0) {
                    added = true
                }
            }
            // The transaction uses event type 102, the same type changePriority records for a
            // followed priority. toBlocking().single() waits for it inside this map.
            if (added) {
                UserScoreModel
                    .getInstance(context)
                    .recordFeedTransaction(102, id)
                    .toBlocking().single()
                AnalyticsHelper.get(context).sendUserProperties()
            }
            added
        }
    }

    /**
     * Convenience overload that passes no program id or slug.
     */
    fun addPodcast(title: String?, url: String, priority: Int = 0): Long {
        return addPodcast(title, url, null, priority)
    }

    /**
     * Returns the id of an existing row matched by URL or, failing that, by programIdOrSlug. A new
     * SHOWS row is inserted only when neither lookup matches, and both lookups block. The insert
     * stores the URL and the priority, plus the title if given. The identifier goes into the
     * program id column or the slug column, as isProgramId decides. The new id is parsed from the
     * returned URI.
     */
    fun addPodcast(title: String?, url: String, programIdOrSlug: String?, priority: Int = 0): Long {
        // getPodcastId emits -1 for no match, which is the sentinel the checks below test.
        var returnId: Long? = getPodcastId(url).toBlocking().first()
        if (returnId != null && returnId == -1L && programIdOrSlug != null) {
            val podcast = getPodcastByProgramId(programIdOrSlug).toBlocking().first()
            if (podcast != null) {
                returnId = podcast.id
            }
        }
        if (returnId != null && returnId == -1L) {
            val values = ContentValues()
            values.put("podcasts_url", url)
            title?.let { values.put("podcasts_title", it) }
            programIdOrSlug?.let {
                if (Podcast.isProgramId(it)) {
                    values.put("podcasts_program_id", it)
                } else {
                    values.put("podcasts_slug", it)
                }
            }
            values.put("podcasts_priority", priority)
            returnId = ContentUris.parseId(
                context.contentResolver.insert(
                    PodcastsContract.SHOWS,
                    values
                )
            )
        }
        return returnId!!
    }

    /**
     * Inserts a row from the metadata without checking whether one already exists. podcasts_url is
     * set from metadata.feedUrl and podcasts_priority from the argument, and put replaces any
     * values toContentValues stored under those keys. A negative syncTimeInMillis, as with the
     * default -1, leaves podcasts_last_sync unset.
     */
    fun addPodcast(metadata: PodcastMetadata, priority: Int = 0, syncTimeInMillis: Long = -1L): Long {
        val values = metadata.toContentValues()
        values.put("podcasts_url", metadata.feedUrl)
        values.put("podcasts_priority", priority)
        if (syncTimeInMillis > -1) {
            values.put("podcasts_last_sync", syncTimeInMillis)
        }
        return if (values.size() > 0) {
            ContentUris.parseId(
                context.contentResolver.insert(
                    PodcastsContract.SHOWS,
                    values
                )
            )
        } else {
            -1
        }
    }

    /**
     * Bulk inserts one SHOWS row per podcast with its title, its feed URL and priority 2, and
     * returns the count the provider reports. The loop fills every slot, so no null element
     * remains behind the unchecked cast.
     */
    fun bulkAddPodcasts(podcasts: List<Podcast>): Int {
        val values = arrayOfNulls<ContentValues>(podcasts.size)
        for (i in podcasts.indices) {
            val pod = podcasts[i]
            val title = pod.title
            val feedUrl = pod.feedUrl
            val tempValues = ContentValues()
            tempValues.put("podcasts_url", feedUrl)
            tempValues.put("podcasts_title", title)
            tempValues.put("podcasts_priority", 2)
            values[i] = tempValues
        }
        return context.contentResolver.bulkInsert(
            PodcastsContract.SHOWS,
            @Suppress("UNCHECKED_CAST")
            (values as Array<ContentValues>)
        )
    }

    /**
     * Writes the metadata's values over an existing row and returns true when a row changed. Ids
     * below 1 return false without a query. Empty metadata with no sync time returns false without
     * an update.
     */
    fun updatePodcastMetadata(podcastId: Long, podcastMetadata: PodcastMetadata, syncTimeInMillis: Long = -1L): Boolean {
        if (podcastId < 1) {
            return false
        }
        val values = podcastMetadata.toContentValues()
        if (syncTimeInMillis > -1) {
            values.put("podcasts_last_sync", syncTimeInMillis)
        }
        val rowsUpdated = if (values.size() > 0) {
            context.contentResolver.update(
                PodcastsContract.podcastUri(podcastId),
                values,
                null,
                null
            )
        } else {
            0
        }
        return rowsUpdated > 0
    }

    /**
     * Accepts only the priorities -3, -1, 0, 1 and 2, writes the value and emits whether a row
     * changed. Analytics user properties are resent after every update attempt. The score
     * transaction is recorded only when a row changed: 102 for a priority of 1 or 2, and 103
     * otherwise, so setting 0 records 103. onNext fires before that blocking score call, so a
     * subscriber sees the result before the call finishes.
     */
    fun changePriority(podcastId: Long, priority: Int): Observable<Boolean> {
        return Observable.create<Boolean> { subscriber ->
            try {
                if (priority != -3 && priority != -1 && priority != 0 && priority != 1 && priority != 2) {
                    throw IllegalArgumentException("Invalid value for priority $priority")
                }
                val values = ContentValues()
                values.put("podcasts_priority", priority)
                val rowsUpdated = context.contentResolver.update(
                    PodcastsContract.podcastUri(podcastId),
                    values,
                    null,
                    null
                )
                AnalyticsHelper.get(context).sendUserProperties()
                subscriber.onNext(rowsUpdated > 0)
                if (rowsUpdated > 0) {
                    val eventType = if (isFollowedPriority(priority)) {
                        102
                    } else {
                        103
                    }
                    UserScoreModel
                        .getInstance(context)
                        .recordFeedTransaction(eventType, podcastId)
                        .toBlocking().single()
                }
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                subscriber.onCompleted()
            }
        }
    }

    /**
     * Resolves a program id or slug through getPodcastByProgramId and delegates to the id
     * overload; it emits false when no row matches.
     */
    fun changePriority(programId: String, priority: Int): Observable<Boolean> {
        return getPodcastByProgramId(programId).flatMap { podcast ->
            if (podcast != null) {
                changePriority(podcast.id, priority)
            } else {
                Observable.just(false)
            }
        }
    }

    /**
     * Stores the sync status and replaces the etag. A null or blank etag writes SQL NULL, clearing
     * any earlier value. Ids below 1 return false without an update.
     */
    fun setPodcastSyncStatus(podcastId: Long, syncStatus: Int, etag: String?): Boolean {
        if (podcastId < 1) {
            return false
        }
        val values = ContentValues()
        values.put("podcasts_sync_status", syncStatus)
        if (etag != null && etag.isNotBlank()) {
            values.put("podcasts_etag", etag)
        } else {
            values.putNull("podcasts_etag")
        }
        val rowsUpdated = context.contentResolver.update(
            PodcastsContract.podcastUri(podcastId),
            values,
            null,
            null
        )
        return rowsUpdated > 0
    }

    /**
     * Uses the same id guard and single-column update pattern as setPodcastSyncStatus; true means
     * a row changed.
     */
    fun setPlaybackSpeed(podcastId: Long, playbackSpeed: Float): Boolean {
        if (podcastId < 1) {
            return false
        }
        val values = ContentValues()
        values.put("podcasts_playback_speed", playbackSpeed)
        val rowsUpdated = context.contentResolver.update(
            PodcastsContract.podcastUri(podcastId),
            values,
            null,
            null
        )
        return rowsUpdated > 0
    }

    fun setSkipSilenceValue(podcastId: Long, value: Boolean): Boolean {
        if (podcastId < 1) {
            return false
        }
        val values = ContentValues()
        // The boolean is stored as the integer 1 or 0.
        values.put("podcasts_skip_silence", if (value) 1 else 0)
        val rowsUpdated = context.contentResolver.update(
            PodcastsContract.podcastUri(podcastId),
            values,
            null,
            null
        )
        return rowsUpdated > 0
    }

    /**
     * Emits podcasts_list_status for the row, or -2 when the cursor is null or has no row.
     */
    fun getListStatus(podcastId: Long): Observable<Int> {
        return Observable.create { subscriber ->
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(
                    PodcastsContract.podcastItemUri(podcastId),
                    arrayOf("podcasts_list_status"),
                    null,
                    null,
                    null
                )
                if (cursor != null && cursor.moveToFirst()) {
                    subscriber.onNext(getIntColumn(cursor, "podcasts_list_status"))
                } else {
                    subscriber.onNext(-2)
                }
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                ResourceCloser.closeResource(cursor)
            }
        }
    }

    /**
     * Loads getPodcastsByProgramId results on a background thread and caches the last list. A
     * start with a cached list redelivers it. onStopLoading cancels the load and drops the cache,
     * so each start after a stop runs a fresh load.
     */
    class PodcastsByProgramIdLoader(context: Context,
                                    programIds: List<String>) : AsyncTaskLoader<List<Podcast>>(context) {

        private val programIds: List<String>
        private var podcasts: List<Podcast>? = null

        init {
            this.programIds = programIds
        }

        override fun deliverResult(data: List<Podcast>?) {
            // A reset loader discards results that arrive late.
            if (isReset) {
                return
            }
            podcasts = data
            // A result that arrives while the loader is stopped is cached but not delivered until
            // the next start.
            if (isStarted) {
                super.deliverResult(data)
            }
        }

        override fun onStopLoading() {
            cancelLoad()
            if (podcasts != null) {
                podcasts = null
            }
        }

        override fun onStartLoading() {
            if (podcasts != null) {
                deliverResult(podcasts)
            } else {
                forceLoad()
            }
        }

        /**
         * Blocks on the Observable, and an Observable that emits nothing falls back to an empty
         * list.
         */
        override fun loadInBackground(): List<Podcast> {
            return PodcastModel
                    .create(context)
                    .getPodcastsByProgramId(programIds)
                    .toBlocking()
                    .firstOrDefault(emptyList())
        }
    }

    /**
     * Follows the same caching pattern for the followed count, with -1 marking that no count is
     * cached, since a real count is 0 or more.
     */
    class FollowedFeedCountLoader(context: Context) : AsyncTaskLoader<Int>(context) {

        private var followedFeedCount: Int = -1

        override fun deliverResult(data: Int?) {
            if (isReset) {
                return
            }
            // A null count throws here instead of being cached.
            followedFeedCount = data ?: throw NullPointerException()
            if (isStarted) {
                super.deliverResult(data)
            }
        }

        override fun onStopLoading() {
            cancelLoad()
            if (followedFeedCount != -1) {
                followedFeedCount = -1
            }
        }

        override fun onStartLoading() {
            if (followedFeedCount != -1) {
                deliverResult(followedFeedCount)
            } else {
                forceLoad()
            }
        }

        /**
         * Counts with includePlaylists true, that is, against PODCASTS, and no emission yields 0.
         */
        override fun loadInBackground(): Int {
            return create(context).getFollowedFeedsCount(true).toBlocking().firstOrDefault(0)
        }
    }

    /**
     * Emits podcasts_program_id of the row at the podcast URI, or null when the cursor is null or
     * has no row.
     */
    fun podcastIdToProgramId(podcastId: Long): Observable<String?> {
        return Observable.create { subscriber ->
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(
                    PodcastsContract.podcastUri(podcastId),
                    arrayOf<String>("podcasts_program_id"),
                    null,
                    null,
                    null
                )
                val programId = if (cursor != null && cursor.moveToFirst()) {
                    getStringColumn(cursor, "podcasts_program_id")
                } else {
                    null
                }
                subscriber.onNext(programId)
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                ResourceCloser.closeResource(cursor)
            }
        }
    }

    /**
     * Emits podcasts with priority exactly 2 whose title contains the text, ordered by title. The
     * text is bound inside %...%, so a % or _ in it acts as a LIKE wildcard.
     */
    fun searchPodcasts(title: String): Observable<List<Podcast>> {
        return Observable.create({ subscriber ->
            var cursor: Cursor? = null
            val podcasts = ArrayList<Podcast>()
            try {
                cursor = context.contentResolver.query(
                        PodcastsContract.PODCASTS,
                        PodcastsTable.columns,
                        "podcasts_title LIKE ? AND podcasts_priority = ?",
                        arrayOf("%$title%", 2.toString()),
                        "podcasts_title ASC"
                )
                while (cursor != null && cursor.moveToNext()) {
                    podcasts.add(Podcast.fromCursor(cursor))
                }
                subscriber.onNext(podcasts)
                subscriber.onCompleted()
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                ResourceCloser.closeResource(cursor)
            }
        })
    }

    companion object {

        @JvmStatic
        fun create(context: Context): PodcastModel {
            // Each call builds a new model, and get and getInstance are aliases of create that
            // cache nothing.
            return PodcastModel(context.applicationContext)
        }

        @JvmStatic fun get(context: Context) = create(context)

        @JvmStatic fun getInstance(context: Context) = create(context)

        /**
         * Among the values changePriority accepts, only 1 and 2 count as followed, while 0 and the
         * negative values do not.
         */
        @JvmStatic
        fun isFollowedPriority(priority: Int): Boolean = priority >= 1
    }
}
