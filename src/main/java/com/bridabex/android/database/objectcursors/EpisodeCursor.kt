/*
 * Wraps a database Cursor over a joined episode query and exposes each column of the current row
 * as a typed property. The ObjectCursor.create factory calls cacheIndices right after construction
 * to look up column positions. Until then every index is -1, and each getter logs a warning and
 * returns 0, null or an empty list. Getters read whichever row the wrapped cursor is on, so
 * callers position it first. Some accessors fall back from one column to another, and
 * playbackState is set from outside and used only to find the row of the active queue item.
 */
package com.bridabex.android.database.objectcursors

import android.database.Cursor
import android.support.v4.media.session.PlaybackStateCompat
import com.bridabex.android.database.Episodes
import com.bridabex.android.database.objectcursors.abstracts.ObjectCursor
import com.bridabex.android.util.decompress

class EpisodeCursor(sourceCursor: Cursor) : ObjectCursor(sourceCursor) {
    // cursor indices
    private var idIndex: Int = -1
    private var podcastIdIndex: Int = -1

    private var titleIndex: Int = -1
    private var descriptionIndex: Int = -1
    /**
     * Blob column holding a compressed description; the description getter reads it only when the
     * plain text column gives null or an empty string.
     */
    private var descriptionCompressedIndex = -1
    private var imageUrlIndex: Int = -1

    private var publishedAtIndex: Int = -1
    private var durationIndex: Int = -1
    private var tagIndex: Int = -1

    private var dismissReasonIndex: Int = -1
    private var typeIndex: Int = -1

    // ref* columns
    private var refStatusIndex: Int = -1
    private var refGuidIndex: Int = -1
    private var refTitleIndex: Int = -1
    private var refDescriptionIndex: Int = -1
    private var refImageUrlIndex: Int = -1
    private var srcAddedAtIndex: Int = -1
    private var refPodcastIdIndex: Int = -1
    private var refFeedUrlIndex: Int = -1

    // podcast info
    private var podcastTitleIndex: Int = -1
    private var podcastImageUrlIndex: Int = -1
    private var paidListensIndex: Int = -1

    // aliased indices
    private var idAliasIndex: Int = -1
    private var orderAliasIndex: Int = -1

    private var downloadsStatusIndex: Int = -1
    private var progressIndex: Int = -1

    /**
     * Assigned by callers; getCurrentPosition reads its active queue item id, and a null state
     * makes the search look for id -1.
     */
    var playbackState: PlaybackStateCompat? = null

    /**
     * Prefers the ref image, then the episode's own image, then an empty string; for example, a
     * null ref image and an episode image "a.png" give "a.png".
     */
    fun getImageUrlOrEmpty(): String = refImageUrl ?: imageUrl ?: ""

    /**
     * Returns the row index whose id equals the active queue item id, or -1 when there is no match
     * or the cursor is empty. indexForId walks every row from the first and then moves back to the
     * previous position, so it costs a full scan.
     */
    fun getCurrentPosition(): Int {
        val episodeId: Long = playbackState?.activeQueueItemId ?: -1L
        return indexForId(episodeId)
    }

    // Episode title, falling back to the ref title
    fun getTitle(): String {
        // If both the episode title and the ref title are null, the !! throws a
        // NullPointerException.
        return episodeTitle ?: refTitle!!
    }

    /**
     * Gives 0 when the id column was not found, because getLongSafe falls back to 0.
     */
    fun readId(): Long = getLongSafe(sourceCursor, idIndex)

    val duration: Long
        get() = getLongSafe(sourceCursor, durationIndex)

    val refDescription: String?
        get() = getStringSafe(sourceCursor, refDescriptionIndex)
    val refGuid: String?
        get() = getStringSafe(sourceCursor, refGuidIndex)
    val refImageUrl: String?
        get() = getStringSafe(sourceCursor, refImageUrlIndex)
    val refTitle: String?
        get() = getStringSafe(sourceCursor, refTitleIndex)
    val refPodcastId: Long?
        get() = getLongSafe(sourceCursor, refPodcastIdIndex)
    val refFeedUrl: String?
        get() = getStringSafe(sourceCursor, refFeedUrlIndex)
    val srcAddedAt: Long?
        get() = getLongSafe(sourceCursor, srcAddedAtIndex)

    private fun readDescriptionRaw(): String? = getStringSafe(sourceCursor, descriptionIndex)

    private fun readDescriptionBytes(): ByteArray? = getBlobSafe(sourceCursor, descriptionCompressedIndex)

    val description: String?
        get() {
            var descTxt = readDescriptionRaw()
            val descBytes = readDescriptionBytes()
            // Non-empty plain text always wins. The blob is decompressed only when the text is
            // null or empty and a blob exists. For example, text "" with a blob returns the
            // decompressed blob, while null text with no blob returns null.
            if (descBytes != null && descTxt.isNullOrEmpty()) {
                descTxt = descBytes.decompress()
            }
            return descTxt
        }

    val downloadsStatus: Int
        get() = getIntSafe(sourceCursor, downloadsStatusIndex)

    val dismissReason: Int
        get() = getIntSafe(sourceCursor, dismissReasonIndex)

    val podcastId: Long
        get() = getLongSafe(sourceCursor, podcastIdIndex)

    val imageUrl: String?
        get() = getStringSafe(sourceCursor, imageUrlIndex)

    val publishedAt: Long
        get() = getLongSafe(sourceCursor, publishedAtIndex)

