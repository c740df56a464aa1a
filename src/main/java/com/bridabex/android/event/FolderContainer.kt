/*
 * Wraps a single non-null CustomFolder in a read-only property.
 */
package com.bridabex.android.event

import com.bridabex.android.model.`object`.CustomFolder

class FolderContainer(val folder: CustomFolder)
