/*
 * Tells DiffUtil how two lists of episodes and podcasts relate, so that a RecyclerView can animate
 * only the items that changed. An item in the old list and one in the new list count as the same
 * when both are the same type and share an id. They count as unchanged only when the fields that
 * each type compares are equal. Any pair of mixed or other types is treated as different.
 */
package com.bridabex.android.ui.view

import androidx.recyclerview.widget.DiffUtil
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.model.`object`.Podcast

class ListDiffCallback(private val oldList: List<Any>, private val newList: List<Any>): DiffUtil.Callback() {
    override fun getNewListSize() = newList.size

    override fun getOldListSize() = oldList.size

    /**
     * Episodes compare only isHeard and state, and podcasts compare only priority and
     * metadataVersion; other field changes don't redraw the row.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return when {
            oldList[oldItemPosition] is Episode && newList[newItemPosition] is Episode -> 
                !((oldList[oldItemPosition] as Episode).isHeard != (newList[newItemPosition] as Episode).isHeard 
                        || (oldList[oldItemPosition] as Episode).state != (newList[newItemPosition] as Episode).state)
            
            oldList[oldItemPosition] is Podcast && newList[newItemPosition] is Podcast ->
                !((oldList[oldItemPosition] as Podcast).priority != (newList[newItemPosition] as Podcast).priority
                        || (oldList[oldItemPosition] as Podcast).metadataVersion != (newList[newItemPosition] as Podcast).metadataVersion)
            
            else -> false
        }
    }

    /**
     * Example: old Episode id 5, unheard, and new Episode id 5, heard, are the same item with
     * changed contents, so DiffUtil reports a change rather than a removal and insertion.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return when {
            oldList[oldItemPosition] is Episode && newList[newItemPosition] is Episode ->
                    (oldList[oldItemPosition] as Episode).id == (newList[newItemPosition] as Episode).id

            oldList[oldItemPosition] is Podcast && newList[newItemPosition] is Podcast ->
                (oldList[oldItemPosition] as Podcast).id == (newList[newItemPosition] as Podcast).id

            else -> false
        }
    }

}
