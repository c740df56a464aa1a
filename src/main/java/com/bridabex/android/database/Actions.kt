/*
 * Builds the actions table's column names, each the table name plus an underscore plus a suffix,
 * and from them two column lists and one select query. The query left-joins each action to
 * episodes_with_podcast_data on its episode id and groups by action id, so one row comes back per
 * action. Where the action's own image, artist or message is null, the query reads the episode's
 * value instead. The companion initialises its properties in declaration order, so extendedColumns
 * exists before selectQuery copies it.
 */
package com.bridabex.android.database

import android.text.TextUtils
import java.util.Arrays

abstract class Actions {
    companion object : ActionColumns {

        val tableName: String get() = "actions"

        fun prefix() = tableName + '_'
        /**
         * prefix already ends in an underscore, so the id column is actions__id, with two
         * underscores.
         */
        fun idColumn() = prefix() + "_id"

        val episodeIdColumn: String get() = prefix() + "episode_id"

        val podcastIdColumn: String get() = prefix() + "podcast_id"

        fun episodeIdRef() = episodeIdColumn

        fun episodePodcastIdColumn() = "episodes_podcast_id"

        val timestampColumn: String get() = prefix() + "timestamp"

        val progressColumn: String get() = prefix() + "progress"

        val typeColumn: String get() = prefix() + "type"

        fun messageColumn() = prefix() + "message"

        fun imageUrlColumn() = prefix() + "image_url"

        fun artistColumn() = prefix() + "artist"

        fun groupIdColumn() = prefix() + "group_id"

        // The names UserScoreModel reads the columns by; deeplink holds an install attribution.
        fun getTimestamp() = timestampColumn
        fun getType() = typeColumn
        fun getEpisodeId() = episodeIdColumn
        fun getFeedId() = podcastIdColumn
        fun getDeeplink() = prefix() + "deeplink"


        /**
         * Holds only the action's own columns; the second entry returns the id again under the
         * name _id.
         */
        val projection = arrayOf(
            idColumn(),
            "${idColumn()} as _id",
            episodeIdColumn,
            podcastIdColumn,
            timestampColumn,
            progressColumn,
            typeColumn,
            messageColumn(),
            imageUrlColumn(),
            artistColumn(),
            groupIdColumn())

        @JvmField
        val extendedColumns = arrayOf(
            idColumn(),
            "${idColumn()} as _id",
            episodeIdColumn,
            podcastIdColumn,
            timestampColumn,
            progressColumn,
            "episodes_artist",
            "episodes_duration",
            "episodes_title",
            "podcasts_title",
            "episodes_published_at",
            "episodes_description",
            "episodes_image_url",
            episodePodcastIdColumn(),
            typeColumn,
            messageColumn(),
            imageUrlColumn(),
            artistColumn(),
            groupIdColumn(),
            "episodes_ref_guid",
            "episodes_ref_feed_url",
            "episodes_ref_url",
            "episodes_ref_title",
            "episodes_ref_description",
            "episodes_ref_image_url",
            "episodes_ref_podcast_title")

        // Image, artist and message fall back to the joined episode's values
        val selectQuery: String = run {
            // Works on a copy, so the replacements below leave extendedColumns untouched; the
            // fixed-size list still allows set. Each indexOf must find its column, or set gets
            // index -1 and throws.
            val columns = Arrays.asList(*extendedColumns.clone())
            // For example, actions_image_url becomes COALESCE(actions_image_url,
            // episodes_image_url) AS actions_image_url, so readers still find it under the same
            // name.
            columns[columns.indexOf(imageUrlColumn())] = "COALESCE(${imageUrlColumn()}, episodes_image_url) AS ${imageUrlColumn()}"
            columns[columns.indexOf(artistColumn())] = "COALESCE(${artistColumn()}, episodes_artist) AS ${artistColumn()}"
            columns[columns.indexOf(messageColumn())] = "COALESCE(${messageColumn()}, episodes_description) AS ${messageColumn()}"
            "SELECT ${TextUtils.join(", ", columns.toTypedArray())} " +
                    "FROM ${Actions.tableName} " +
                    "LEFT JOIN episodes_with_podcast_data " +
                    "ON ${Actions.episodeIdColumn} = episodes__id " +
                    "GROUP BY ${Actions.idColumn()}"
        }

    }
}
