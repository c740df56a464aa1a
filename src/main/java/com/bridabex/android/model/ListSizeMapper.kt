/*
 * Maps a folder list to its element count, so an empty list maps to 0.
 */
package com.bridabex.android.model

import com.bridabex.android.model.`object`.Folder
import rx.functions.Func1

object ListSizeMapper : Func1<List<Folder>, Int> {
    override fun call(folderList: List<Folder>): Int = countItems(folderList)

    private fun countItems(folderList: List<Folder>) = folderList.size
}
