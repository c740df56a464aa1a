/*
 * Schema upkeep and one-off data migrations for the app's SQLite database, each run as a plain
 * function against an already open SQLiteDatabase, with a Context where string resources or
 * preferences are needed. The functions work directly through SQL text or ContentValues and do not
 * call one another, except checkEpisodeFtsTable, which relies on doesTableExist. Some of them
 * depend on each other through table contents, so call order matters: backfillScoreTransactions
 * reads playlist id 1, which addDefaultUserPlaylist creates, and clearPaidListenAds removes what
 * buildPaidListenAds inserts. The only in-memory state is the runonce flag guarding the backfill;
 * everything else is kept in the database or in preferences.
 */
package com.bridabex.android.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.bridabex.android.R
import com.bridabex.android.helper.AppPrefHelper
import com.bridabex.android.helper.DeepLinkHelper
import com.bridabex.android.helper.ResourceCloser
import com.bridabex.android.helper.TimeUtils
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.helper.hashGuid
import com.bridabex.android.helper.logExceptionToApp
import com.bridabex.android.model.EpisodeModel
import com.bridabex.android.model.`object`.CustomFolder
import com.bridabex.android.model.`object`.Folder
import com.bridabex.android.model.`object`.Playlist
import com.bridabex.android.model.`object`.sync.Prompt
import com.bridabex.android.model.`object`.sync.PromptSyncIds
import com.bridabex.android.model.toContentValues
import com.bridabex.android.util.SchedulerTransformers
import com.bridabex.android.util.getIntColumn
import com.bridabex.android.util.getLongColumn
import com.bridabex.android.util.getStringColumn
import timber.log.Timber
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import rx.Observable

// the score backfill runs at most once per process
private var runonce = false

/**
 * Makes sure the full-text episode table exists and records the outcome in AppPrefHelper, so the
 * preference is true after a successful check or create and false only when creation throws;
 * doesTableExist returns false on any query error too, which leads to a create attempt here.
 */
fun checkEpisodeFtsTable(context: Context, db: SQLiteDatabase) {
    if (db.doesTableExist(EpisodeFts.tableName)) {
        Timber.d(EpisodeFts.tableName + " does exist")
        AppPrefHelper.getInstance(context).setPrefFtsTableCreated(true)
    } else {
        Timber.d(EpisodeFts.tableName + " does not exist, creating")
        try {
            // FTS4 virtual table with four columns: episode id, title, description and tag.
            db.execSQL("CREATE VIRTUAL TABLE " + EpisodeFts.tableName + " USING FTS4 (" + EpisodeFts.episodeIdColumn + ", " + EpisodeFts.titleColumn + ", " + 
              EpisodeFts.descriptionColumn + ", " + EpisodeFts.tagColumn + ");")
            AppPrefHelper.getInstance(context).setPrefFtsTableCreated(true)
        } catch (e: Exception) {
            Timber.e(e, "Error creating FTS table")
            logExceptionToApp(e)
            // The failure is logged and swallowed, so the caller continues and only the preference
            // shows the table is missing.
            AppPrefHelper.getInstance(context).setPrefFtsTableCreated(false)
        }
    }
}

/**
 * Rebuilds derived action rows from existing data: it reads subscriptions, completed listens,
 * prompt reactions, the queue and playlist 1, collects one ContentValues per new action in memory,
 * and only then writes them all in a single transaction. Each generated row gets the current time
 * as its timestamp, not the time of the original event.
 */
