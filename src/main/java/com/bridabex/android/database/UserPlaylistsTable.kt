/*
 * Projection for the user_playlists table, with the id also aliased to _id.
 */
package com.bridabex.android.database

object UserPlaylistsTable {
  val columns = arrayOf("user_playlists__id",
          "user_playlists__id as _id",
          "user_playlists_server_id",
          "user_playlists_title",
          "user_playlists_description",
          "user_playlists_image_url",
          "user_playlists_program_id",
          "user_playlists_is_public",
          "user_playlists_server_sync_status")
}
