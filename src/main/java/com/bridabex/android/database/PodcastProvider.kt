/*
 * Answers every read and write on the library database by turning a matched URI code into SQL.
 * Reads go through query, which sends folder content URIs to folderQuery and everything else to
 * target and select; a Target holds a table or subquery, a fixed filter with its arguments, a
 * default order and the URI its cursor watches. Writes go through insert, bulkInsert, update and
 * delete, which pick a real table with table, narrow id URIs with rowFilter, and then call
 * notifyFor. The static matcher and the code constants tie both sides together, so a new path
 * needs a matcher entry, a case in target or table, and one in notifyFor.
 */
package com.bridabex.android.database

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import com.bridabex.android.database.DatabaseContract.AUTHORITY

/**
 * Serves DatabaseContract's URIs from takoyaki.db. Episode lists read the views createViews makes
 * (episodes_with_podcast_data leaves out episodes removed from the feed, the _include_removed view
 * keeps them). A sort order that holds only "LIMIT n" follows the URI's own order.
 */
class PodcastProvider : ContentProvider() {

    /**
     * Set in onCreate; every other method gets its databases from it.
     */
    private lateinit var helper: DatabaseHelper

    /**
     * table may be a parenthesized subquery; where and args always come before the caller's
     * selection and arguments, and notifyUri is the URI the returned cursor watches.
     */
    private class Target(val table: String, val where: String? = null, val args: List<String> = emptyList(),
                         val order: String? = null, val groupBy: String? = null, val notifyUri: Uri = DatabaseContract.CONTENT_URI)

    override fun onCreate(): Boolean {
        /**
         * Only builds the helper; SQLiteOpenHelper opens or upgrades the file on the first
         * database request.
         */
        helper = DatabaseHelper(context!!)
        return true
    }

