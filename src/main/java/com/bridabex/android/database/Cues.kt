/*
 * Lists the cues table columns to select, with cues__id repeated under the alias _id; the
 * companion creates the array once.
 */
package com.bridabex.android.database

abstract class Cues {
    companion object {
        val columns = arrayOf(
              "cues__id",
              "cues__id AS _id",
              "cues_timestamp",
              "cues_type",
              "cues_image_url",
              "cues_message",
              "cues_url",
              "cues_episode_id",
              "cues_artist",
              "cues_artist_image_url"
            )
    }
}