internal fun backfillScoreTransactions(sqLiteDatabase: SQLiteDatabase) {
    if (!runonce) {
        // The flag is set before any work, so if this run throws, the backfill is not retried
        // until the process restarts.
        runonce = true
        val newSyncContentValuesArray = ArrayList<ContentValues>()
        // Clears every action of type 100 or above first; all the generated types (102 to 115)
        // fall in that range, so running the backfill again replaces the rows instead of
        // duplicating them.
        Timber.d("PROFILE-BACKFILL_clear: " + sqLiteDatabase.delete(Actions.tableName, Actions.typeColumn + " >= 100", null).toString())
        val currentTimeMillis = System.currentTimeMillis()
        Timber.d("PROFILE-BACKFILL_start: $currentTimeMillis")
        val subscribersCursor = sqLiteDatabase.query("podcasts", arrayOf("podcasts__id"), "podcasts_priority >= ?", arrayOf("2"), null, null, null)
        while (subscribersCursor.moveToNext()) {
            val contentValues = ContentValues()
            // Subscription rows carry no episode id; bindLongOrNull later binds NULL for that
            // column.
            contentValues.put(Actions.typeColumn, Integer.valueOf(102))
            contentValues.put(Actions.podcastIdColumn, subscribersCursor.getLongColumn("podcasts__id"))
            contentValues.put(Actions.timestampColumn, System.currentTimeMillis())
            newSyncContentValuesArray.add(contentValues)
        }
        ResourceCloser.closeResource(subscribersCursor)
        // Reads type 2 actions joined to their episode, giving the listen progress, listen time
        // and the episode's podcast, publish time and duration in one row.
        val completedCursor = sqLiteDatabase.query(Actions.tableName + " INNER JOIN episodes ON " + Actions.episodeIdColumn + " = episodes__id", arrayOf(Actions.episodeIdColumn, Actions.timestampColumn, Actions.progressColumn, "episodes_podcast_id", "episodes_published_at", "episodes_duration"), Actions.typeColumn + " = 2", null, null, null, null)
        while (completedCursor.moveToNext()) {
            val heardValues = ContentValues()
            val progress = completedCursor.getLongColumn(Actions.progressColumn)
            // Duration and progress are both multiplied by 1000 before the comparison, so they
            // reach isDurationMatch in the same scaled unit.
            if (EpisodeModel.Companion.isDurationMatch(completedCursor.getLongColumn("episodes_duration") * 1000, progress * 1000)) {
                heardValues.put(Actions.typeColumn, Integer.valueOf(108))
                heardValues.put(Actions.podcastIdColumn, completedCursor.getLongColumn("episodes_podcast_id"))
                heardValues.put(Actions.episodeIdColumn, completedCursor.getLongColumn(Actions.episodeIdColumn))
                heardValues.put(Actions.timestampColumn, System.currentTimeMillis())
                newSyncContentValuesArray.add(heardValues)
            }
            // A listen counts when it happened within 8 hours of publishing; for an episode
            // published at time T, a listen at T+7h qualifies and one at T+9h does not. A single
            // listen can yield both a type 108 and a type 106 row.
            if (completedCursor.getLongColumn(Actions.timestampColumn) < completedCursor.getLongColumn("episodes_published_at") + TimeUtils.hourMillis * 8) {
                val recentPlayValues = ContentValues()
                recentPlayValues.put(Actions.typeColumn, Integer.valueOf(106))
                recentPlayValues.put(Actions.podcastIdColumn, completedCursor.getLongColumn("episodes_podcast_id"))
                recentPlayValues.put(Actions.episodeIdColumn, completedCursor.getLongColumn(Actions.episodeIdColumn))
                recentPlayValues.put(Actions.timestampColumn, System.currentTimeMillis())
                newSyncContentValuesArray.add(recentPlayValues)
            }
        }
        ResourceCloser.closeResource(completedCursor)
        val promptsCursor = sqLiteDatabase.query("prompts INNER JOIN podcasts ON prompts_program_id = podcasts_program_id", arrayOf("prompts_program_id", "prompts_reaction", "podcasts__id"), "prompts_program_id IS NOT NULL", null, null, null, null)
        while (promptsCursor.moveToNext()) {
            val reaction = promptsCursor.getIntColumn("prompts_reaction")
            // Reaction 0 produces no row, 1 maps to type 114, and any other value, for example -1
            // or 2, maps to 115.
            if (reaction != 0) {
                val promptValues = ContentValues()
                if (reaction == 1) {
                    promptValues.put(Actions.typeColumn, Integer.valueOf(114))
                } else {
                    promptValues.put(Actions.typeColumn, Integer.valueOf(115))
                }
                promptValues.put(Actions.podcastIdColumn, promptsCursor.getLongColumn("podcasts__id"))
                promptValues.put(Actions.timestampColumn, System.currentTimeMillis())
                newSyncContentValuesArray.add(promptValues)
            }
        }
        ResourceCloser.closeResource(promptsCursor)
        val queueCursor = sqLiteDatabase.query("queue INNER JOIN episodes ON queue_episode_id = episodes__id", arrayOf("queue_episode_id", "episodes_podcast_id"), "queue_episode_id IS NOT NULL", null, null, null, null)
        // The queue is read to the end; only when moveToNext fails does control move on to the
        // playlist query, and the method's normal exit is the return inside that inner loop.
        while (queueCursor != null) {
            if (queueCursor.moveToNext()) {
                val queueValues = ContentValues()
                queueValues.put(Actions.typeColumn, Integer.valueOf(111))
                queueValues.put(Actions.podcastIdColumn, queueCursor.getLongColumn("episodes_podcast_id"))
                queueValues.put(Actions.episodeIdColumn, queueCursor.getLongColumn("queue_episode_id"))
                queueValues.put(Actions.timestampColumn, System.currentTimeMillis())
                newSyncContentValuesArray.add(queueValues)
            } else {
                ResourceCloser.closeResource(queueCursor)
                // Playlist id 1 is the default user playlist that addDefaultUserPlaylist inserts;
                // its episodes are matched to episodes by guid, not by episode id.
                val myPlaylistCursors = sqLiteDatabase.query("user_playlist_episodes INNER JOIN episodes ON user_playlist_episodes_guid = episodes_guid", arrayOf("user_playlist_episodes_guid", "episodes__id", "episodes_podcast_id"), "user_playlist_episodes_user_playlist_id = ?", arrayOf("1"), null, null, null)
                while (true) {
                    if (myPlaylistCursors != null) {
                        if (myPlaylistCursors.moveToNext()) {
                            val playlistValues = ContentValues()
                            playlistValues.put(Actions.typeColumn, Integer.valueOf(109))
                            playlistValues.put(Actions.podcastIdColumn, myPlaylistCursors.getLongColumn("episodes_podcast_id"))
                            playlistValues.put(Actions.episodeIdColumn, myPlaylistCursors.getLongColumn("episodes__id"))
                            playlistValues.put(Actions.timestampColumn, System.currentTimeMillis())
                            newSyncContentValuesArray.add(playlistValues)
                        } else {
                            ResourceCloser.closeResource(myPlaylistCursors)
                            Timber.d("PROFILE-BACKFILL_end: " + (System.currentTimeMillis() - currentTimeMillis).toString())
                            val insertSql = "INSERT INTO " + Actions.tableName + " (" + Actions.typeColumn + ", " + Actions.timestampColumn + ", " + Actions.podcastIdColumn + ", " + Actions.episodeIdColumn + ") values (?, ?, ?, ?)"
                            // All cursors are already closed at this point, so the transaction
                            // covers only the inserts. If any insert throws,
                            // setTransactionSuccessful is skipped and endTransaction rolls back
                            // every row from this run.
                            sqLiteDatabase.beginTransaction()
                            val compileStatement = sqLiteDatabase.compileStatement(insertSql)
                            try {
                            for (values in newSyncContentValuesArray) {
                                // Every collected entry has its type and timestamp set, so these
                                // two reads always find a value.
                                val type: Long = values.getAsLong(Actions.typeColumn)
                                compileStatement.bindLong(1, type)
                                val timestamp: Long = values.getAsLong(Actions.timestampColumn)
                                compileStatement.bindLong(2, timestamp)
                                bindLongOrNull(compileStatement, values, 3, Actions.podcastIdColumn)
                                bindLongOrNull(compileStatement, values, 4, Actions.episodeIdColumn)
                                compileStatement.executeInsert()
                                // Bindings are cleared so that values from one entry cannot carry
                                // over to the next; the statement is compiled once and reused for
                                // every row.
                                compileStatement.clearBindings()
                            }
                            sqLiteDatabase.setTransactionSuccessful()
                            } finally {
                                compileStatement.close()
                                sqLiteDatabase.endTransaction()
                            }
                            Timber.d("PROFILE-BACKFILL_end: " + (System.currentTimeMillis() - currentTimeMillis).toString())
                            return
                        }
                    } else {
                        throw NullPointerException()
                    }
                }
            }
        }
        throw NullPointerException()
    }
}

