/*
 * Lists the hearmarks table columns to select, with hearmarks__id also aliased as _id, readable
 * statically from Java.
 */
package com.bridabex.android.database

object Hearmarks {
    @JvmStatic
    val columns = arrayOf(
          "hearmarks__id",
          "hearmarks__id as _id",
          "hearmarks_timestamp",
          "hearmarks_moment_time",
          "hearmarks_episode_id",
          "hearmarks_server_sync_status",
          "hearmarks_description"
    )
}
