/*
 * Wraps a Folder that may be null in a read-only property.
 */
package com.bridabex.android.event

import com.bridabex.android.model.`object`.Folder

class FolderRef(val folder: Folder?)