/**
 * Binds the column's value when the ContentValues has the key and NULL otherwise; for example a
 * subscription row has no episode id key, so index 4 is bound NULL.
 */
private fun bindLongOrNull(stmt: SQLiteStatement, cv: ContentValues, idx: Int, col: String) {
    if (cv.containsKey(col)) {
        stmt.bindLong(idx, cv.getAsLong(col))
    } else {
        stmt.bindNull(idx)
    }
}

/**
 * Sets podcasts_etag to NULL on every podcast row, since there is no where clause.
 */
internal fun clearEtags(sqLiteDatabase: SQLiteDatabase) {
    val contentValues = ContentValues()
    contentValues.putNull("podcasts_etag")
    sqLiteDatabase.update("podcasts", contentValues, null, null)
}

/**
 * Rebuilds the nine built-in home rows. With clearAll, every filter with filters_userCreated = 0
 * is deleted; otherwise only the nine fixed ids 9990 to 9999 (except 9995) are deleted, which are
 * exactly the ids inserted below. Either way the reinserted rows do not meet old rows with the
 * same id.
 */
internal fun refreshAppCreatedFolders(context: Context, database: SQLiteDatabase, clearAll: Boolean = false) {
    // Delete all of the old filters
    if (clearAll) {
        Timber.d("folders deleted: " + database.delete("filters", "filters_userCreated = 0"))
    } else {
        // The nine bound ids match the nine Folder and CustomFolder ids built below, one to one.
        database.delete("filters", "filters__id IN (?,?,?,?,?,?,?,?,?)", arrayOf("9997", "9999", "9996", "9998", "9993", "9994", "9992", "9991", "9990"))
    }
    // add back preloaded customFolders
    val subscribedFolder = CustomFolder(9999L, context.getString(R.string.home_row_title_unheard), unheardOnly = true, sortOrder = 0, homeDisplayType = 2, userCreated = false)
    val recentlyHeardFolder = CustomFolder(9991L, context.getString(R.string.home_row_title_recently_heard), type = 9, sortOrder = 1, homeDisplayType = 0, userCreated = false)
    val downloadedFolder = CustomFolder(9998L, context.getString(R.string.folder_downloaded_episodes), offlineOnly = true, sortOrder = 2, homeDisplayType = 0, userCreated = false)
    val showsFolder = CustomFolder(9996L, context.getString(R.string.home_row_title_shows), type = 3, sortOrder = 3, homeDisplayType = 1, userCreated = false)
    val stationsRow = CustomFolder(9990L, context.getString(R.string.home_row_title_stations), type = 10, sortOrder = 4, homeDisplayType = 3, userCreated = false)
    val recommendedFolder = Folder(9997L, context.getString(R.string.home_row_title_highlights), 5, false, -2, false, 0)
    val podcardsFolder = Folder(9993L, context.getString(R.string.home_row_title_podcards), 8, false, 1, false, 2)
    val showRecommendationsFolder = Folder(9992L, context.getString(R.string.home_row_title_show_recommendations), 7, false, 1, false, 8)
    val suggestedEpisodesFolder = Folder(9994L, context.getString(R.string.home_row_title_suggested_episodes), 6, false, 2, false, 6)

    // The platform SQLiteDatabase.insert reports a conflict or other error by returning -1 instead
    // of throwing, and the results here are ignored.
    database.insert("filters", null, subscribedFolder.toContentValues(true))
    database.insert("filters", null, recentlyHeardFolder.toContentValues(true))
    database.insert("filters", null, downloadedFolder.toContentValues(true))
    database.insert("filters", null, showsFolder.toContentValues(true))
    database.insert("filters", null, stationsRow.toContentValues(true))
    database.insert("filters", null, recommendedFolder.toContentValues(true))
    database.insert("filters", null, suggestedEpisodesFolder.toContentValues(true))
    database.insert("filters", null, showRecommendationsFolder.toContentValues(true))
    database.insert("filters", null, podcardsFolder.toContentValues(true))
}

