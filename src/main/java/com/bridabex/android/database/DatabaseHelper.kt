/*
 * Creates and upgrades the SQLite schema from one table map that both paths share. onCreate runs
 * the map's CREATE TABLE statements and indexes, then builds the FTS table, the views and the
 * starting rows. onUpgrade first reconciles an existing file with that same map, so a column added
 * to the map reaches upgraded files without a dedicated step, then runs the versioned steps and
 * rebuilds indexes, FTS table and views. onOpen runs on every open and only puts back a missing
 * downloads table.
 */
package com.bridabex.android.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Opens takoyaki.db (the file BackupAgent copies). A new install gets the newest schema, the views,
 * the FTS table, the system folders, the default user playlist and the in-house ad feed. An older
 * file first gets the tables and columns it lacks, then the migration steps of each version it
 * skipped, in the order of DatabaseMigrationsKt's history:
 * 2 score backfill, 3 prompt score fix, 4 removed-from-feed flag, 5 listen states, 6 topics wipe,
 * 7 prompts v2, 8 default user playlist, 9 rebuilt ad feed, 10 rebuilt app folders.
 */
class DatabaseHelper(private val context: Context) : SQLiteOpenHelper(context, NAME, null, VERSION) {

    companion object {
        private const val NAME = "takoyaki.db"
        /**
         * Raising this makes onUpgrade run once on older files; a new step needs its own
         * oldVersion check below with the matching number.
         */
        private const val VERSION = 10

        /**
         * Every table's first column uses this, so row ids keep growing and are not handed out
         * again after a row is deleted.
         */
        private const val ID = "INTEGER PRIMARY KEY AUTOINCREMENT"

        /** Table name to its column definitions; the column names are those of the table objects beside it. */
        private val tables = linkedMapOf(
            "podcasts" to "podcasts__id $ID, podcasts_program_id TEXT, podcasts_slug TEXT, podcasts_title TEXT, " +
                "podcasts_url TEXT, podcasts_image_url TEXT, podcasts_description TEXT, podcasts_artist TEXT, " +
                "podcasts_sync_status INTEGER DEFAULT 0, podcasts_etag TEXT, podcasts_last_sync INTEGER, " +
                "podcasts_priority INTEGER DEFAULT 0, podcasts_list_status INTEGER DEFAULT 0, podcasts_play_order TEXT, " +
                "podcasts_playback_speed REAL, podcasts_skip_silence INTEGER DEFAULT 0, podcasts_network_opml_url TEXT, " +
                "podcasts_recipient TEXT, podcasts_sender TEXT, podcasts_theme_hero TEXT, " +
                "podcasts_paid_listens INTEGER DEFAULT 0, podcasts_accepts_tips INTEGER DEFAULT 0, " +
                "podcasts_calls_to_action TEXT, podcasts_undrapable INTEGER DEFAULT 0",
            "episodes" to "episodes__id $ID, episodes_guid TEXT, episodes_guid_hashed TEXT, episodes_podcast_id INTEGER, " +
                "episodes_url TEXT, episodes_final_url TEXT, episodes_title TEXT, episodes_description TEXT, " +
                "episodes_description_compressed BLOB, episodes_published_at INTEGER, episodes_artist TEXT, " +
                "episodes_image_url TEXT, episodes_duration INTEGER, episodes_computed_duration INTEGER, " +
                "episodes_sweep INTEGER DEFAULT 0, episodes_removed_from_feed INTEGER DEFAULT 0, episodes_dismiss_on INTEGER, " +
                "episodes_dismiss_reason INTEGER DEFAULT 4, episodes_src_dismiss_reason INTEGER, episodes_season INTEGER, " +
                "episodes_play_order INTEGER, episodes_best_of INTEGER DEFAULT 0, episodes_feed_file_length INTEGER, " +
                "episodes_ref_status INTEGER DEFAULT -1, episodes_type INTEGER DEFAULT 0, episodes_ref_guid TEXT, " +
                "episodes_ref_feed_url TEXT, episodes_ref_url TEXT, episodes_ref_title TEXT, episodes_ref_description TEXT, " +
                "episodes_ref_image_url TEXT, episodes_ref_podcast_title TEXT, episodes_ref_podcast_id INTEGER, " +
                "episodes_src_added_at INTEGER, episodes_inserted_at INTEGER",
            "actions" to "actions__id $ID, actions_episode_id INTEGER, actions_podcast_id INTEGER, actions_timestamp INTEGER, " +
                "actions_progress INTEGER, actions_type INTEGER, actions_message TEXT, actions_image_url TEXT, " +
                "actions_artist TEXT, actions_group_id TEXT, actions_deeplink TEXT",
            "downloads" to "downloads__id $ID, downloads_episode_id INTEGER UNIQUE ON CONFLICT REPLACE, " +
                "downloads_file_path TEXT, downloads_status INTEGER DEFAULT 0, downloads_download_id INTEGER, " +
                "downloads_is_user_requested INTEGER DEFAULT 0, downloads_timestamp INTEGER",
            "hearmarks" to "hearmarks__id $ID, hearmarks_timestamp INTEGER, hearmarks_moment_time INTEGER, " +
                "hearmarks_episode_id INTEGER, hearmarks_server_sync_status INTEGER DEFAULT 0, hearmarks_description TEXT",
            "filters" to "filters__id $ID, filters_title TEXT, filters_userCreated INTEGER DEFAULT 0, filters_type INTEGER, " +
                "filters_program_ids TEXT, filters_parent_opml_url TEXT, filters_parent_opml_slug TEXT, " +
                "filters_parent_opml_title TEXT, filters_visible_home INTEGER DEFAULT 0, filters_home_display_type INTEGER, " +
                "filters_order INTEGER, filters_offline_only INTEGER DEFAULT 0, filters_unheard_only INTEGER DEFAULT 0, " +
                "filters_partial_only INTEGER DEFAULT 0, filters_heard_only INTEGER DEFAULT 0, " +
                "filters_followed_only INTEGER DEFAULT 0, filters_min_duration INTEGER DEFAULT 0, " +
                "filters_max_duration INTEGER DEFAULT 0, filters_sort_order INTEGER DEFAULT 0, " +
                "filters_auto_download INTEGER DEFAULT 0, filters_auto_queue INTEGER DEFAULT 0, " +
                "filters_always_keep_episodes INTEGER DEFAULT 0, filters_notify_new_episodes INTEGER DEFAULT 0",
            "opml" to "opml__id $ID, opml_url TEXT, opml_title TEXT, opml_subtitle TEXT, opml_description TEXT, " +
                "opml_image_url TEXT, opml_etag TEXT",
            "opml_sections" to "opml_sections__id $ID, opml_sections_section_id TEXT, opml_sections_title TEXT, " +
                "opml_sections_subtitle TEXT, opml_sections_icon TEXT, opml_sections_image_url TEXT, opml_sections_style TEXT, " +
                "opml_sections_link TEXT, opml_sections_link_text TEXT, opml_sections_order INTEGER, " +
                "opml_sections_parent_opml_id INTEGER",
            "opml_podcasts" to "opml_podcasts__id $ID, opml_podcasts_title TEXT, opml_podcasts_subtitle TEXT, " +
                "opml_podcasts_description TEXT, opml_podcasts_image_url TEXT, opml_podcasts_ref_feed_url TEXT, " +
                "opml_podcasts_parent_section INTEGER, opml_podcasts_parent_opml_id INTEGER, opml_podcasts_order INTEGER, " +
                "opml_podcasts_type INTEGER, opml_podcasts_last_sync INTEGER",
            "prompts" to "prompts__id $ID, prompts_program_id TEXT, prompts_type INTEGER, prompts_trigger INTEGER DEFAULT 0, " +
                "prompts_reaction INTEGER DEFAULT 0, prompts_trigger_time INTEGER DEFAULT 0, prompts_timestamp INTEGER DEFAULT 0, " +
                "prompts_server_id TEXT, prompts_message TEXT, prompts_image_url TEXT, prompts_trigger_threshold INTEGER, " +
                "prompts_start_time INTEGER DEFAULT -1, prompts_end_time INTEGER DEFAULT -1, prompts_action_url_base TEXT, prompts_actions TEXT, " +
                "prompts_status INTEGER DEFAULT 0, prompts_retry_count INTEGER DEFAULT 0",
            "queue" to "queue__id $ID, queue_episode_id INTEGER, queue_is_playing INTEGER DEFAULT 0",
            "tags" to "tags__id $ID, tags_tag TEXT, tags_key TEXT, tags_type INTEGER",
            "tags_to_episodes" to "tags_to_episodes__id $ID, tags_to_episodes_episode_id INTEGER, " +
                "tags_to_episodes_tag_id INTEGER, tags_to_episodes_weight REAL",
            "tags_to_feeds" to "tags_to_feeds__id $ID, tags_to_feeds_podcast_id INTEGER, tags_to_feeds_tag_id INTEGER, " +
                "tags_to_feeds_weight REAL",
            "tags_to_playlist_episodes" to "tags_to_playlist_episodes__id $ID, " +
                "tags_to_playlist_episodes_user_playlist_episode_id INTEGER, tags_to_playlist_episodes_tag_id INTEGER",
            "url_to_program_id" to "url_to_program_id__id $ID, url_to_program_id_program_id TEXT, url_to_program_id_url TEXT",
            "user_playlists" to "user_playlists__id $ID, user_playlists_server_id TEXT, user_playlists_title TEXT, " +
                "user_playlists_description TEXT, user_playlists_image_url TEXT, user_playlists_program_id TEXT, " +
                "user_playlists_is_public INTEGER DEFAULT 0, user_playlists_server_sync_status INTEGER DEFAULT 0",
            "user_playlist_episodes" to "user_playlist_episodes__id $ID, user_playlist_episodes_user_playlist_id INTEGER, " +
                "user_playlist_episodes_guid TEXT, user_playlist_episodes_url TEXT, user_playlist_episodes_server_id TEXT, " +
                "user_playlist_episodes_reaction INTEGER DEFAULT 0, user_playlist_episodes_server_sync_status INTEGER DEFAULT 0",
            "cues" to "cues__id $ID, cues_timestamp INTEGER, cues_type INTEGER, cues_image_url TEXT, cues_message TEXT, " +
                "cues_url TEXT, cues_episode_id INTEGER, cues_artist TEXT, cues_artist_image_url TEXT")

        /**
         * Each statement uses IF NOT EXISTS, so running the list again on upgrade leaves indexes
         * that already exist untouched.
         */
        private val indexes = listOf(
            "CREATE INDEX IF NOT EXISTS episodes_podcast_index ON episodes (episodes_podcast_id)",
            "CREATE INDEX IF NOT EXISTS episodes_guid_index ON episodes (episodes_guid)",
            "CREATE INDEX IF NOT EXISTS actions_episode_index ON actions (actions_episode_id, actions_type)",
            "CREATE INDEX IF NOT EXISTS tags_to_episodes_episode_index ON tags_to_episodes (tags_to_episodes_episode_id)")
    }