    /**
     * No MIME type is reported for any URI.
     */
    override fun getType(uri: Uri): String? = null

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
                       sortOrder: String?): Cursor? {
        val db = helper.readableDatabase
        val code = matcher.match(uri)
        // Folder content is built from the stored folder row rather than from a fixed Target.
        if (code == FOLDER_CONTENT || code == FOLDER_CONTENT_ALL) {
            return folderQuery(db, uri, code == FOLDER_CONTENT_ALL, projection, selection, selectionArgs, sortOrder)
        }
        var where = selection
        var args = selectionArgs
        // Callers that give ids as arguments without a selection ask for those episodes.
        if (selection == null && !args.isNullOrEmpty() && code == EPISODES) {
            where = "episodes__id IN (${args.joinToString(",") { "?" }})"
        }
        // Throws IllegalArgumentException for unmatched URIs and for write-only codes such as
        // EPISODES_SWEEP, EPISODE_FTS_SHOW or NOW_PLAYING.
        val target = target(uri, code)
        // When a projection is given it is used as is and no MIN column is added.
        if (code == SEASON_FIRST && projection == null) {
            // the bare columns come from each season's row with the lowest play order
            return select(db, uri, target, arrayOf("*", "MIN(episodes_play_order)"), where, args, sortOrder)
        }
        return select(db, uri, target, projection, where, args, sortOrder)
    }

    private fun select(db: SQLiteDatabase, uri: Uri, target: Target, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        // A blank selection is dropped, so an empty string adds no condition.
        val wheres = listOfNotNull(target.where, selection?.takeIf { it.isNotBlank() })
        val sql = StringBuilder("SELECT ${projection?.joinToString(", ") ?: "*"} FROM ${target.table}")
        // e.g. target where "a = ?" and selection "b = ?" give WHERE (a = ?) AND (b = ?); the
        // parentheses keep an OR in either part from spreading over the other.
        if (wheres.isNotEmpty()) sql.append(wheres.joinToString(") AND (", " WHERE (", ")"))
        target.groupBy?.let { sql.append(" GROUP BY ").append(it) }
        sql.append(orderClause(sortOrder, target.order))
        // Target arguments are bound first because the target's condition comes first in the
        // WHERE.
        val cursor = db.rawQuery(sql.toString(), (target.args + (selectionArgs ?: emptyArray())).toTypedArray())
        // The cursor is told to reload when notifyUri or a URI below it is notified, e.g. a change
        // on .../filters/5 reaches cursors watching FILTERS_URI.
        cursor.setNotificationUri(context!!.contentResolver, target.notifyUri)
        return cursor
    }

    private fun orderClause(sortOrder: String?, defaultOrder: String?): String {
        // A full caller order replaces the default, so a target whose default carries LIMIT 1
        // returns every row once the caller orders it.
        val sort = sortOrder?.trim()
        val order = when {
            sort.isNullOrEmpty() -> defaultOrder
            // e.g. default "episodes_season ASC" with sort "LIMIT 5" gives " ORDER BY
            // episodes_season ASC LIMIT 5"; with no default the result is just " LIMIT 5".
            sort.startsWith("LIMIT", true) -> if (defaultOrder != null) "$defaultOrder $sort" else sort
            else -> sort
        } ?: return ""
        return if (order.startsWith("LIMIT", true)) " $order" else " ORDER BY $order"
    }

    private fun target(uri: Uri, code: Int): Target {
        // Ids are parsed only for codes in idCodes; for any other code the id stays empty and no
        // Target reads it.
        val id = if (code in idCodes) ContentUris.parseId(uri).toString() else ""
        val episodes = DatabaseContract.EPISODES_URI
        return when (code) {
            // Episode lists watch EPISODES_URI, which notifyFor includes after most writes.
            EPISODES, NEW_EPISODES, RANDOM -> Target(VIEW, notifyUri = episodes)
            UNFILTERED -> Target(VIEW_ALL, notifyUri = episodes)
            // A single episode is read from the view that keeps removed episodes, so it still
            // opens after it leaves its feed.
            EPISODE_ID -> Target(VIEW_ALL, "episodes__id = ?", listOf(id), notifyUri = episodes)
            EPISODES_FOR_PODCAST -> Target(VIEW, "episodes_podcast_id = ?", listOf(id), notifyUri = episodes)
            UNFILTERED_FOR_PODCAST -> Target(VIEW_ALL, "episodes_podcast_id = ?", listOf(id), notifyUri = episodes)
            // This target carries no arguments, so its "?" is bound by the caller's first
            // selection argument.
            SEASON_FIRST -> Target(VIEW, "episodes_podcast_id = ? AND episodes_season > 0", order = "episodes_season ASC",
                    groupBy = "episodes_season", notifyUri = episodes)
            // Dismiss reasons 0 and 7 are the same pair PODCASTS_QUERY counts as unheard; type 1
            // episodes are left out.
            STATION -> Target(VIEW, "episodes_dismiss_reason IN (0, 7) AND episodes_type != 1",
                    order = "episodes_published_at DESC", notifyUri = episodes)
            // The newest undismissed episode that is not queued yet and whose show is listed by at
            // least one folder with auto queue on, matched through IN_FOLDER.
            NEXT_AUTO_QUEUE -> Target(VIEW, "episodes_dismiss_reason = 0 AND episodes_type != 1 " +
                    "AND episodes__id NOT IN (SELECT queue_episode_id FROM queue WHERE queue_episode_id IS NOT NULL) " +
                    "AND EXISTS (SELECT 1 FROM filters WHERE filters_auto_queue = 1 AND $IN_FOLDER)",
                    order = "episodes_published_at DESC", notifyUri = episodes)
            // orderAlias serves as both the filter and the order, and LIMIT 1 keeps only the top
            // row.
            LAST_LISTENED -> Target(VIEW_ALL, "${Episodes.orderAlias} IS NOT NULL AND episodes_type != 1",
                    order = "${Episodes.orderAlias} DESC LIMIT 1", notifyUri = episodes)
            // RANDOM() LIMIT 1 returns a different single row on each query.
            UNHEARD -> Target(VIEW, "episodes_dismiss_reason = 0 AND podcasts_priority >= 2 AND episodes_type != 1",
                    order = "RANDOM() LIMIT 1", notifyUri = episodes)
            FEATURED -> Target(VIEW, "episodes_dismiss_reason = 0 AND podcasts_priority >= 2 AND episodes_type != 1",
                    order = "episodes_published_at DESC LIMIT 1", notifyUri = episodes)
            EPISODE_FTS -> Target(EpisodeFts.tableName, notifyUri = DatabaseContract.EPISODE_FTS_URI)
            PODCASTS, PODCASTS_UNFILTERED -> Target(PODCASTS_QUERY, notifyUri = DatabaseContract.PODCASTS)
            PODCAST_ID -> Target(PODCASTS_QUERY, "podcasts__id = ?", listOf(id), notifyUri = DatabaseContract.PODCASTS)
            // followedOnly=true adds priority >= 1, the same test folderQuery uses for followed
            // shows.
            SHOWS, SHOWS_FILTER -> Target(PODCASTS_QUERY, "podcasts_priority > -1 AND podcasts_title != ''" +
                    if (uri.getBooleanQueryParameter("followedOnly", false)) " AND podcasts_priority >= 1" else "",
                    notifyUri = DatabaseContract.PODCASTS)
            // Shows are ordered by their episodes' latest type 2 action, then by newest publish
            // date; a show with no such action has NULL, which SQLite places last in DESC order.
            PODCASTS_BY_RECENCY -> Target(PODCASTS_QUERY, "podcasts_priority >= 1", order = "(SELECT MAX(actions_timestamp) " +
                    "FROM actions INNER JOIN episodes ON actions_episode_id = episodes__id WHERE episodes_podcast_id = podcasts__id " +
                    "AND actions_type = 2) DESC, podcasts_last_published_at DESC", notifyUri = DatabaseContract.PODCASTS)
            FILTERS -> Target("filters", notifyUri = DatabaseContract.FILTERS_URI)
            FILTER_ID -> Target("filters", "filters__id = ?", listOf(id), notifyUri = DatabaseContract.FILTERS_URI)
            DOWNLOADS -> Target("downloads", notifyUri = DatabaseContract.DOWNLOADS_URI)
            DOWNLOAD_EPISODE -> Target("downloads", "downloads_episode_id = ?", listOf(id), notifyUri = DatabaseContract.DOWNLOADS_URI)
            HEARMARKS -> Target("hearmarks", notifyUri = DatabaseContract.HEARMARKS_URI)
            // Episodes with at least one hearmark, the most recently hearmarked first.
            HEARMARKS_WITH_EPISODES -> Target(VIEW_ALL, "episodes__id IN (SELECT hearmarks_episode_id FROM hearmarks)",
                    order = "(SELECT MAX(hearmarks_timestamp) FROM hearmarks WHERE hearmarks_episode_id = episodes__id) DESC",
                    notifyUri = DatabaseContract.HEARMARKS_URI)
            // LAST_ACTION and LISTENS read the whole actions table just like ACTIONS; any
            // narrowing comes from the caller.
            ACTIONS, LAST_ACTION, LISTENS -> Target("actions", notifyUri = DatabaseContract.ACTIONS)
            ACTIONS_WITH_FEEDS -> Target("actions_with_listen_data", notifyUri = DatabaseContract.ACTIONS)
            PROMPTS -> Target("prompts", notifyUri = DatabaseContract.PROMPTS_URI)
            OPML -> Target("opml", notifyUri = DatabaseContract.OPML)
            OPML_SECTIONS -> Target("opml_sections", notifyUri = DatabaseContract.OPML_SECTIONS)
            OPML_PODCASTS -> Target("opml_podcasts", notifyUri = DatabaseContract.OPML_PODCASTS)
            OPML_PODCAST_ID -> Target("opml_podcasts", "opml_podcasts__id = ?", listOf(id), notifyUri = DatabaseContract.OPML_PODCASTS)
            URL_TO_PROGRAM_ID -> Target("url_to_program_id", notifyUri = DatabaseContract.URL_TO_PROGRAM_ID_CONTENT_URI)
            USER_PLAYLISTS -> Target("user_playlists", notifyUri = DatabaseContract.USER_PLAYLISTS)
            // each playlist row with its episode and show, found by guid; the row keeps its own _id, guid, feed url and tags
            USER_PLAYLIST_EPISODES -> Target("(SELECT user_playlist_episodes_with_playlists_and_tags.*, episodes__id, " +
                    "episodes_podcast_id, episodes_final_url, episodes_title, episodes_description, episodes_description_compressed, " +
                    "episodes_published_at, episodes_image_url, episodes_duration, podcasts_title, podcasts_image_url, " +
                    "podcasts_program_id, downloads_status FROM user_playlist_episodes_with_playlists_and_tags " +
                    "LEFT JOIN $VIEW_ALL ON episodes_guid = user_playlist_episodes_guid)",
                    notifyUri = DatabaseContract.USER_PLAYLIST_EPISODES)
            // Its rows are part of the playlist episode view, so its cursors share that view's
            // URI.
            TAGS_TO_PLAYLIST_EPISODES -> Target("tags_to_playlist_episodes", notifyUri = DatabaseContract.USER_PLAYLIST_EPISODES)
            QUEUE -> Target("queue", notifyUri = DatabaseContract.QUEUE_URI)
            TAGS -> Target("tags", notifyUri = DatabaseContract.TAGS_URI)
            else -> throw IllegalArgumentException("Unknown uri $uri")
        }
    }

    /**
     * The episodes a stored folder selects: its shows (or every followed show), then, unless all
     * is asked for, its duration range (15-minute steps, 8 or more meaning no upper bound), offline
     * and listening-state filters. Grouped by show it returns the shows of those episodes, with
     * default_order following the folder's own list of shows.
     */
    private fun folderQuery(db: SQLiteDatabase, uri: Uri, all: Boolean, projection: Array<String>?, selection: String?,
                            selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        // For filters/<id>/content the path segments are [filters, <id>, content], so index 1 is
        // the folder id.
        val folderId = uri.pathSegments[1]
        val wheres = ArrayList<String>()
        val args = ArrayList<String>()
        var programs = emptyList<String>()
        // Type 1 episodes are always left out, even when every episode is asked for.
        wheres.add("episodes_type != 1")
        // A missing folder row returns an empty cursor, since WHERE (0) matches nothing.
        db.query("filters", null, "filters__id = ?", arrayOf(folderId), null, null, null).use { f ->
            if (!f.moveToFirst()) return select(db, uri, Target(VIEW, "0"), projection, null, null, null)
            fun int(column: String) = f.getInt(f.getColumnIndexOrThrow(column))
            // Program ids are stored comma-separated; blank pieces from leading or trailing commas
            // are dropped, e.g. ",a,b," gives [a, b].
            programs = f.getString(f.getColumnIndexOrThrow("filters_program_ids"))?.split(",")?.filter { it.isNotBlank() }
                    ?: emptyList()
            if (programs.isNotEmpty()) {
                val marks = programs.joinToString(",") { "?" }
                // Each entry may be a program id or a feed url, so the list is bound twice, e.g.
                // [a, b] binds a, b, a, b.
                wheres.add("(podcasts_program_id IN ($marks) OR podcasts_url IN ($marks))")
                args.addAll(programs + programs)
            }
            // A folder listing no shows covers every followed show; followed-only adds the same
            // test to a folder that lists some.
            if (programs.isEmpty() || int("filters_followed_only") == 1) wheres.add("podcasts_priority >= 1")
            // This condition for folder type 9 also holds when every episode is asked for.
            if (int("filters_type") == 9) wheres.add("${Episodes.orderAlias} IS NOT NULL")
            if (!all) {
                // e.g. min 2 binds 1800 and max 4 binds 3600; a value of 0 sets no bound on its
                // side, and a max of 8 or more sets none either.
                val min = int("filters_min_duration")
                val max = int("filters_max_duration")
                if (min > 0) {
                    wheres.add("episodes_duration >= ?"); args.add((min * 900).toString())
                }
                if (max in 1..7) {
                    wheres.add("episodes_duration <= ?"); args.add((max * 900).toString())
                }
                // Offline only keeps episodes whose downloads_status is 2.
                if (int("filters_offline_only") == 1) wheres.add("downloads_status = 2")
                // The chosen states join into one IN list, e.g. unheard plus heard gives IN (0, 6,
                // 2, 3); with none chosen no state filter is added.
                val states = ArrayList<String>()
                if (int("filters_unheard_only") == 1) states.add("0, 6")
                if (int("filters_partial_only") == 1) states.add("7")
                if (int("filters_heard_only") == 1) states.add("2, 3")
                if (states.isNotEmpty()) wheres.add("episodes_dismiss_reason IN (${states.joinToString(", ")})")
            }
        }
        // The caller's selection is added last and its arguments after the folder's, keeping their
        // order in step with the placeholders.
        selection?.takeIf { it.isNotBlank() }?.let { wheres.add(it) }
        selectionArgs?.let { args.addAll(it) }
        // e.g. ["episodes_type != 1", "podcasts_priority >= 1"] becomes (episodes_type != 1) AND
        // (podcasts_priority >= 1).
        val filter = wheres.joinToString(") AND (", "(", ")")
        if (!uri.getBooleanQueryParameter("groupByShow", false)) {
            // The folder filter goes in as the Target's where and no default order is set, so only
            // the caller's sortOrder orders the rows.
            return select(db, uri, Target(VIEW, filter, args, notifyUri = DatabaseContract.EPISODES_URI), projection,
                    null, null, sortOrder)
        }
        // e.g. programs [a, b] give CASE WHEN podcasts_program_id = ? THEN 0 WHEN
        // podcasts_program_id = ? THEN 1 ELSE 2 END; an entry matched only by feed url falls to
        // the ELSE rank.
        val rank = if (programs.isEmpty()) "0" else
            programs.indices.joinToString(" ", "CASE ", " ELSE ${programs.size} END") { "WHEN podcasts_program_id = ? THEN $it" }
        // The rank's placeholders come before the filter's in this SQL, which is why programs are
        // bound ahead of args below.
        val table = "(SELECT *, $rank AS default_order FROM $PODCASTS_QUERY WHERE podcasts__id IN " +
                "(SELECT episodes_podcast_id FROM $VIEW WHERE $filter))"
        return select(db, uri, Target(table, args = programs + args, notifyUri = DatabaseContract.EPISODES_URI), projection,
                null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val db = helper.writableDatabase
        val code = matcher.match(uri)
        // The given values are ignored; the rows come from the view for the show id in the URI, so
        // episodes removed from their feed are not indexed.
        if (code == EPISODE_FTS_SHOW) {
            val feedId = ContentUris.parseId(uri)
            // docid is set to the episode id, so each full-text row shares its episode's id.
            db.execSQL("INSERT INTO ${EpisodeFts.tableName} (docid, ${EpisodeFts.episodeIdColumn}, ${EpisodeFts.titleColumn}, " +
                    "${EpisodeFts.descriptionColumn}, ${EpisodeFts.tagColumn}) SELECT episodes__id, episodes__id, episodes_title, " +
                    "episodes_description, episodes_tag FROM $VIEW WHERE episodes_podcast_id = ?", arrayOf<Any>(feedId))
            notify(DatabaseContract.EPISODE_FTS_URI)
            return uri
        }
        val id = insertRow(db, code, uri, values ?: ContentValues())
        // A failed insert returns -1 from SQLite, which here means null and no notification.
        if (id < 0) return null
        // a new folder's screen learns its id from its row's URI
        if (code == FILTERS) notify(ContentUris.withAppendedId(uri, id))
        // notifyFor gets the inserted values, so an episode insert without episodes_dismiss_reason
        // does not notify EPISODE_STATES_URI.
        notifyFor(code, values)
        // e.g. an insert on .../filters that gets id 12 returns .../filters/12.
        return ContentUris.withAppendedId(uri, id)
    }

    private fun insertRow(db: SQLiteDatabase, code: Int, uri: Uri, values: ContentValues): Long {
        // Only episodes and actions get a time filled in, and only when the caller gave none.
        val now = System.currentTimeMillis()
        when (code) {
            EPISODES -> if (!values.containsKey("episodes_inserted_at")) values.put("episodes_inserted_at", now)
            ACTIONS -> if (!values.containsKey(Actions.timestampColumn)) values.put(Actions.timestampColumn, now)
        }
        // table throws for codes with no real table behind them, e.g. SHOWS_FILTER.
        return db.insert(table(code, uri), null, values)
    }

    override fun bulkInsert(uri: Uri, values: Array<ContentValues>): Int {
        val db = helper.writableDatabase
        val code = matcher.match(uri)
        var count = 0
        // One transaction for all rows: the writes commit together, and an exception rolls all of
        // them back.
        db.beginTransaction()
        try {
            for (row in values) {
                if (code == EPISODES_BULK_UPDATE) {
                    // Each bulk-update row names its episode by episodes__id; the key is removed
                    // so the update does not rewrite the id.
                    val id = row.getAsLong("episodes__id")
                    row.remove("episodes__id")
                    count += db.update("episodes", row, "episodes__id = ?", arrayOf(id.toString()))
                } else if (insertRow(db, code, uri, row) >= 0) {
                    count++
                }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        // Observers are chosen from the first row only, e.g. if it lacks episodes_dismiss_reason,
        // EPISODE_STATES_URI is not notified even when later rows set it.
        if (count > 0) notifyFor(code, values.firstOrNull())
        return count
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val db = helper.writableDatabase
        val code = matcher.match(uri)
        // NOW_PLAYING skips table and rowFilter, so selection and its arguments are ignored there.
        val count = if (code == NOW_PLAYING) updateNowPlaying(db, values!!) else {
            val (where, args) = rowFilter(code, uri, selection, selectionArgs)
            db.update(table(code, uri), values, where, args)
        }
        // Nothing is notified when no row changed.
        if (count > 0) notifyFor(code, values)
        return count
    }

    /** Moves the episode's latest listen to the given progress, or logs a first listen. */
    private fun updateNowPlaying(db: SQLiteDatabase, values: ContentValues): Int {
        // Without an episode id nothing is written and 0 is returned.
        val episodeId = values.getAsLong(Actions.episodeIdColumn) ?: return 0
        // Copies the caller's values and forces type 2, the listen type that PODCASTS_BY_RECENCY
        // and the cleanup job also test for.
        val listen = ContentValues(values).apply { put(Actions.typeColumn, 2) }
        // Only the episode's highest-id listen changes, e.g. listens with ids 5 and 9 for one
        // episode: row 9 gets the new values.
        val updated = db.update("actions", listen, "${Actions.idColumn()} = (SELECT MAX(${Actions.idColumn()}) FROM actions " +
                "WHERE ${Actions.episodeIdColumn} = ? AND ${Actions.typeColumn} = 2)", arrayOf(episodeId.toString()))
        // When the episode has no listen yet, the same values are inserted as a new row and
        // counted as 1.
        return if (updated > 0) updated else if (db.insert("actions", null, listen) >= 0) 1 else 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val db = helper.writableDatabase
        val code = matcher.match(uri)
        // Codes with no real table reach table and throw.
        val (where, args) = rowFilter(code, uri, selection, selectionArgs)
        val count = db.delete(table(code, uri), where, args)
        // Deletes pass no values, so episode deletes always notify EPISODE_STATES_URI as well.
        if (count > 0) notifyFor(code, null)
        return count
    }

    /** The stored rows a write URI addresses, joined to the caller's selection. */
    private fun rowFilter(code: Int, uri: Uri, selection: String?, selectionArgs: Array<String>?): Pair<String?, Array<String>?> {
        // Only these id URIs are narrowed by their id; every other code passes the selection
        // through untouched.
        val column = when (code) {
            EPISODE_ID -> "episodes__id"
            // The sweep URI's id is a show id, so it addresses all episodes of that show.
            EPISODES_SWEEP -> "episodes_podcast_id"
            PODCAST_ID -> "podcasts__id"
            FILTER_ID -> "filters__id"
            DOWNLOAD_EPISODE -> "downloads_episode_id"
            OPML_PODCAST_ID -> "opml_podcasts__id"
            else -> return Pair(selection, selectionArgs)
        }
        // e.g. .../podcasts/7 with selection "podcasts_priority = ?" and args ["1"] gives
        // "podcasts__id = ? AND (podcasts_priority = ?)" bound to ["7", "1"].
        val where = if (selection.isNullOrBlank()) "$column = ?" else "$column = ? AND ($selection)"
        return Pair(where, arrayOf(ContentUris.parseId(uri).toString()) + (selectionArgs ?: emptyArray()))
    }

    /**
     * Codes read from views or subqueries, such as SHOWS_FILTER or HEARMARKS_WITH_EPISODES, have
     * no case here and throw.
     */
    private fun table(code: Int, uri: Uri) = when (code) {
        EPISODES, EPISODE_ID, EPISODES_SWEEP -> "episodes"
        PODCASTS, PODCASTS_UNFILTERED, SHOWS, PODCAST_ID -> "podcasts"
        FILTERS, FILTER_ID -> "filters"
        DOWNLOADS, DOWNLOAD_EPISODE -> "downloads"
        HEARMARKS -> "hearmarks"
        ACTIONS, LISTENS -> "actions"
        PROMPTS -> "prompts"
        OPML -> "opml"
        OPML_SECTIONS -> "opml_sections"
        OPML_PODCASTS, OPML_PODCAST_ID -> "opml_podcasts"
        URL_TO_PROGRAM_ID -> "url_to_program_id"
        USER_PLAYLISTS -> "user_playlists"
        USER_PLAYLIST_EPISODES -> "user_playlist_episodes"
        TAGS_TO_PLAYLIST_EPISODES -> "tags_to_playlist_episodes"
        QUEUE -> "queue"
        TAGS -> "tags"
        EPISODE_FTS -> EpisodeFts.tableName
        else -> throw IllegalArgumentException("Unknown uri $uri")
    }

    /** Tells the observers of every list a write to this URI's table can change. */
    private fun notifyFor(code: Int, values: ContentValues?) {
        val c = DatabaseContract
        // Codes not listed below, such as the full-text codes, fall to EPISODE_FTS_URI.
        val uris = when (code) {
            // Episode writes always reach episode and podcast lists; EPISODE_STATES_URI only when
            // the values touch episodes_dismiss_reason or are absent, as on delete.
            EPISODES, EPISODE_ID, EPISODES_SWEEP, EPISODES_BULK_UPDATE ->
                if (values == null || values.containsKey("episodes_dismiss_reason")) listOf(c.EPISODES_URI, c.EPISODE_STATES_URI, c.PODCASTS)
                else listOf(c.EPISODES_URI, c.PODCASTS)
            PODCASTS, PODCASTS_UNFILTERED, SHOWS, PODCAST_ID -> listOf(c.PODCASTS, c.EPISODES_URI)
            FILTERS, FILTER_ID -> listOf(c.FILTERS_URI, c.EPISODES_URI)
            DOWNLOADS, DOWNLOAD_EPISODE -> listOf(c.DOWNLOADS_URI, c.EPISODES_URI)
            HEARMARKS -> listOf(c.HEARMARKS_URI)
            // NOW_PLAYING writes actions, so it shares the actions observers.
            ACTIONS, LISTENS, NOW_PLAYING -> listOf(c.ACTIONS, c.SCORES_URI, c.EPISODES_URI)
            PROMPTS -> listOf(c.PROMPTS_URI)
            OPML -> listOf(c.OPML)
            OPML_SECTIONS -> listOf(c.OPML_SECTIONS)
            OPML_PODCASTS, OPML_PODCAST_ID -> listOf(c.OPML_PODCASTS)
            URL_TO_PROGRAM_ID -> listOf(c.URL_TO_PROGRAM_ID_CONTENT_URI)
            USER_PLAYLISTS -> listOf(c.USER_PLAYLISTS)
            USER_PLAYLIST_EPISODES, TAGS_TO_PLAYLIST_EPISODES -> listOf(c.USER_PLAYLIST_EPISODES)
            QUEUE -> listOf(c.QUEUE_URI)
            TAGS -> listOf(c.TAGS_URI)
            else -> listOf(c.EPISODE_FTS_URI)
        }
        uris.forEach { notify(it) }
    }

    /**
     * Passes false for syncToNetwork, so these changes request no sync.
     */
    private fun notify(uri: Uri) = context!!.contentResolver.notifyChange(uri, null, false)

    /**
     * "promptsCleanupJobImpl" (PromptsCleanupJob) drops prompts past their end time.
     * "feedCleanupJobImpl" (FeedCleanupJob) drops episodes that left their feed or belong to
     * unfollowed shows unless they were heard, queued, downloaded or hearmarked; then the tag and
     * cue rows of deleted episodes. Returns the counts, or null for another method.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val db = helper.writableDatabase
        val result = Bundle()
        // prompts_end_time defaults to -1, so prompts without an end time are never removed; the
        // count goes under "prompts".
        if (method == "promptsCleanupJobImpl") {
            result.putInt("prompts", db.delete("prompts", "prompts_end_time > 0 AND prompts_end_time < ?",
                    arrayOf(System.currentTimeMillis().toString())))
            notify(DatabaseContract.PROMPTS_URI)
            return result
        }
        // Any other method name goes to ContentProvider's own call.
        if (method != "feedCleanupJobImpl") return super.call(method, arg, extras)
        db.beginTransaction()
        try {
            // Binds "1" to episodes_type and "2" to actions_type, so type 1 episodes and episodes
            // with a type 2 action are kept.
            result.putInt("episodes", db.delete("episodes", "(episodes_removed_from_feed = 1 OR episodes_podcast_id IN " +
                    "(SELECT podcasts__id FROM podcasts WHERE podcasts_priority = 0)) AND episodes_type != ? " +
                    "AND episodes__id NOT IN (SELECT actions_episode_id FROM actions WHERE actions_type = ? AND actions_episode_id IS NOT NULL) " +
                    "AND episodes__id NOT IN (SELECT queue_episode_id FROM queue WHERE queue_episode_id IS NOT NULL) " +
                    "AND episodes__id NOT IN (SELECT downloads_episode_id FROM downloads WHERE downloads_episode_id IS NOT NULL) " +
                    "AND episodes__id NOT IN (SELECT hearmarks_episode_id FROM hearmarks WHERE hearmarks_episode_id IS NOT NULL)",
                    arrayOf("1", "2")))
            // Tag links and cues are cleared after the episode delete in the same transaction, so
            // they are checked against the episodes that remain.
            db.delete("tags_to_episodes", "tags_to_episodes_episode_id NOT IN (SELECT episodes__id FROM episodes)", null)
            db.delete("cues", "cues_episode_id NOT IN (SELECT episodes__id FROM episodes)", null)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        // Only EPISODES_URI is notified, and even when nothing was deleted.
        notify(DatabaseContract.EPISODES_URI)
        return result
    }

    companion object {
        private const val VIEW = "episodes_with_podcast_data"
        private const val VIEW_ALL = "episodes_with_podcast_data_include_removed"
        /** A folder row lists the show when its comma-ended program ids hold the show's program id. */
        private const val IN_FOLDER = "',' || filters_program_ids LIKE '%,' || podcasts_program_id || ',%'"
        /** The podcasts table with the counts its lists show and sort by. */
        private const val PODCASTS_QUERY = "(SELECT podcasts.*, (SELECT COUNT(*) FROM episodes WHERE episodes_podcast_id = " +
                "podcasts__id AND episodes_removed_from_feed = 0 AND episodes_dismiss_reason IN (0, 7)) AS podcasts_unheard_count, " +
                                "(SELECT MAX(episodes_published_at) FROM episodes WHERE episodes_podcast_id = podcasts__id) AS podcasts_last_published_at " +
                "FROM podcasts)"

        /**
         * Each code must be unique and appear in the matcher below; the tens group codes by table
         * family.
         */
        private const val EPISODES = 1; private const val UNFILTERED = 2; private const val EPISODE_ID = 3
        private const val EPISODES_FOR_PODCAST = 4; private const val UNFILTERED_FOR_PODCAST = 5; private const val EPISODES_SWEEP = 6
        private const val EPISODES_BULK_UPDATE = 7; private const val NEW_EPISODES = 8; private const val NEXT_AUTO_QUEUE = 9
        private const val SEASON_FIRST = 10; private const val STATION = 11; private const val LAST_LISTENED = 12
        private const val UNHEARD = 13; private const val RANDOM = 14; private const val FEATURED = 15
        private const val EPISODE_FTS = 16; private const val EPISODE_FTS_SHOW = 17
        private const val PODCASTS = 20; private const val PODCASTS_UNFILTERED = 21; private const val PODCASTS_BY_RECENCY = 22
        private const val SHOWS = 23; private const val SHOWS_FILTER = 24; private const val PODCAST_ID = 25
        private const val FILTERS = 30; private const val FILTER_ID = 31; private const val FOLDER_CONTENT = 32
        private const val FOLDER_CONTENT_ALL = 33
        private const val DOWNLOADS = 40; private const val DOWNLOAD_EPISODE = 41
        private const val HEARMARKS = 50; private const val HEARMARKS_WITH_EPISODES = 51
        private const val ACTIONS = 60; private const val ACTIONS_WITH_FEEDS = 61; private const val LAST_ACTION = 62
        private const val LISTENS = 63; private const val NOW_PLAYING = 64
        private const val PROMPTS = 70; private const val OPML = 71; private const val OPML_SECTIONS = 72
        private const val OPML_PODCASTS = 73; private const val OPML_PODCAST_ID = 74; private const val URL_TO_PROGRAM_ID = 75
        private const val USER_PLAYLISTS = 80; private const val USER_PLAYLIST_EPISODES = 81; private const val TAGS_TO_PLAYLIST_EPISODES = 82
        private const val QUEUE = 90; private const val TAGS = 91

        /**
         * Codes whose URI ends in a row or show id; target parses that id only for these.
         */
        private val idCodes = setOf(EPISODE_ID, EPISODES_FOR_PODCAST, UNFILTERED_FOR_PODCAST, EPISODES_SWEEP, EPISODE_FTS_SHOW,
                PODCAST_ID, FILTER_ID, DOWNLOAD_EPISODE, OPML_PODCAST_ID)

        /**
         * Built once for the class; a "#" segment matches digits only, so a URI like
         * .../episodes/abc gives no match.
         */
        private val matcher = UriMatcher(UriMatcher.NO_MATCH).apply {
            mapOf("episodes" to EPISODES, "episodes/unfiltered" to UNFILTERED, "episodes/#" to EPISODE_ID,
                    "episodes/podcast/#" to EPISODES_FOR_PODCAST, "episodes/unfiltered/podcast/#" to UNFILTERED_FOR_PODCAST,
                    "episodes/sweep/#" to EPISODES_SWEEP, "episodes/bulk_update" to EPISODES_BULK_UPDATE,
                    "episodes/new" to NEW_EPISODES, "episodes/next_auto_queue" to NEXT_AUTO_QUEUE,
                    "episodes/season_first" to SEASON_FIRST, "episodes/station" to STATION,
                    "episodes/last_listened" to LAST_LISTENED, "episodes/unheard" to UNHEARD, "episodes/random" to RANDOM,
                    "episodes/featured" to FEATURED, "episode_fts" to EPISODE_FTS, "episode_fts/show/#" to EPISODE_FTS_SHOW,
                    "podcasts" to PODCASTS, "podcasts/unfiltered" to PODCASTS_UNFILTERED, "podcasts/recency" to PODCASTS_BY_RECENCY,
                    "podcasts/shows" to SHOWS, "podcasts/shows/filter" to SHOWS_FILTER, "podcasts/#" to PODCAST_ID,
                    "filters" to FILTERS, "filters/#" to FILTER_ID, "filters/#/content" to FOLDER_CONTENT,
                    "filters/#/content/all" to FOLDER_CONTENT_ALL,
                    "downloads" to DOWNLOADS, "downloads/episode/#" to DOWNLOAD_EPISODE,
                    "hearmarks" to HEARMARKS, "hearmarks/episodes" to HEARMARKS_WITH_EPISODES,
                    "actions" to ACTIONS, "actions/feeds" to ACTIONS_WITH_FEEDS, "actions/last" to LAST_ACTION,
                    "actions/listens" to LISTENS, "actions/now_playing" to NOW_PLAYING,
                    "prompts" to PROMPTS, "opml" to OPML, "opml_sections" to OPML_SECTIONS, "opml_podcasts" to OPML_PODCASTS,
                    "opml_podcasts/#" to OPML_PODCAST_ID, "url_to_program_id" to URL_TO_PROGRAM_ID,
                    "user_playlists" to USER_PLAYLISTS, "user_playlist_episodes" to USER_PLAYLIST_EPISODES,
                    "tags_to_playlist_episodes" to TAGS_TO_PLAYLIST_EPISODES, "queue" to QUEUE, "tags" to TAGS
            ).forEach { (path, code) -> addURI(AUTHORITY, path, code) }
        }
    }
}