/**
 * Runs the given SQL on a new thread and returns at once, so code that follows the call cannot
 * assume the index exists yet. The Observable emits nothing; it only carries the execSQL call onto
 * the other thread.
 */
fun SQLiteDatabase.addIndexAsync(index: String) {
    Observable.create<Unit> { this.execSQL(index) }
            .compose(SchedulerTransformers.newThreadToMain())
            .subscribe()
}

/**
 * Order matters. First type 2 prompts get trigger 0; then actions of type 114 and 115, whose
 * podcast id column holds a prompt id, are rewritten to the real podcast id; finally rows the
 * rewrite could not resolve are deleted.
 */
internal fun promptScoresFix(sqLiteDatabase: SQLiteDatabase) {
    val contentValues = ContentValues()
    contentValues.put("prompts_trigger", 0)
    sqLiteDatabase.update("prompts", contentValues, "prompts_type = ?", arrayOf("2"))
    // Maps through the program id. For example, an action holding 5, where prompt 5 has program
    // "abc" and podcast 42 has program "abc", becomes 42; if no podcast matches, the subquery
    // yields NULL.
    sqLiteDatabase.execSQL("UPDATE actions SET actions_podcast_id = (SELECT podcasts__id FROM podcasts WHERE podcasts_program_id = (SELECT prompts_program_id FROM prompts WHERE prompts__id = actions_podcast_id)) WHERE actions_type = 114 OR actions_type = 115")
    // Removes the 114 and 115 rows that the update above left with a NULL podcast id.
    sqLiteDatabase.execSQL("DELETE FROM actions WHERE (actions_type = 114 OR actions_type = 115) AND actions_podcast_id IS NULL")
}

