/*
 * Returns the folder list it receives as the same reference, unchanged, to serve as an Rx mapping
 * step.
 */
package com.bridabex.android.model

import com.bridabex.android.model.`object`.Folder
import rx.functions.Func1

object FolderListCast : Func1<List<Folder>, List<Folder>> {
    override fun call(folderList: List<Folder>): List<Folder> = asFolderList(folderList)

    private fun asFolderList(folderList: List<Folder>): List<Folder> = folderList
}
