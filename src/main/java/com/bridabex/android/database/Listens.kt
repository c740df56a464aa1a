/*
 * Supplies the column names and SQL strings used to read listens, which are Actions rows whose
 * type column equals 2. Most getters pass through to Actions, while the queries are built once
 * from those names when the companion initializes. The listen query joins each action to its
 * episode and podcast data, and the recent-programs query reads from the table named by
 * listensTable.
 */
package com.bridabex.android.database

import android.text.TextUtils

/**
 * The companion gives the listen columns: a listen is an Actions row of type 2, so listen queries
 * use the same column names as Actions.
 */
abstract class Listens : Actions() {
  companion object : ActionColumns {
    fun getEpisodeIdColumn() = Actions.episodeIdColumn
    fun getProgramIdColumn() = Actions.episodePodcastIdColumn()
    fun getGroupByColumn() = Actions.episodeIdColumn
    fun getPodcastIdColumn() = Actions.podcastIdColumn
    fun getSlugColumn() = "podcasts_slug"
    fun getTitleColumn() = "episodes_title"
    val timestampColumn get() = Actions.timestampColumn
    fun getStatusColumn() = Actions.typeColumn
    val progressColumn get() = Actions.progressColumn
    val typeColumn get() = Actions.typeColumn
    fun typeColumn() = Actions.typeColumn
    fun episodeIdColumn() = Actions.episodeIdColumn
    fun tableName() = Actions.tableName
    fun listenIdColumn() = Actions.idColumn()
    fun lastListenedColumn() = Actions.timestampColumn

    var listensTable = "listens_with_episode_data"
    var recentProgramsTable = "recent_programs"

    val baseColumns = extendedColumns

    /**
     * Joins each listen to episodes_with_podcast_data, keeping listens with no matching episode
     * through the LEFT JOIN, and groups by episode id so that each episode gives one row.
     */
    val listensQuery = "SELECT ${TextUtils.join(",", extendedColumns)} FROM ${Actions.tableName} " +
            "LEFT JOIN episodes_with_podcast_data ON ${Actions.episodeIdColumn} = episodes__id " +
            "WHERE ${getStatusColumn()} = 2 " +
            "GROUP BY ${getGroupByColumn()}"

    /**
     * The alias is Actions.prefix() followed by number_listens, and COUNT(*) counts the rows in
     * each group of the query that uses it.
     */
    private val numberListensColumn = "COUNT(*) AS ${Actions.prefix()}number_listens"
    val distinctColumns = arrayOf("DISTINCT ${Actions.episodeIdColumn}",
            getProgramIdColumn(),
            numberListensColumn)

    /**
     * DISTINCT covers the program id and timestamp together, so one program listened at two times
     * gives two rows, newest first; listensTable is read only when the companion initializes.
     */
    val recentProgramsQuery = "SELECT DISTINCT ${getProgramIdColumn()}," +
            "$timestampColumn " +
            "FROM $listensTable " +
            "ORDER BY ${Actions.timestampColumn} DESC"
  }
}