/**
 * Creates user playlist id 1 with program id "default"; backfillScoreTransactions reads its
 * episodes by that id.
 */
fun SQLiteDatabase.addDefaultUserPlaylist(context: Context) {
    // insert default playlist
    this.insert("user_playlists", "user_playlists__id" to 1L,
            "user_playlists_program_id" to "default",
            "user_playlists_image_url" to Playlist.buildImageUrl(context.getString(R.string.ugc_playlist_image_baseurl))
    )
}

/**
 * Every view is dropped before any is recreated, so each definition always comes from the current
 * SQL held in Episodes, Listens, Actions and UserPlaylistEpisodesQuery, whatever was stored
 * before.
 */
fun SQLiteDatabase.createViews() {
    // Drop the views then add them in the latest state.
    this.execSQL("DROP VIEW IF EXISTS episodes_with_podcast_data")
    this.execSQL("DROP VIEW IF EXISTS episodes_with_podcast_data_include_removed")
    this.execSQL("DROP VIEW IF EXISTS " + Listens.listensTable)
    this.execSQL("DROP VIEW IF EXISTS " + Listens.recentProgramsTable)
    this.execSQL("DROP VIEW IF EXISTS actions_with_listen_data")
    this.execSQL("DROP VIEW IF EXISTS user_playlist_episodes_with_playlists_and_tags")

    this.execSQL("CREATE VIEW episodes_with_podcast_data AS ${Episodes.defaultViewSql}")
    this.execSQL("CREATE VIEW episodes_with_podcast_data_include_removed AS ${Episodes.includeRemovedSql}")
    this.execSQL("CREATE VIEW ${Listens.listensTable} AS ${Listens.listensQuery}")
    this.execSQL("CREATE VIEW ${Listens.recentProgramsTable} AS ${Listens.recentProgramsQuery}")
    this.execSQL("CREATE VIEW actions_with_listen_data AS ${Actions.selectQuery}")
    this.execSQL("CREATE VIEW user_playlist_episodes_with_playlists_and_tags AS ${UserPlaylistEpisodesQuery.query}")
}

/**
 * Inserts a podcast row for the ad feed from string resources, then one episode linked to it
 * through the row id that insert returns.
 */
internal fun buildPaidListenAds(context: Context, database: SQLiteDatabase) {
    val feedValues = ContentValues().apply { 
        put("podcasts_program_id", context.getString(R.string.paid_listens_ads_feed_programid))
        put("podcasts_title", context.getString(R.string.paid_listens_ads_feed_title))
        put("podcasts_url", context.getString(R.string.paid_listens_ads_feed_url))
        // Priority -1 keeps the feed out of the backfill's subscriber query, which selects only
        // priority 2 and above.
        put("podcasts_priority", -1)
        put("podcasts_list_status", 0)
    }
    val id = database.insert("podcasts", "podcasts_description", feedValues)
    Timber.d("ad feed generated - id: ${id}")
    feedValues.clear()
    feedValues.apply {
        put("episodes_guid", "radiopublic_spot1_1_31_2018.mp3")
        put("episodes_guid_hashed", hashGuid("radiopublic_spot1_1_31_2018.mp3", 100))
        put("episodes_title", "radiopublic_spot1_1_31_2018.mp3")
        put("episodes_podcast_id", id)
        // The episode URL points at a bundled raw resource through RawResourceDataSource, so the
        // player loads the clip from the APK; the same URI is stored as both the URL and the final
        // URL.
        val adUrl = RawResourceDataSource.buildRawResourceUri(R.raw.radiopublic_spot1_1_31_2018).toString()
        put("episodes_url", adUrl)
        put("episodes_final_url", adUrl)
        put("episodes_duration", 14)
        // Episode type 1 is the marker that clearPaidListenAds deletes on.
        put("episodes_ref_status", -1)
        put("episodes_type", 1)
    }
    val adId = database.insert("episodes", "episodes_description", feedValues)
    Timber.d("ad episode generated - id: ${adId}")
}

