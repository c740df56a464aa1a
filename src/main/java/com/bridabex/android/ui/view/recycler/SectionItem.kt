package com.bridabex.android.ui.view.recycler

/**
 * Marker for items which will be displayed as part of a section.
 */
interface SectionItem {
    fun bindView(header: SectionHeader)
}
