/*
 * Holds an OPML document's header fields and an ordered list of its sections, and maps the header
 * into ContentValues for OpmlTable.
 */
package com.bridabex.android.opml.model

import android.content.ContentValues
import com.bridabex.android.database.OpmlTable

data class OpmlMetadata(val title: String? = null,
                        val subtitle: String? = null,
                        val description: String? = null,
                        val imageUri: String? = null) {
    var rowId: String? = null
    var lastSyncTime: String? = null
    /**
     * Sections keep the order in which addSections appended them; getSection throws for any index
     * outside 0 until sections.size.
     */
    val sections = ArrayList<OpmlSectionMetadata>()

    fun addSections(sections: List<OpmlSectionMetadata>) {
        this.sections.addAll(sections)
    }

    fun getSection(index: Int): OpmlSectionMetadata = sections[index]

    fun toContentValues(): ContentValues {
        val contentValues = ContentValues()
        // rowId is stored in the url column and lastSyncTime in the etag column. The sections are
        // not included in these values.
        contentValues.put(OpmlTable.urlColumn, rowId)
        contentValues.put(OpmlTable.titleColumn, title)
        contentValues.put(OpmlTable.subtitleColumn, subtitle)
        contentValues.put(OpmlTable.descriptionColumn, description)
        contentValues.put(OpmlTable.imageUrlColumn, imageUri)
        contentValues.put(OpmlTable.etagColumn, lastSyncTime)

        return contentValues
    }

}