/**
 * Deletes the ad feed by its program id and then every episode of type 1, whatever podcast it
 * belongs to, logging both counts as "feeds/episodes".
 */
internal fun clearPaidListenAds(context: Context, database: SQLiteDatabase) {
    val progId = context.getString(R.string.paid_listens_ads_feed_programid)
    Timber.d("ads cleaned: " + database.delete("podcasts", "podcasts_program_id = ?", arrayOf(progId)).toString() + "/" + database.delete("episodes", "episodes_type = ?", arrayOf("1")).toString())
}

/**
 * The first two statements pick each episode's latest type 2 listen through a self left join: a
 * row with no later listen from the same episode has l2.actions__id NULL. The near-end test is
 * progress + 300 >= duration or progress * 1.1 >= duration. For duration 3600, progress 3000 gives
 * 3300 and 3300, both below 3600, so reason 7; progress 3350 gives 3650, so reason 2. Statement
 * order matters, because each step only sees the reason 4 rows that earlier steps left. The etag
 * reset writes an empty string, not NULL.
 */
internal fun recoverListenStates(sqLiteDatabase: SQLiteDatabase) {
    // episodes whose latest listen ended well before the end, or whose duration is unknown
    sqLiteDatabase.execSQL("update episodes set episodes_dismiss_reason = 7 where episodes__id in (select episodes__id from (select * from actions where actions_type = 2) actions inner join episodes on episodes__id = actions.actions_episode_id left join (select * from actions where actions_type = 2) l2 on actions.actions_episode_id = l2.actions_episode_id and actions.actions_timestamp < l2.actions_timestamp where l2.actions__id is null and ((episodes_duration is not null and episodes_duration > 0 and episodes_dismiss_reason = 4 and (actions.actions_progress + 300 < episodes_duration AND actions.actions_progress * 1.1 < episodes_duration)) OR episodes_duration IS NULL or episodes_duration <= 0))")
    // episodes whose latest listen reached (nearly) the end
    sqLiteDatabase.execSQL("update episodes set episodes_dismiss_reason = 2 where episodes__id in (select episodes__id from (select * from actions where actions_type = 2) actions inner join episodes on episodes__id = actions.actions_episode_id left join (select * from actions where actions_type = 2) l2 on actions.actions_episode_id = l2.actions_episode_id and actions.actions_timestamp < l2.actions_timestamp where episodes_duration is not null and episodes_duration > 0 and episodes_dismiss_reason = 4 and l2.actions__id is null and (actions.actions_progress + 300 >= episodes_duration OR actions.actions_progress * 1.1 >= episodes_duration))")
    // reset the remaining dismissed episodes of strict-reverse and strict feeds
    sqLiteDatabase.execSQL("update episodes set episodes_dismiss_reason = 0 where episodes__id in (select episodes__id from episodes left join podcasts on podcasts__id = episodes_podcast_id where podcasts_play_order in ('strict-reverse', 'strict') and episodes_dismiss_reason = 4)")
    // clear all the etags
    sqLiteDatabase.execSQL("update podcasts set podcasts_etag = ''")
}

/**
 * Turns every episode still carrying Episodes.Dismiss.sentinelReason into a removed-from-feed
 * episode and gives it a real dismiss reason. The four updates run from narrow to broad: unheard
 * episodes in prefer-oldest or strict-reverse feeds get 0, other unheard episodes 6, episodes
 * heard near the end 2, and the remaining heard episodes 7.
 */
