/*
 * A titled section that groups feed entries, with display fields such as style, icon, image and
 * link. Its ContentValues fill one OpmlSectionsTable row. The nodes in the section are not part of
 * those values and need their own rows.
 */
package com.bridabex.android.opml.model

import android.content.ContentValues
import com.bridabex.android.database.OpmlSectionsTable

/**
 * title is the only parameter without a default, and style defaults to 0.
 */
data class OpmlSectionMetadata(val style: Int = 0,
                               val slug: String? = null,
                               val title: String,
                               val subtitle: String? = null,
                               val icon: String? = null,
                               val imageUri: String? = null,
                               val link: String? = null,
                               val linkText: String? = null) {
    var position: Int? = null
    var lastModified: Long? = null
    /**
     * The list is mutable and reassignable. addNode appends to whatever list is currently
     * assigned.
     */
    var nodes : MutableList<OpmlNodeMetadata> = ArrayList()

    fun addNode(node: OpmlNodeMetadata) {
        nodes.add(node)
    }

    fun toContentValues(): ContentValues {
        val sectionMetadataContentValues = ContentValues()
        sectionMetadataContentValues.put(OpmlSectionsTable.styleColumn, style)
        // The slug is stored in the section id column.
        sectionMetadataContentValues.put(OpmlSectionsTable.sectionIdColumn, slug)
        sectionMetadataContentValues.put(OpmlSectionsTable.titleColumn, title)
        sectionMetadataContentValues.put(OpmlSectionsTable.subtitleColumn, subtitle)
        sectionMetadataContentValues.put(OpmlSectionsTable.iconColumn, icon)
        sectionMetadataContentValues.put(OpmlSectionsTable.imageUrlColumn, imageUri)
        sectionMetadataContentValues.put(OpmlSectionsTable.linkColumn, link)
        sectionMetadataContentValues.put(OpmlSectionsTable.linkTextColumn, linkText)
        // lastModified is written to the parent OPML id column and position to the order column.
        // Either one is stored as null if it was never set.
        sectionMetadataContentValues.put(OpmlSectionsTable.parentOpmlIdColumn, lastModified)
        sectionMetadataContentValues.put(OpmlSectionsTable.orderColumn, position)

        return sectionMetadataContentValues
    }
}
