/*
 * Pairs a non-null Folder with a read-only flag saying whether it is selected.
 */
package com.bridabex.android.event

import com.bridabex.android.model.`object`.Folder

class FolderSelection(mFolder: Folder, val selected: Boolean) {

    val folder: Folder = mFolder
}
