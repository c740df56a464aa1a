package com.bridabex.android.event

import com.bridabex.android.catalog.CustomFolder

/**
 * Holds a CustomFolder rather than a plain Folder.
 */
class FolderContainer(val folder: CustomFolder)
