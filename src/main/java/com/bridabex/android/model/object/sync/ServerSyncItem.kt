/*
 * Presents an id and server id as a Prompt whose other fields are -1 or null; it is never
 * available offline and has -1 size and version.
 */
package com.bridabex.android.model.`object`.sync

import android.content.Context

class ServerSyncItem(id: Int, serverId: String): Prompt(-1, id.toLong(), -1, null, -1, -1, -1, -1, serverId, null, null, -1, -1, -1, null, null) {

  override fun isAvailableOffline(context: Context): Boolean = false

  override fun getFileSize(context: Context): Long = -1

  override fun getVersion(context: Context): Int = -1
}
