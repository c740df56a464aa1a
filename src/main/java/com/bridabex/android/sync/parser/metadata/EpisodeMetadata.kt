/*
 * EpisodeMetadataBuilder collects the parsed fields, and build() freezes them into the constructor
 * values. Fields set after parsing (order, greatest hit, stored row id and status, podcast id)
 * stay mutable on the built object. toContentValues reads both kinds to make the episodes row. The
 * read-only properties are other names for these fields.
 */
package com.bridabex.android.sync.parser.metadata

import android.content.ContentValues
import android.net.Uri
import android.util.Pair

/**
 * One feed item as parsed (FeedParser.readItem). rank is the first dismiss reason (-1 until ordered), sequenceIndex
 * the play order (-1 until ordered); localId and localStatus are the stored row's id and dismiss reason.
 */
class EpisodeMetadata private constructor(val guid: String?, val guidHash: String?, val title: String?, val description: String?,
                                          val mediaUri: Uri?, val imageUri: Uri?, val pubDate: Long, val duration: Long,
                                          val fileSize: Long, val season: Int, var rank: Int, val referenceFeedUrl: String?,
                                          val referenceGuid: String?, val afterGuid: String?, val tags: Array<String>?,
                                          val topics: List<Pair<String, Double>>) {

    /**
     * Defaults mean not ordered, not stored and no podcast yet. toContentValues writes
     * sequenceIndex even when it is still -1, and it never writes podcastId.
     */
    var sequenceIndex = -1
    var greatestHit = false
    var isNew = true
    var localId = -1L
    var localStatus = 0
    var podcastId = -1L

    val summary: String? get() = description
    /**
     * Null when the item has no media URI, and likewise imageUrl.
     */
    val url: String? get() = mediaUri?.toString()
    val imageUrl: String? get() = imageUri?.toString()
    val publishedAt: Long get() = pubDate
    val sequence: String? get() = afterGuid
    val playOrder: Int get() = sequenceIndex
    val id: Long get() = localId
    val dismissReason: Int get() = localStatus

    class EpisodeMetadataBuilder {
        private var guid: String? = null
        private var guidHash: String? = null
        private var title: String? = null
        private var description: String? = null
        private var mediaUri: Uri? = null
        private var imageUri: Uri? = null
        /**
         * Fields never set keep these values: 0 for the numbers, and rank -1, which leaves the
         * dismiss reason unwritten.
         */
        private var pubDate = 0L
        private var duration = 0L
        private var fileSize = 0L
        private var season = 0
        private var rank = -1
        private var referenceFeedUrl: String? = null
        private var referenceGuid: String? = null
        private var afterGuid: String? = null
        /**
         * build() passes tags as null when no category was added. The topics list is handed over
         * as this same object, so topics added after build also show on the built episode.
         */
        private val categories = ArrayList<String>()
        private val topics = ArrayList<Pair<String, Double>>()

        fun setGuid(guid: String?) { this.guid = guid }
        fun getGuid() = guid
        fun setGuidHash(guidHash: String?) { this.guidHash = guidHash }
        fun setTitle(title: String?) { this.title = title }
        fun setDescription(description: String?) { this.description = description }
        fun setMediaUri(mediaUri: Uri?) { this.mediaUri = mediaUri }
        fun getMediaUri() = mediaUri
        fun setImageUri(imageUri: Uri?) { this.imageUri = imageUri }
        fun setPubDate(pubDate: Long) { this.pubDate = pubDate }
        fun setDuration(duration: Long) { this.duration = duration }
        fun setFileSize(fileSize: Long) { this.fileSize = fileSize }
        fun setSeason(season: Int) { this.season = season }
        fun setRank(rank: Int) { this.rank = rank }
        fun setReferenceFeedUrl(url: String?) { referenceFeedUrl = url }
        fun setReferenceGuid(guid: String?) { referenceGuid = guid }
        fun setAfterGuid(guid: String?) { afterGuid = guid }
        fun addCategory(category: String) { categories.add(category) }
        fun addTopic(topic: Pair<String, Double>) { topics.add(topic) }

        fun build() = EpisodeMetadata(guid, guidHash, title, description, mediaUri, imageUri, pubDate, duration, fileSize, season,
                rank, referenceFeedUrl, referenceGuid, afterGuid, if (categories.isEmpty()) null else categories.toTypedArray(), topics)
    }

    companion object {
        /**
         * The episodes row of the item; a reference item starts unresolved (ref status 0). The dismiss reason is written
         * only once the rank is set.
         */
        @JvmStatic
        fun toContentValues(e: EpisodeMetadata) = ContentValues().apply {
            // A null field is put as a null value, so the column is written as NULL.
            put("episodes_guid", e.guid)
            put("episodes_guid_hashed", e.guidHash)
            put("episodes_title", e.title)
            put("episodes_description", e.description)
            put("episodes_url", e.url)
            put("episodes_image_url", e.imageUrl)
            put("episodes_published_at", e.pubDate)
            put("episodes_duration", e.duration)
            put("episodes_feed_file_length", e.fileSize)
            put("episodes_season", e.season)
            // Written on every call, -1 included if the episodes were never ordered.
            put("episodes_play_order", e.sequenceIndex)
            put("episodes_best_of", e.greatestHit)
            // Every row made here gets 0, whatever the stored row had.
            put("episodes_sweep", 0)
            // A rank of 2 writes dismiss reason 2; the default -1 leaves the key out, so an update
            // keeps the stored reason.
            if (e.rank >= 0) put("episodes_dismiss_reason", e.rank)
            // The reference columns are written only for reference items. episodes_ref_feed_url
            // may then still be null.
            if (e.referenceGuid != null) {
                put("episodes_ref_guid", e.referenceGuid)
                put("episodes_ref_feed_url", e.referenceFeedUrl)
                put("episodes_ref_status", 0)
            }
        }
    }
}
