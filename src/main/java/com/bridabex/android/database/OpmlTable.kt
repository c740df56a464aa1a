/*
 * Names the opml table and its projection; every column is prefixed by opml_, so idColumn is
 * opml__id.
 */
package com.bridabex.android.database

object OpmlTable {
  var table = "opml"

  private var tablePrefix = "${table}_"
  var idColumn = "${tablePrefix}_id"
  var urlColumn = "${tablePrefix}url"
  var titleColumn = "${tablePrefix}title"
  var subtitleColumn = "${tablePrefix}subtitle"
  var descriptionColumn = "${tablePrefix}description"
  var imageUrlColumn = "${tablePrefix}image_url"
  var etagColumn = "${tablePrefix}etag"

  /**
   * The second entry exposes the id again as _id for cursor-based adapters.
   */
  val columns = arrayOf(
          idColumn,
          "$idColumn as _id",
          urlColumn,
          titleColumn,
          subtitleColumn,
          descriptionColumn,
          imageUrlColumn,
          etagColumn
  )
}
