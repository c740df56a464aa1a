/*
 * Projection for queue rows, with the id also exposed as _id.
 */
package com.bridabex.android.database

object QueueTable {
  val columns = arrayOf(
          "queue__id",
          "queue__id AS _id",
          "queue_episode_id",
          "queue_is_playing")
}
