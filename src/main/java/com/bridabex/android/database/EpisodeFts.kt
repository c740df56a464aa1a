/*
 * Names the episode_fts full-text table and its columns, each but docid built at initialisation
 * from the table name plus an underscore. columns copies those values at that moment, so later
 * reassigning the vars does not change it.
 */
package com.bridabex.android.database

object EpisodeFts {
    var tableName = "episode_fts"
        private set

    private var ftsPrefix = tableName + '_'

    @JvmField
    var docIdColumn = "docid"

    @JvmField
    var episodeIdColumn = ftsPrefix + "episode_id"

    @JvmField
    var titleColumn = ftsPrefix + "title"

    @JvmField
    var descriptionColumn = ftsPrefix + "description"

    @JvmField
    var tagColumn = ftsPrefix + "tag"

    val columns = arrayOf(docIdColumn, episodeIdColumn, titleColumn, descriptionColumn)
}
