/*
 * Defines the episode columns and the SQL that yields them. The query joins episodes with their
 * podcast, their type-2 listen rows, downloads and tags, and returns one row per episode with the
 * latest listen first. Two listen columns are selected under episodes_-prefixed aliases built from
 * Listens names. dismissReasonOrderingSql and Dismiss rank and classify episodes by dismiss
 * reason.
 */
package com.bridabex.android.database

import android.text.TextUtils
import java.util.Arrays

object Episodes {
    /**
     * Both aliases appear in columns as bare names, and baseSelectQuery swaps them for "<listen
     * column> AS <alias>".
     */
    @JvmField
    val idAlias = "episodes_" + Listens.listenIdColumn()

    @JvmField
    val orderAlias = "episodes_" + Listens.lastListenedColumn()

    @JvmField
    val columns = arrayOf("episodes__id",
          "episodes__id as _id",
          "episodes_guid",
          "episodes_guid_hashed",
          "episodes_podcast_id",
          "episodes_url",
          "episodes_final_url",
          "episodes_title",
          "episodes_description",
          "episodes_published_at",
          "podcasts_title",
          "podcasts_artist",
          "COALESCE(episodes_artist,podcasts_artist) AS episodes_artist",
          "episodes_image_url",
          "podcasts_image_url",
          "COALESCE(episodes_computed_duration,episodes_duration) AS episodes_duration",
          "episodes_computed_duration",
          orderAlias,
          idAlias,
          "podcasts_priority",
          "podcasts_play_order",
          "podcasts_list_status",
          "episodes_sweep",
          "episodes_removed_from_feed",
          "episodes_dismiss_on",
          "episodes_dismiss_reason",
          "episodes_season",
          "episodes_play_order",
          "episodes_best_of",
          "episodes_feed_file_length",
          "episodes_ref_status",
          "episodes_type",
          "episodes_ref_guid",
          "episodes_ref_feed_url",
          "episodes_ref_url",
          "podcasts_program_id",
          "episodes_ref_title",
          "episodes_ref_description",
          "episodes_ref_image_url",
          "episodes_ref_podcast_title",
          "episodes_ref_podcast_id",
          "episodes_src_added_at",
          "downloads_file_path",
          "downloads_status",
          "downloads_is_user_requested",
          "downloads_timestamp",
          "episodes_inserted_at",
          "podcasts_url",
          "episodes_tag",
          "podcasts_playback_speed",
          "podcasts_skip_silence",
          "podcasts_paid_listens",
          "episodes_description_compressed")

    // Listen columns are selected under their aliases and tags are concatenated into one column
    private val baseSelectQuery: String = run {
        // Works on a copy so Episodes.columns keeps the bare aliases; each indexOf must find its
        // entry, or set receives -1 and throws.
        val columns = Arrays.asList(*Episodes.columns.clone())
        columns[columns.indexOf(orderAlias)] = "${Listens.lastListenedColumn()} AS $orderAlias"
        columns[columns.indexOf(idAlias)] = "${Listens.listenIdColumn()} AS $idAlias"
        // The tag join yields one row per tag; the GROUP BY episodes__id in both finished queries
        // folds them, so tags a and b become "a,b", in an order SQLite does not fix.
        columns[columns.indexOf("episodes_tag")] = "GROUP_CONCAT(tags_tag, ',') AS episodes_tag"
        "SELECT ${TextUtils.join(", ", columns.toTypedArray())} " +
                "FROM episodes " +
                "LEFT JOIN podcasts ON episodes_podcast_id = podcasts__id " +
                "LEFT JOIN ${Listens.tableName()} ON episodes__id = ${Listens.episodeIdColumn()} " +
                "AND ${Listens.typeColumn()} = 2 " +
                "LEFT JOIN downloads ON episodes__id = downloads_episode_id " +
                "LEFT JOIN tags_to_episodes ON episodes__id = tags_to_episodes_episode_id " +
                "LEFT JOIN tags ON tags_to_episodes_tag_id = tags__id"
    }

    /**
     * baseSelectQuery ends before any WHERE or GROUP BY, so each variant adds its own clauses in
     * that order. This one has no WHERE, so episodes removed from the feed stay in.
     */
    val includeRemovedSql = "$baseSelectQuery GROUP BY episodes__id " +
            "ORDER BY ${Listens.lastListenedColumn()} DESC"

    val defaultViewSql = "$baseSelectQuery WHERE episodes_removed_from_feed = 0 " +
            "GROUP BY episodes__id " +
            "ORDER BY ${Listens.lastListenedColumn()} DESC"

    /**
     * Each reason gets a band of 100000 and play order sorts inside it: reason 6 with play order
     * 15 gives 100015. Unlisted or null reasons fall to ELSE, giving 1000000 plus the play order.
     */
    val dismissReasonOrderingSql = "(CASE episodes_dismiss_reason " +
            "WHEN 0 THEN 0 " +
            " WHEN 6 THEN 1 " +
            " WHEN 7 THEN 2 " +
            " WHEN 2 THEN 3 " +
            " WHEN 3 THEN 4 " +
            " ELSE 10 END * 100000) + episodes_play_order"

    object Dismiss {
        /**
         * Only code inside Dismiss can reassign it; 4 has no WHEN branch, so it sorts in the ELSE
         * band.
         */
        var sentinelReason = 4
            private set

        /**
         * True only for 0, 6 and 7, the top three ranks above, so sentinelReason 4 returns false.
         */
        @JvmStatic
        fun isUnheardReason(reason: Int): Boolean {
            return reason == 0 || reason == 7 || reason == 6
        }
    }
}