    init {
        // Write-ahead logging lets reads continue while a write transaction is open.
        setWriteAheadLoggingEnabled(true)
    }

    override fun onCreate(db: SQLiteDatabase) {
        // A column with a DEFAULT starts new rows at that value when an insert leaves it out.
        for ((table, columns) in tables) db.execSQL("CREATE TABLE $table ($columns)")
        for (index in indexes) db.execSQL(index)
        // Runs only after every table and index exists.
        checkEpisodeFtsTable(context, db)
        db.createViews()
        // Called without the third argument here, as on every upgrade that does not cross version
        // 10.
        refreshAppCreatedFolders(context, db)
        // A new install gets the same default playlist that step 8 adds on upgrade.
        db.addDefaultUserPlaylist(context)
        buildPaidListenAds(context, db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Runs before every step so each migration below can rely on the newest tables and columns
        // being there.
        addMissingSchema(db)
        // Each check stands alone, so a file several versions behind runs every skipped step in
        // ascending order, e.g. from version 7 the steps for 8, 9 and 10 run.
        if (oldVersion < 2) backfillScoreTransactions(db)
        if (oldVersion < 3) promptScoresFix(db)
        if (oldVersion < 4) translateRemovedFromFeed(db)
        if (oldVersion < 5) recoverListenStates(db)
        if (oldVersion < 6) wipeTopics(db)
        if (oldVersion < 7) promptV2Migration(db, context)
        if (oldVersion < 8) db.addDefaultUserPlaylist(context)
        // Clears before building, so the ad feed is rebuilt rather than built a second time beside
        // the old one.
        if (oldVersion < 9) {
            clearPaidListenAds(context, db)
            buildPaidListenAds(context, db)
        }
        // Only an upgrade that crosses version 10 clears the stored etags and passes true; every
        // other upgrade refreshes the folders in the plain form.
        if (oldVersion < 10) {
            clearEtags(db)
            refreshAppCreatedFolders(context, db, true)
        } else {
            refreshAppCreatedFolders(context, db)
        }
        // Indexes go through addIndexAsync here, while onCreate runs them with execSQL.
        for (index in indexes) db.addIndexAsync(index)
        // The FTS table and the views are checked again on every upgrade, after the schema above
        // is in place.
        checkEpisodeFtsTable(context, db)
        db.createViews()
    }

    /** BackupAgent's copy has no downloads table, so a restored file gets it back here. */
    override fun onOpen(db: SQLiteDatabase) {
        // Skipped on read-only opens, where CREATE TABLE could not run; on a file that already has
        // downloads nothing happens.
        if (!db.isReadOnly && !db.doesTableExist("downloads")) {
            // Reuses the map's definition, so the table comes back with its UNIQUE episode id
            // column.
            db.execSQL("CREATE TABLE downloads (${tables["downloads"]})")
        }
    }

    /** Creates the tables an older file lacks and adds the columns its tables lack. */
    private fun addMissingSchema(db: SQLiteDatabase) {
        // Walks the tables in map order.
        for ((table, columns) in tables) {
            if (!db.doesTableExist(table)) {
                db.execSQL("CREATE TABLE $table ($columns)")
                // A table just created already has every column, so its column pass is skipped.
                continue
            }
            val existing = HashSet<String>()
            db.rawQuery("PRAGMA table_info($table)", null).use { c ->
                while (c.moveToNext()) existing.add(c.getString(c.getColumnIndexOrThrow("name")))
            }
            // Definitions are split on ", ", so no single column definition may itself contain ",
            // "; the first word of each piece is its column name.
            for (column in columns.split(", ")) {
                // e.g. a podcasts table lacking podcasts_undrapable gets ALTER TABLE podcasts ADD
                // COLUMN podcasts_undrapable INTEGER DEFAULT 0.
                if (column.substringBefore(' ') !in existing) {
                    // SQLite's ADD COLUMN does not accept a UNIQUE constraint, so that clause is
                    // stripped and a column added this way carries no uniqueness.
                    db.execSQL("ALTER TABLE $table ADD COLUMN ${column.replace(" UNIQUE ON CONFLICT REPLACE", "")}")
                }
            }
        }
    }
}
