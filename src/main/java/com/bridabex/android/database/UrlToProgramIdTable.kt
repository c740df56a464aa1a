/*
 * Projection for url_to_program_id rows, with the id also aliased to _id.
 */
package com.bridabex.android.database

object UrlToProgramIdTable {
  val columns = arrayOf("url_to_program_id__id",
          "url_to_program_id__id as _id",
          "url_to_program_id_program_id",
          "url_to_program_id_url")
}
