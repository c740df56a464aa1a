package com.bridabex.android.event

import com.bridabex.android.catalog.Folder

/**
 * mFolder is exposed only through the read-only folder property.
 */
class FolderSelection(mFolder: Folder, val selected: Boolean) {

    val folder: Folder = mFolder
}
