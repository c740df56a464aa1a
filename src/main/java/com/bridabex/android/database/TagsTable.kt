/*
 * Projection for the tags table, with the id also exposed as _id.
 */
package com.bridabex.android.database

object TagsTable {
  val columns = arrayOf("tags__id", "tags__id as _id", "tags_tag", "tags_key", "tags_type")
}
