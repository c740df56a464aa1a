package com.bridabex.android.event

import com.bridabex.android.catalog.Folder

/**
 * Non-null counterpart of FolderHolder.
 */
class FolderWrapper(val folder: Folder)
