/*
 * Models a show built from a podcasts cursor row, from a curated OPML node or from a Parcel, and
 * exposes its fields again through several alias getters. writeToParcel writes the eighteen
 * constructor values in order, then showColor and the serialized callsToAction. The private Parcel
 * constructor reads them back in that same order, so the two must change together. isProgramId
 * tells a UUID program id from a slug.
 */
package com.bridabex.android.model.`object`

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.bridabex.android.sync.parser.metadata.CtaMetadata

/**
 * One podcasts row (PodcastsTable.columns). siteUrl and featured come from curated OPML, not from the table.
 */
class Podcast(val id: Long = -1L, val title: String? = null, val imageUrl: String? = null, val programId: String? = null,
              val slug: String? = null, val url: String? = null, val description: String? = null, val author: String? = null,
              val syncStatus: Int = 0, val lastSync: Long = 0L, val priority: Int = 0, val listStatus: Int = 0,
              val unheardCount: Int = 0, val themeHero: String? = null, val recipient: String? = null,
              val acceptsTips: Boolean = false, val siteUrl: String? = null, val featured: Int = 0) : Parcelable {

    /**
     * This is not a constructor value, so it is set after construction. It is parceled with
     * writeValue so that null survives the round trip.
     */
    var showColor: Int? = null

    /** The feed's calls to action, from the podcasts_calls_to_action column. */
    var callsToAction: List<CtaMetadata> = emptyList()

    val feedUrl: String? get() = url
    val summary: String? get() = description
    val publisher: String? get() = author
    val logoUrl: String? get() = themeHero
    val feedGuid: String? get() = programId
    val guid: String? get() = programId
    val followKey: Int get() = priority
    val followPriority: Int get() = priority
    val podcastUid: String? get() = url
    /**
     * Any priority of 1 or more counts as followed, for example 2 gives true; the default 0 does
     * not.
     */
    val isFollowed: Boolean get() = priority >= 1
    val lastUpdated: Long get() = lastSync
    /**
     * Any non-zero status, a negative one included, counts as needing sync.
     */
    val needsSync: Boolean get() = syncStatus != 0
    val hasNewEpisodes: Boolean get() = unheardCount > 0
    val isPlaylist: Boolean get() = listStatus != 0
    val isTippable: Boolean get() = acceptsTips
    val donationUrl: String? get() = recipient
    /**
     * Prefers slug and falls back to programId; the result is null when both are null.
     */
    val code: String? get() = slug ?: programId
    val metadataVersion: Long get() = lastSync

    /**
     * acceptsTips arrives as an int and is true for any non-zero value, which matches the 1 or 0
     * that writeToParcel writes.
     */
    private constructor(p: Parcel) : this(p.readLong(), p.readString(), p.readString(), p.readString(), p.readString(),
            p.readString(), p.readString(), p.readString(), p.readInt(), p.readLong(), p.readInt(), p.readInt(), p.readInt(),
            p.readString(), p.readString(), p.readInt() != 0, p.readString(), p.readInt()) {
        // These two reads take the values that writeToParcel appends after the constructor fields.
        showColor = p.readValue(null) as Int?
        callsToAction = CtaMetadata.deserialize(p.readString()!!)
    }

    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeLong(id); p.writeString(title); p.writeString(imageUrl); p.writeString(programId); p.writeString(slug)
        p.writeString(url); p.writeString(description); p.writeString(author); p.writeInt(syncStatus); p.writeLong(lastSync)
        p.writeInt(priority); p.writeInt(listStatus); p.writeInt(unheardCount); p.writeString(themeHero)
        p.writeString(recipient); p.writeInt(if (acceptsTips) 1 else 0); p.writeString(siteUrl); p.writeInt(featured)
        p.writeValue(showColor)
        p.writeString(CtaMetadata.serialize(callsToAction))
    }

    override fun describeContents() = 0

    companion object {
        /**
         * Matches eight, four, four, four and twelve hex digits in either case. Regex.matches
         * needs the whole string to match, so a UUID with anything around it counts as a slug.
         */
        private val programIdPattern = Regex("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")

        @JvmField
        val CREATOR = object : Parcelable.Creator<Podcast> {
            override fun createFromParcel(p: Parcel) = Podcast(p)
            override fun newArray(size: Int) = arrayOfNulls<Podcast>(size)
        }

        /** A program id is a UUID; anything else names a podcast by its slug. */
        @JvmStatic
        fun isProgramId(programIdOrSlug: String) = programIdPattern.matches(programIdOrSlug)

        /**
         * The node supplies no id or priority, so the result keeps id -1 and isFollowed is false.
         */
        @JvmStatic
        fun fromCollection(node: OpmlContentNode) = Podcast(title = node.title, imageUrl = node.imageUrl, url = node.url,
                description = node.description, author = node.producer)

        @JvmStatic
        fun fromCursor(c: Cursor): Podcast {
            // getColumnIndex returns -1 for a column missing from the projection, so a missing
            // column and an SQL NULL both give null instead of throwing.
            fun str(col: String) = c.getColumnIndex(col).let { if (it < 0 || c.isNull(it)) null else c.getString(it) }
            // A missing or NULL number reads as 0; the int fields are narrowed with toInt.
            fun num(col: String) = c.getColumnIndex(col).let { if (it < 0 || c.isNull(it)) 0L else c.getLong(it) }
            return Podcast(num("podcasts__id"), str("podcasts_title"), str("podcasts_image_url"), str("podcasts_program_id"),
                    str("podcasts_slug"), str("podcasts_url"), str("podcasts_description"), str("podcasts_artist"),
                    num("podcasts_sync_status").toInt(), num("podcasts_last_sync"), num("podcasts_priority").toInt(),
                    num("podcasts_list_status").toInt(), num("podcasts_unheard_count").toInt(), str("podcasts_theme_hero"),
                    str("podcasts_recipient"), num("podcasts_accepts_tips") != 0L).apply {
                // A missing or NULL column leaves an empty list, and deserialize is not called.
                callsToAction = str("podcasts_calls_to_action")?.let { CtaMetadata.deserialize(it) } ?: emptyList()
            }
        }
    }
}
