/*
 * Lists the downloads table columns to select, with downloads__id repeated under the alias _id.
 */
package com.bridabex.android.database

object Downloads {
    val columns = arrayOf(
          "downloads__id",
          "downloads__id as _id",
          "downloads_episode_id",
          "downloads_file_path",
          "downloads_status",
          "downloads_download_id",
          "downloads_is_user_requested",
          "downloads_timestamp"
    )
}
