/*
 * Holds one non-null Folder in a read-only property.
 */
package com.bridabex.android.event

import com.bridabex.android.model.`object`.Folder

class FolderWrapper(val folder: Folder)
