/*
 * Builds the SQL that reads user playlist episodes together with the playlist server id and their
 * tags. Joins through tags_to_playlist_episodes give one row per tag, and grouping by episode id
 * folds these back to one row per episode.
 */
package com.bridabex.android.database

import android.text.TextUtils

object UserPlaylistEpisodesQuery {
  val columns = arrayOf(
          "user_playlist_episodes__id",
          "user_playlist_episodes__id as _id",
          "user_playlist_episodes_user_playlist_id",
          "user_playlists_server_id",
          "user_playlist_episodes_guid",
          "user_playlist_episodes_url",
          "user_playlist_episodes_server_id",
          "user_playlist_episodes_reaction",
          "user_playlist_episodes_server_sync_status",
          "user_playlist_episodes_tag"
  )
  /**
   * Swaps the user_playlist_episodes_tag entry for GROUP_CONCAT of tags_tag, so an episode tagged
   * a and b reads as "a,b". Because every join is a LEFT JOIN, an episode with no playlist or no
   * tags is still returned, with null in those columns.
   */
  val query = "SELECT ${columns.let { c -> c.mapIndexed { i, s -> if (s == "user_playlist_episodes_tag") "GROUP_CONCAT(tags_tag,',') AS user_playlist_episodes_tag" else s } }.toTypedArray().let { s -> TextUtils.join(", ", s) }}" +
          " FROM user_playlist_episodes" +
          " LEFT JOIN user_playlists" +
          " ON user_playlist_episodes_user_playlist_id = user_playlists__id" +
          " LEFT JOIN tags_to_playlist_episodes" +
          " ON user_playlist_episodes__id = tags_to_playlist_episodes_user_playlist_episode_id" +
          " LEFT JOIN tags" +
          " ON tags_to_playlist_episodes_tag_id = tags__id" +
          " GROUP BY user_playlist_episodes__id"
}
