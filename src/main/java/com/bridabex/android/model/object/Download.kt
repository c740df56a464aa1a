package com.bridabex.android.model.`object`

import android.database.Cursor

/**
 * A downloads row: the episode's file, its state and the DownloadManager id.
 */
data class Download(val id: Long, val episodeId: Long, val fileUri: String?, val state: Int, val downloadId: Long,
                    val userRequested: Boolean) {

    companion object {
        @JvmStatic
        fun fromCursor(c: Cursor) = Download(c.getLong(c.getColumnIndexOrThrow("downloads__id")),
                c.getLong(c.getColumnIndexOrThrow("downloads_episode_id")), c.getString(c.getColumnIndexOrThrow("downloads_file_path")),
                c.getInt(c.getColumnIndexOrThrow("downloads_status")), c.getLong(c.getColumnIndexOrThrow("downloads_download_id")),
                c.getInt(c.getColumnIndexOrThrow("downloads_is_user_requested")) == 1)
    }
}
