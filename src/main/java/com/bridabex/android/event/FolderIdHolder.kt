/*
 * Wraps one read-only Long folderId, with no other fields.
 */
package com.bridabex.android.event

class FolderIdHolder(val folderId: Long)
