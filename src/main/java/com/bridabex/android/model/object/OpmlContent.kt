/*
 * Models a stored or parsed OPML document together with an ordered, mutable list of sections.
 * fromMetadata builds it from parsed metadata with id -1 and converts each section. fromCursor
 * rebuilds only the row and leaves sections empty for the caller to add.
 */
package com.bridabex.android.model.`object`

import android.database.Cursor
import com.bridabex.android.database.OpmlTable
import com.bridabex.android.opml.model.OpmlMetadata

/**
 * A sectioned OPML document (an opml row) with its sections in order. curator is its subtitle; lastModified its etag.
 */
data class OpmlContent(val id: Long = -1L, val url: String?, val title: String?, val curator: String?, val description: String?,
                       val imageUrl: String?, val lastModified: String?) {

    /**
     * sections is not a constructor parameter, so the data class's equals, hashCode and copy
     * ignore it, and a copy starts with no sections.
     */
    private val sections = ArrayList<OpmlContentSection>()

    /**
     * Returns the backing list itself, so changes made by callers alter this object.
     */
    fun getSections(): MutableList<OpmlContentSection> = sections

    fun getSection(index: Int) = sections[index]

    fun addSection(section: OpmlContentSection) {
        sections.add(section)
    }

    companion object {
        @JvmStatic
        fun fromMetadata(m: OpmlMetadata) = OpmlContent(url = m.rowId, title = m.title, curator = m.subtitle, description = m.description,
                imageUrl = m.imageUri, lastModified = m.lastSyncTime).apply { m.sections.forEach { addSection(OpmlContentSection.fromMetadata(it)) } }

        @JvmStatic
        fun fromCursor(c: Cursor): OpmlContent {
            // Each column must be in the projection, because getColumnIndexOrThrow throws when one
            // is missing.
            fun str(col: String) = c.getString(c.getColumnIndexOrThrow(col))
            return OpmlContent(c.getLong(c.getColumnIndexOrThrow(OpmlTable.idColumn)), str(OpmlTable.urlColumn), str(OpmlTable.titleColumn),
                    str(OpmlTable.subtitleColumn), str(OpmlTable.descriptionColumn), str(OpmlTable.imageUrlColumn), str(OpmlTable.etagColumn))
        }
    }
}
