/*
 * Represents one feed entry of an OPML section, built from parsed metadata, from a cursor row or
 * from a Parcel. writeToParcel and CREATOR must keep the same field order, because the Parcel
 * stores values without names. Only fromCursor can supply a real id, sectionId and contentType.
 */
package com.bridabex.android.model.`object`

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.bridabex.android.database.OpmlPodcastsTable
import com.bridabex.android.opml.model.OpmlNodeMetadata

/**
 * One feed of an OPML section (an opml_podcasts row). contentType is the XMLHelper.LinkType value found by a sync, 0 until then.
 */
data class OpmlContentNode(val id: Long = -1L, val sectionId: Long = -1L, val title: String?, val url: String,
                           val imageUrl: String? = null, val producer: String? = null, val description: String? = null,
                           val contentType: Int = 0) : Parcelable {

    val siteUrl: String get() = url

    /**
     * Fields are written in this order: id, sectionId, title, url, imageUrl, producer,
     * description, contentType. createFromParcel reads them in the same order, so a field added
     * here must be added there at the same position.
     */
    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeLong(id); p.writeLong(sectionId); p.writeString(title); p.writeString(url); p.writeString(imageUrl)
        p.writeString(producer); p.writeString(description); p.writeInt(contentType)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OpmlContentNode> {
            // A null url read back becomes the empty string, which keeps the url property
            // non-null.
            override fun createFromParcel(p: Parcel) = OpmlContentNode(p.readLong(), p.readLong(), p.readString(), p.readString().orEmpty(),
                    p.readString(), p.readString(), p.readString(), p.readInt())
            override fun newArray(size: Int) = arrayOfNulls<OpmlContentNode>(size)
        }

        /**
         * Nodes built from metadata have no row yet: id and sectionId are -1 and contentType is 0.
         * The metadata's subtitle becomes producer.
         */
        @JvmStatic
        fun fromMetadata(node: OpmlNodeMetadata) = OpmlContentNode(title = node.title, url = node.feedUrl, imageUrl = node.imageUrl,
                producer = node.subtitle, description = node.description)

        @JvmStatic
        fun fromOpmlMetadata(nodes: List<OpmlNodeMetadata>) = nodes.map { fromMetadata(it) }

        /**
         * A null feed url column becomes the empty string, and any missing column makes
         * getColumnIndexOrThrow throw.
         */
        @JvmStatic
        fun fromCursor(c: Cursor) = OpmlContentNode(c.getLong(c.getColumnIndexOrThrow(OpmlPodcastsTable.idColumn)),
                c.getLong(c.getColumnIndexOrThrow(OpmlPodcastsTable.parentSectionColumn)),
                c.getString(c.getColumnIndexOrThrow(OpmlPodcastsTable.titleColumn)),
                c.getString(c.getColumnIndexOrThrow(OpmlPodcastsTable.refFeedUrlColumn)).orEmpty(),
                c.getString(c.getColumnIndexOrThrow(OpmlPodcastsTable.imageUrlColumn)),
                c.getString(c.getColumnIndexOrThrow(OpmlPodcastsTable.subtitleColumn)),
                c.getString(c.getColumnIndexOrThrow(OpmlPodcastsTable.descriptionColumn)),
                c.getInt(c.getColumnIndexOrThrow(OpmlPodcastsTable.typeColumn)))

        /** Every row from the cursor's current position on. */
        @JvmStatic
        fun listFromCursor(c: Cursor?): List<OpmlContentNode> {
            // Reading starts with moveToNext, so a fresh cursor positioned before its first row
            // yields every row, and a null cursor yields an empty list. The cursor is not closed
            // here.
            val nodes = ArrayList<OpmlContentNode>()
            while (c != null && c.moveToNext()) nodes.add(fromCursor(c))
            return nodes
        }
    }
}
