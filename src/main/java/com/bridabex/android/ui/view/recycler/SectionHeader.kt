/*
 * Section header value whose equality, hash code and negative hash all derive from its title
 * alone.
 */
package com.bridabex.android.ui.view.recycler

/**
 * A simple data item for a section header.
 */
class SectionHeader(val title: String) {

    /**
     * Always zero or negative, since the hash is widened to Long before abs; e.g. a title hash of
     * 42 gives -42.
     */
    val hash: Long = -Math.abs(title.hashCode().toLong())

    override fun equals(other: Any?): Boolean {
        return this === other || other is SectionHeader && this.title == other.title
    }

    override fun hashCode(): Int {
        return title.hashCode()
    }

    override fun toString(): String {
        return "SectionHeader(title=$title)"
    }
}
