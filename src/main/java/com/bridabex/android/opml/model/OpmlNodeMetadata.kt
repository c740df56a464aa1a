/*
 * One feed entry: a required feed URL, an optional title and optional display text, plus order and
 * time fields that are set after construction. toContentValues maps all of these onto
 * OpmlPodcastsTable columns.
 */
package com.bridabex.android.opml.model

import android.content.ContentValues
import com.bridabex.android.database.OpmlPodcastsTable

data class OpmlNodeMetadata(val feedUrl: String,
                            val title: String?,
                            val subtitle: String? = null,
                            val description: String? = null,
                            val imageUrl: String? = null) {

    /**
     * The nullable feedUrl is forced with !!, so a null URL throws NullPointerException. The
     * reader calls this only after checking that the URL is non-empty.
     */
    constructor(feedUrl: String?, title: String?) : this (
        feedUrl!!, title, null, null, null
    )

    var position: Int? = null
    var createdAt: Long? = null
    var updatedAt: Long? = null

    fun toContentValues(): ContentValues {
        val nodeMetadataContentValues = ContentValues()
        nodeMetadataContentValues.put(OpmlPodcastsTable.titleColumn, title)
        nodeMetadataContentValues.put(OpmlPodcastsTable.refFeedUrlColumn, feedUrl)
        nodeMetadataContentValues.put(OpmlPodcastsTable.imageUrlColumn, imageUrl)
        nodeMetadataContentValues.put(OpmlPodcastsTable.subtitleColumn, subtitle)
        nodeMetadataContentValues.put(OpmlPodcastsTable.descriptionColumn, description)
        // createdAt is written to the parent section column and updatedAt to the parent OPML id
        // column. Fields that are still null are stored as null.
        nodeMetadataContentValues.put(OpmlPodcastsTable.parentSectionColumn, createdAt)
        nodeMetadataContentValues.put(OpmlPodcastsTable.parentOpmlIdColumn, updatedAt)
        nodeMetadataContentValues.put(OpmlPodcastsTable.orderColumn, position)

        return nodeMetadataContentValues
    }
}