internal fun translateRemovedFromFeed(sqLiteDatabase: SQLiteDatabase) {
    Timber.d("translateRemovedFromFeed start")
    val values = ContentValues().apply {
        put("episodes_removed_from_feed", 1)
        put("episodes_dismiss_reason", 0)
    }
    // Unheard means no type 2 action exists for the episode. The feed's play order is bound as two
    // separate arguments after the sentinel.
    val oldestFirstUnheardCount = sqLiteDatabase.update("episodes", values, "episodes_dismiss_reason = ? AND NOT EXISTS (SELECT * FROM " + Actions.tableName + " WHERE " + Actions.episodeIdColumn + " = episodes__id AND " + Actions.typeColumn + " = 2) AND EXISTS (SELECT * FROM podcasts WHERE podcasts__id = episodes_podcast_id AND (podcasts_play_order IN (?, ?)))", arrayOf(Episodes.Dismiss.sentinelReason.toString(), "prefer-oldest", "strict-reverse"))
    Timber.d("translateRemovedFromFeed - unheard - count:" + oldestFirstUnheardCount)
    values.apply{
        put("episodes_removed_from_feed", 1)
        put("episodes_dismiss_reason", 6)
    }
    // The same ContentValues is reused; put replaces the values under the same keys, so only the
    // dismiss reason changes between steps.
    val otherUnheardCount = sqLiteDatabase.update("episodes", values, "episodes_dismiss_reason = ? AND NOT EXISTS (SELECT * FROM " + Actions.tableName + " WHERE " + Actions.episodeIdColumn + " = episodes__id AND " + Actions.typeColumn + " = 2)", arrayOf(Episodes.Dismiss.sentinelReason.toString()))
    Timber.d("translateRemovedFromFeed - unheard - count:" + otherUnheardCount)

    values.apply{
        put("episodes_removed_from_feed", 1)
        put("episodes_dismiss_reason", 2)
    }
    // Near the end means progress is at least 90 percent of the duration, or no more than 180
    // short of it. For duration 600, progress 430 fails the first test (540) but passes the second
    // (420); for duration 3600, progress 3300 passes the first (3240).
    val heardToEndCount = sqLiteDatabase.update("episodes", values, "episodes_dismiss_reason = ? AND EXISTS (SELECT * FROM " + Actions.tableName + " WHERE " + Actions.episodeIdColumn + " = episodes__id AND " + Actions.typeColumn + " = 2 AND ((" + Actions.progressColumn + " >= episodes_duration * 0.9) OR (" + Actions.progressColumn + " >= episodes_duration - 180)))", arrayOf(Episodes.Dismiss.sentinelReason.toString()))
    Timber.d("translateRemovedFromFeed - heard - count:" + heardToEndCount)

    values.apply{
        put("episodes_removed_from_feed", 1)
        put("episodes_dismiss_reason", 7)
    }
    // With no progress test, this catches every heard episode the previous step did not move.
    val partlyHeardCount = sqLiteDatabase.update("episodes", values, "episodes_dismiss_reason = ? AND EXISTS (SELECT * FROM " + Actions.tableName + " WHERE " + Actions.episodeIdColumn + " = episodes__id AND " + Actions.typeColumn + " = 2)", arrayOf(Episodes.Dismiss.sentinelReason.toString()))
    Timber.d("translateRemovedFromFeed - heard - count:" + partlyHeardCount)

    Timber.d("translateRemovedFromFeed end")
}

/**
 * Deletes tags of type 1 and only the weighted links from feeds and episodes to tags; links with a
 * NULL weight are kept.
 */
internal fun wipeTopics(sqLiteDatabase: SQLiteDatabase) {
    sqLiteDatabase.delete("tags", "tags_type = ?", arrayOf("1"))
    sqLiteDatabase.delete("tags_to_feeds", "tags_to_feeds_weight IS NOT NULL", null)
    sqLiteDatabase.delete("tags_to_episodes", "tags_to_episodes_weight IS NOT NULL", null)
}

/**
 * Returns true only when sqlite_master lists a table of that exact name. A query error is logged
 * and reported as false, and the cursor is closed on every path.
 */
fun SQLiteDatabase.doesTableExist(table: String): Boolean {
    var cursor: Cursor? = null
    try {
        // type='table' excludes views and indexes that share the name.
        cursor = this.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ? AND type='table'", arrayOf(table))
        if (cursor != null && cursor.moveToFirst()) {
            return true
        }
    } catch (exception: Exception) {
        Timber.e(exception, "Error in doesTableExist")
    } finally {
        ResourceCloser.closeResource(cursor)
    }
    return false
}

