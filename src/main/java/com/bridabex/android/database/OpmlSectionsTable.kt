/*
 * Names the opml_sections table and its projection, with every column prefixed by opml_sections_.
 */
package com.bridabex.android.database

object OpmlSectionsTable {
  var table = "opml_sections"

  /**
   * Computed once from table, so idColumn is opml_sections__id, with two underscores, and later
   * changes to table do not affect it.
   */
  private var tablePrefix = "${table}_"
  var idColumn = "${tablePrefix}_id"
  var sectionIdColumn = "${tablePrefix}section_id"
  var titleColumn = "${tablePrefix}title"
  var subtitleColumn = "${tablePrefix}subtitle"
  var iconColumn = "${tablePrefix}icon"
  var imageUrlColumn = "${tablePrefix}image_url"
  var styleColumn = "${tablePrefix}style"
  var linkColumn = "${tablePrefix}link"
  var linkTextColumn = "${tablePrefix}link_text"
  var orderColumn = "${tablePrefix}order"
  var parentOpmlIdColumn = "${tablePrefix}parent_opml_id"

  /**
   * The id is listed again, aliased to _id, the column name cursor adapters need.
   */
  val columns = arrayOf(
          idColumn,
          "$idColumn as _id",
          sectionIdColumn,
          titleColumn,
          subtitleColumn,
          iconColumn,
          imageUrlColumn,
          styleColumn,
          linkColumn,
          linkTextColumn,
          orderColumn,
          parentOpmlIdColumn
  )
}
