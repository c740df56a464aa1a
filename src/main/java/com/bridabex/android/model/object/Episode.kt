/*
 * Holds one episode's columns as mutable fields, filled either from a cursor by fromCursor or by
 * Builder for parsed values. fromCursor reads a column only when the cursor has it and its value
 * is not null, so one method serves both episode rows and user playlist rows. Where both kinds of
 * column exist, the episodes_* column is preferred. Many read-only properties are alternate names
 * over the same few fields. Equality and hashing use only id, so any two episodes still at id -1
 * are equal.
 */
package com.bridabex.android.model.`object`

import android.database.Cursor
import com.bridabex.android.util.decompress

/**
 * One episode row (Episodes.columns) or one user playlist episode row (UserPlaylistEpisodesQuery.columns);
 * columns absent from the cursor keep their defaults. Equal when the ids are equal.
 */
class Episode : java.io.Serializable {
    var id = -1L
    var guid: String? = null
    var itemId: String? = null
    var podcastId = -1L
    var url: String? = null
    var finalUrl: String? = null
    var episodeTitle: String? = null
    var description: String? = null
    var publishedAt = 0L
    var podcastTitle: String? = null
    var imageUrl: String? = null
    var podcastImageUrl: String? = null
    var duration = 0L
    var seasonNumber = 0
    var dismissReason = 0
    var type = 0
    var refGuid: String? = null
    var refTitle: String? = null
    var refImageUrl: String? = null
    /**
     * This is null when the column is absent or null, unlike podcastId, which keeps -1.
     */
    var refPodcastId: Long? = null
    var programId: String? = null
    var podcastUrl: String? = null
    var downloadsStatus = 0
    /**
     * fromCursor fills this by splitting a comma-joined column; it stays null when that column is
     * absent.
     */
    var tags: List<String>? = null
    var paidListens = false
    var lastListened = 0L
    /** Seconds heard, from a listen row (actions_progress) where the query has one. */
    var progress = 0L
    // user playlist episode columns
    var playlistEpisodeId = -1L
    var playlistId = -1L
    var playlistServerId: String? = null
    var serverEpisodeId: String? = null
    var reaction: String? = null
    var syncStatus = 0

    /** The ref title of a reference episode when it has no title of its own. */
    val title: String? get() = episodeTitle ?: refTitle
    val summary: String? get() = description
    val pubDate: Long get() = publishedAt
    val showId: Long get() = podcastId
    val feedId: Long get() = podcastId
    val podcastKey: Long get() = podcastId
    val show: Long get() = podcastId
    /**
     * Gives -1 when the episode has no ref podcast id.
     */
    val preferredFeedId: Long get() = refPodcastId ?: -1L
    val sourcePodcastId: Long get() = preferredFeedId
    val episodeUid: String? get() = guid
    val playlistEntryId: Long get() = playlistEpisodeId
    val downloadStatus: Int get() = downloadsStatus
    /** 0 while unheard or partly heard (dismiss reasons 0, 6, 7, as Episodes.Dismiss), else 1. */
    val heardStatus: Int get() = if (dismissReason == 0 || dismissReason == 6 || dismissReason == 7) 0 else 1
    val rollType: Int get() = type
    val isHeard: Boolean get() = heardStatus != 0
    val state: Int get() = downloadsStatus
    val feedSyncStatus: Int get() = syncStatus
    val groupId: String? get() = programId
    /**
     * Reference episodes, those with refGuid set, expose their own guid and program id here; all
     * others give null.
     */
    val playlistGuid: String? get() = if (refGuid != null) guid else null
    val playlistGroupId: String? get() = if (refGuid != null) programId else null
    /**
     * Prefers the ref image, then the episode image, and gives an empty string when both are null.
     * artworkUrl falls back to the show image instead of the episode image.
     */
    val imageUrlOrEmpty: String get() = refImageUrl ?: imageUrl ?: ""
    val artworkUrl: String get() = refImageUrl ?: podcastImageUrl ?: ""

    fun hasPaidListens() = paidListens
    fun serverSyncStatus() = syncStatus

    override fun equals(other: Any?) = other is Episode && other.id == id
    override fun hashCode() = id.hashCode()

