/*
 * Holds one OPML section with its ordered child nodes, and builds it from parsed metadata, from a
 * cursor row or from a Parcel. The nodes are not a constructor parameter, so the data class's
 * equals, hashCode and copy ignore them. They are appended after construction, through
 * addCollection or readTypedList.
 */
package com.bridabex.android.model.`object`

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.bridabex.android.database.OpmlSectionsTable
import com.bridabex.android.opml.model.OpmlSectionMetadata

/**
 * One section of an OPML document (an opml_sections row) and its feeds. type is the section style; url is its link,
 * curatedBy the link text. lastModified holds the parent opml row id, as OpmlSectionMetadata stores it.
 */
data class OpmlContentSection(val id: Long, val type: Int, val slug: String?, val title: String, val description: String?,
                              val iconName: String?, val imageUrl: String?, val url: String?, val curatedBy: String?,
                              var position: Int?, var lastModified: Long?) : Parcelable {

    /**
     * getItems and getCollections both return this same live list, so a change made through either
     * one shows in the other and in writeToParcel.
     */
    private val items = ArrayList<OpmlContentNode>()

    val icon: String? get() = iconName
    val curatedByUrl: String? get() = url

    fun getItems(): MutableList<OpmlContentNode> = items

    fun getCollections(): MutableList<OpmlContentNode> = items

    fun addCollection(node: OpmlContentNode) {
        items.add(node)
    }

    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeLong(id); p.writeInt(type); p.writeString(slug); p.writeString(title); p.writeString(description)
        p.writeString(iconName); p.writeString(imageUrl); p.writeString(url); p.writeString(curatedBy)
        // writeValue keeps a null position or lastModified as null. The items go last so that
        // createFromParcel can read them in its apply block, after the eleven constructor fields.
        p.writeValue(position); p.writeValue(lastModified); p.writeTypedList(items)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OpmlContentSection> {
            // A null title read back becomes an empty string, because title is non-null.
            override fun createFromParcel(p: Parcel) = OpmlContentSection(p.readLong(), p.readInt(), p.readString(), p.readString().orEmpty(),
                    p.readString(), p.readString(), p.readString(), p.readString(), p.readString(), p.readValue(null) as Int?,
                    p.readValue(null) as Long?).apply { p.readTypedList(items, OpmlContentNode.CREATOR) }
            override fun newArray(size: Int) = arrayOfNulls<OpmlContentSection>(size)
        }

        /**
         * A section built from metadata has id -1, and each metadata node is converted and
         * appended in the metadata's order.
         */
        @JvmStatic
        fun fromMetadata(s: OpmlSectionMetadata) = OpmlContentSection(-1L, s.style, s.slug, s.title, s.subtitle, s.icon, s.imageUri,
                s.link, s.linkText, s.position, s.lastModified).apply { s.nodes.forEach { addCollection(OpmlContentNode.fromMetadata(it)) } }

        @JvmStatic
        fun fromCursor(c: Cursor): OpmlContentSection {
            // getColumnIndexOrThrow makes a missing column throw instead of reading index -1.
            fun str(col: String) = c.getString(c.getColumnIndexOrThrow(col))
            // Unlike fromMetadata, this path always gives a non-null position and lastModified,
            // because they are read with getInt and getLong.
            return OpmlContentSection(c.getLong(c.getColumnIndexOrThrow(OpmlSectionsTable.idColumn)),
                    c.getInt(c.getColumnIndexOrThrow(OpmlSectionsTable.styleColumn)), str(OpmlSectionsTable.sectionIdColumn),
                    str(OpmlSectionsTable.titleColumn).orEmpty(), str(OpmlSectionsTable.subtitleColumn), str(OpmlSectionsTable.iconColumn),
                    str(OpmlSectionsTable.imageUrlColumn), str(OpmlSectionsTable.linkColumn), str(OpmlSectionsTable.linkTextColumn),
                    c.getInt(c.getColumnIndexOrThrow(OpmlSectionsTable.orderColumn)),
                    c.getLong(c.getColumnIndexOrThrow(OpmlSectionsTable.parentOpmlIdColumn)))
        }
    }
}
