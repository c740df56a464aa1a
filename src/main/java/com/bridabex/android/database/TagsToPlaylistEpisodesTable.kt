/*
 * Projection for the join table linking tags to user playlist episodes, with _id alias.
 */
package com.bridabex.android.database

object TagsToPlaylistEpisodesTable {
  val columns = arrayOf("tags_to_playlist_episodes__id",
          "tags_to_playlist_episodes__id as _id",
          "tags_to_playlist_episodes_user_playlist_episode_id",
          "tags_to_playlist_episodes_tag_id")
}
