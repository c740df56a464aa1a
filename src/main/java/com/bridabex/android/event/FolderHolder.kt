/*
 * Holds a Folder reference that may be null and cannot be reassigned.
 */
package com.bridabex.android.event

import com.bridabex.android.model.`object`.Folder

class FolderHolder(val folder: Folder?)