    /**
     * Builds an episode from parsed values; id and podcastId stay at -1.
     */
    class Builder {
        private val episode = Episode()
        fun setGuid(guid: String?) = apply { episode.guid = guid }
        fun setTitle(title: String?) = apply { episode.episodeTitle = title }
        fun setSummary(summary: String?) = apply { episode.description = summary }
        fun setPubDate(pubDate: Long) = apply { episode.publishedAt = pubDate }
        fun setTags(tags: List<String>?) = apply { episode.tags = tags }
        fun setUrl(url: String?) = apply { episode.url = url }
        fun setImageUrl(imageUrl: String?) = apply { episode.imageUrl = imageUrl }
        fun build() = episode
    }

    companion object {
        @JvmStatic
        fun from(cursor: Cursor) = fromCursor(cursor)

        /**
         * The episode at the cursor's row; lastListened comes from actionCursor's row when it is given.
         */
        @JvmStatic
        @JvmOverloads
        fun fromCursor(cursor: Cursor, actionCursor: Cursor? = null) = Episode().apply {
            // has gates the other helpers: a missing column and an SQL NULL both make str, lng and
            // int return null, so the defaults after ?: apply.
            fun has(c: String) = cursor.getColumnIndex(c).let { it >= 0 && !cursor.isNull(it) }
            fun str(c: String) = if (has(c)) cursor.getString(cursor.getColumnIndex(c)) else null
            fun lng(c: String) = if (has(c)) cursor.getLong(cursor.getColumnIndex(c)) else null
            fun int(c: String) = if (has(c)) cursor.getInt(cursor.getColumnIndex(c)) else null
            // For id and podcastId, the fallback is the field's own initial value, -1.
            id = lng("episodes__id") ?: id
            guid = str("episodes_guid") ?: str("user_playlist_episodes_guid")
            itemId = str("episodes_guid_hashed")
            podcastId = lng("episodes_podcast_id") ?: podcastId
            url = str("episodes_url") ?: str("user_playlist_episodes_url")
            finalUrl = str("episodes_final_url")
            episodeTitle = str("episodes_title")
            // The plain description wins. The compressed blob is decompressed only when the text
            // column is absent or null.
            description = str("episodes_description")
                ?: if (has("episodes_description_compressed")) cursor.getBlob(cursor.getColumnIndex("episodes_description_compressed")).decompress() else null
            publishedAt = lng("episodes_published_at") ?: 0L
            podcastTitle = str("podcasts_title")
            imageUrl = str("episodes_image_url")
            podcastImageUrl = str("podcasts_image_url")
            duration = lng("episodes_duration") ?: 0L
            seasonNumber = int("episodes_season") ?: 0
            dismissReason = int("episodes_dismiss_reason") ?: 0
            type = int("episodes_type") ?: 0
            refGuid = str("episodes_ref_guid")
            refTitle = str("episodes_ref_title")
            refImageUrl = str("episodes_ref_image_url")
            refPodcastId = lng("episodes_ref_podcast_id")
            programId = str("podcasts_program_id")
            podcastUrl = str("podcasts_url")
            downloadsStatus = int("downloads_status") ?: 0
            // A value of 'a,b' gives [a, b]. The parts are not trimmed, so 'a, b' keeps the
            // leading space on its second element.
            tags = (str("episodes_tag") ?: str("user_playlist_episodes_tag"))?.split(",")
            // Any positive count means paid; an absent column or 0 gives false.
            paidListens = (int("podcasts_paid_listens") ?: 0) > 0
            playlistEpisodeId = lng("user_playlist_episodes__id") ?: -1L
            playlistId = lng("user_playlist_episodes_user_playlist_id") ?: -1L
            playlistServerId = str("user_playlists_server_id")
            serverEpisodeId = str("user_playlist_episodes_server_id")
            reaction = str("user_playlist_episodes_reaction")
            syncStatus = int("user_playlist_episodes_server_sync_status") ?: 0
            // lastListened comes only from actionCursor, and only when it has actions_timestamp;
            // otherwise it stays 0. The value is read from whatever row the caller has positioned
            // that cursor on.
            actionCursor?.let { a -> a.getColumnIndex("actions_timestamp").takeIf { it >= 0 }?.let { lastListened = a.getLong(it) } }
            // progress reads actions_progress from actionCursor when one is given, and from the
            // episode cursor itself otherwise, for queries that join a listen row. An absent
            // column gives 0.
            progress = (actionCursor ?: cursor).let { a -> a.getColumnIndex("actions_progress").takeIf { it >= 0 }?.let { a.getLong(it) } } ?: 0L
        }
    }
}