    val tags: ArrayList<String>
        get() = getStringListSafe(sourceCursor, tagIndex)

    val episodeTitle: String?
        get() = getStringSafe(sourceCursor, titleIndex)

    val type: Int
        get() = getIntSafe(sourceCursor, typeIndex)

    val refStatus: Int
        get() = getIntSafe(sourceCursor, refStatusIndex)

    val idAliasValue: Long
        get() = getLongSafe(sourceCursor, idAliasIndex)

    val orderAliasValue: Long
        get() = getLongSafe(sourceCursor, orderAliasIndex)

    /** podcast information */
    val podcastTitle: String?
        get() = getStringSafe(sourceCursor, podcastTitleIndex)

    /**
     * Any positive stored count reads as true; 0, a negative value or a missing column reads as
     * false.
     */
    val hasPaidListens: Boolean
        get() = getIntSafe(sourceCursor, paidListensIndex) > 0

    val podcastImageUrl: String?
        get() = getStringSafe(sourceCursor, podcastImageUrlIndex)

    /** Seconds heard, where the query joins a listen row (actions_progress); 0 otherwise. */
    val progress: Long
        get() = getLongSafe(sourceCursor, progressIndex)

    /**
     * Unlike getImageUrlOrEmpty, this falls back to the podcast's image rather than the episode's
     * own image.
     */
    fun getArtworkUrl(): String =
            refImageUrl ?: podcastImageUrl ?: ""

    /**
     * Supplies ObjectCursor.id, which indexForId compares row by row.
     */
    override fun getIdImpl(): Long = readId()

    /**
     * Must run before any getter is used, since the fields keep -1 until then. getColumnIndex
     * returns -1 for any name missing from the query's columns. Calls whose result is not assigned
     * leave every field unchanged, including the lookups that pass whole COALESCE expressions as
     * names.
     */
    override fun cacheIndices() {
        sourceCursor?.apply {
            idIndex = getColumnIndex("episodes__id")
            // The base-class setIdIndex does nothing, so readId depends only on idIndex assigned
            // just above.
            setIdIndex(idIndex)
            podcastIdIndex = getColumnIndex("episodes_podcast_id")
            progressIndex = getColumnIndex("actions_progress")
            getColumnIndex("episodes_guid")
            getColumnIndex("episodes_guid_hashed")
            getColumnIndex("episodes_url")
            getColumnIndex("episodes_final_url")
            titleIndex = getColumnIndex("episodes_title")
            descriptionIndex = getColumnIndex("episodes_description")
            descriptionCompressedIndex = getColumnIndex("episodes_description_compressed")
            imageUrlIndex = getColumnIndex("episodes_image_url")
            publishedAtIndex = getColumnIndex("episodes_published_at")
            getColumnIndex("episodes_feed_file_length")
            getColumnIndex("episodes_computed_duration")
            durationIndex = getColumnIndex("episodes_duration")
            getColumnIndex("episodes_artist")
            tagIndex = getColumnIndex("episodes_tag")
            getColumnIndex("episodes_play_order")
            getColumnIndex("episodes_best_of")
            dismissReasonIndex = getColumnIndex("episodes_dismiss_reason")
            getColumnIndex("episodes_dismiss_on")
            getColumnIndex("episodes_inserted_at")
            typeIndex = getColumnIndex("episodes_type")
            getColumnIndex("episodes_sweep")
            refStatusIndex = getColumnIndex("episodes_ref_status")
            refGuidIndex = getColumnIndex("episodes_ref_guid")
            getColumnIndex("episodes_ref_url")
            refTitleIndex = getColumnIndex("episodes_ref_title")
            refDescriptionIndex = getColumnIndex("episodes_ref_description")
            refImageUrlIndex = getColumnIndex("episodes_ref_image_url")
            srcAddedAtIndex = getColumnIndex("episodes_src_added_at")
            getColumnIndex("episodes_src_dismiss_reason")
            refPodcastIdIndex = getColumnIndex("episodes_ref_podcast_id")
            refFeedUrlIndex = getColumnIndex("episodes_ref_feed_url")
            getColumnIndex("episodes_ref_podcast_title")
            getColumnIndex("podcasts_program_id")
            getColumnIndex("podcasts_url")
            podcastTitleIndex = getColumnIndex("podcasts_title")
            getColumnIndex("podcasts_artist")
            podcastImageUrlIndex = getColumnIndex("podcasts_image_url")
            getColumnIndex("podcasts_play_order")
            paidListensIndex = getColumnIndex("podcasts_paid_listens")
            getColumnIndex("podcasts_priority")
            getColumnIndex("podcasts_list_status")
            getColumnIndex("podcasts_playback_speed")
            getColumnIndex("podcasts_skip_silence")
            // The alias column names come from constants on Episodes rather than string literals.
            idAliasIndex = getColumnIndex(Episodes.idAlias)
            orderAliasIndex = getColumnIndex(Episodes.orderAlias)
            downloadsStatusIndex = getColumnIndex("downloads_status")
            getColumnIndex("downloads_file_path")
            getColumnIndex("downloads_is_user_requested")
            getColumnIndex("downloads_timestamp")
            getColumnIndex("COALESCE(episodes_artist,podcasts_artist) AS episodes_artist")
            getColumnIndex("COALESCE(episodes_computed_duration,episodes_duration) AS episodes_duration")
        }
    }
}