/**
 * Updates stored prompts: type 2 prompts with a program id receive a server id, type 1 show-follow
 * prompts get fresh action URLs and texts per program, and type 4 and type 3 prompts get a
 * positive action plus a neutral dismiss action that both use the settings deep link base.
 */
internal fun promptV2Migration(db: SQLiteDatabase, context: Context) {
    // assign a server id to type 2 prompts that have a program id but none yet
    val indicate_follow = ContentValues().apply {
        put("prompts_server_id", PromptSyncIds.instance.serverId)
    }
    // Rows that already have a server id keep it; the value comes from the PromptSyncIds
    // singleton, so all matching rows receive the same id.
    db.update("prompts", indicate_follow, "prompts_type = ? AND prompts_program_id IS NOT NULL AND prompts_server_id IS NULL", arrayOf("2"))
    // refresh the actions for all the show follow prompts
    val showFollow = db.query("prompts", PromptsTable.columns, "prompts_type = ?", arrayOf(1.toString()), null, null, null)
    while (showFollow.moveToNext()) {
        // The !! means a type 1 prompt with a NULL program id throws here and stops the rest of
        // the migration.
        val prog_id = showFollow.getStringColumn("prompts_program_id")!!
        val type = showFollow.getIntColumn("prompts_type")

        // update each prompt with the latest actions
        val album_cv = ContentValues().apply {
            put("prompts_action_url_base", DeepLinkHelper.getActionUrlBase(context, prog_id))
            val execute_str = UserPrefHelper.getInstance(context).getStringPrefWithDefault(
                    R.string.key_prompt_follow_action_execute, R.string.fbrc_default_prompt_follow_action_execute)
            put("prompts_actions", Prompt.PromptAction.format(
                    "positive",
                    DeepLinkHelper.getActionUrl(context, prog_id),
                    execute_str
            ))
        }

        // The update matches on program id and type, so several prompts with the same program
        // receive the same values, and each one is rewritten once per matching cursor row.
        db.update("prompts", album_cv, "prompts_program_id = ? AND prompts_type = ?", arrayOf(prog_id, type.toString()))
    }
    showFollow.close()

    // refresh the actions for the app analytics and sync prompts
    val execute_str = UserPrefHelper.getInstance(context).getStringPrefWithDefault(
            R.string.key_prompt_app_default_action_execute, R.string.fbrc_default_prompt_app_default_action_execute)
    val dismiss_str = UserPrefHelper.getInstance(context).getStringPrefWithDefault(
            R.string.key_prompt_app_default_action_dismiss, R.string.fbrc_default_prompt_app_default_action_dismiss)
    val urlBase = context.getString(R.string.internal_deeplink_settings)

    // analytics prompt
    val app_panel_actions = Prompt.PromptAction.format(
            "positive",
            context.getString(R.string.internal_deeplink_enable_analytics), execute_str)
            .plus("&,")
            .plus(Prompt.PromptAction.format(
                    "neutral",
                    urlBase, dismiss_str))
    // Two formatted actions joined with "&,": positive first, then neutral, which uses the
    // settings URL base together with the dismiss text.
    val app_panel_cv = ContentValues().apply {
        put("prompts_action_url_base", urlBase)
        put("prompts_actions", app_panel_actions)
    }
    // The analytics actions go only to prompts of type 4.
    db.update("prompts", app_panel_cv, "prompts_type = ?", arrayOf(4.toString()))

    // sync prompt
    val app_sync_panel_actions = Prompt.PromptAction.format(
            "positive",
            context.getString(R.string.internal_deeplink_enable_sync), execute_str)
            .plus("&,")
            .plus(Prompt.PromptAction.format(
                    "neutral",
                    urlBase, dismiss_str))
    val app_sync_panel_cv = ContentValues().apply {
    put("prompts_action_url_base", urlBase)
    put("prompts_actions", app_sync_panel_actions)
    }
    // The sync actions go only to prompts of type 3, using the same execute and dismiss texts as
    // the analytics prompt.
    db.update("prompts", app_sync_panel_cv, "prompts_type = ?", arrayOf(3.toString()))
}
