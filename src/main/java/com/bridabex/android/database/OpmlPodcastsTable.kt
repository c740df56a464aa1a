/*
 * Names the opml_podcasts table and its columns for queries. Every column starts with the table
 * name and an underscore.
 */
package com.bridabex.android.database

object OpmlPodcastsTable {
  var table = "opml_podcasts"

  /**
   * Built from table when the object initializes, so assigning table later does not rename the
   * columns; idColumn becomes opml_podcasts__id.
   */
  private var tablePrefix = "${table}_"
  var idColumn = "${tablePrefix}_id"
  var titleColumn = "${tablePrefix}title"
  var subtitleColumn = "${tablePrefix}subtitle"
  var descriptionColumn = "${tablePrefix}description"
  var imageUrlColumn = "${tablePrefix}image_url"
  var refFeedUrlColumn = "${tablePrefix}ref_feed_url"
  var parentSectionColumn = "${tablePrefix}parent_section"
  var parentOpmlIdColumn = "${tablePrefix}parent_opml_id"
  var orderColumn = "${tablePrefix}order"
  var typeColumn = "${tablePrefix}type"
  var lastSyncColumn = "${tablePrefix}last_sync"

  /**
   * The id appears twice, the second time aliased to _id, which Android's CursorAdapter requires.
   */
  val columns = arrayOf(
          idColumn,
          "$idColumn as _id",
          titleColumn,
          subtitleColumn,
          descriptionColumn,
          imageUrlColumn,
          refFeedUrlColumn,
          parentSectionColumn,
          parentOpmlIdColumn,
          orderColumn,
          typeColumn,
          lastSyncColumn
  )
}
