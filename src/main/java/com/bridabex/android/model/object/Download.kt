package com.bridabex.android.model.`object`

import android.database.Cursor

/**
 * A downloads row: the file, its state and the DownloadManager id.
 */
data class Download(val id: Long, val fileUri: String?, val state: Int, val downloadId: Long) {

    companion object {
        @JvmStatic
        fun fromCursor(c: Cursor) = Download(c.getLong(c.getColumnIndexOrThrow("downloads__id")),
                c.getString(c.getColumnIndexOrThrow("downloads_file_path")), c.getInt(c.getColumnIndexOrThrow("downloads_status")),
                c.getLong(c.getColumnIndexOrThrow("downloads_download_id")))
    }
}
