package com.bridabex.android.database

import android.text.TextUtils

/**
 * The companion answers ActionColumns with the column names from Actions, so listen queries use
 * the same column names as Actions.
 */
abstract class Listens : Actions() {
  companion object : ActionColumns {
    override fun getEpisodeIdColumn() = Actions.episodeIdColumn
    override fun getProgramIdColumn() = Actions.programIdColumn
    override fun getGroupByColumn() = Actions.groupByColumn
    override fun getPodcastIdColumn() = Actions.podcastIdColumn
    override fun getSlugColumn() = Actions.slugColumn
    override fun getTitleColumn() = Actions.titleColumn
    override fun getTimestampColumn() = Actions.timestampColumn
    override fun getStatusColumn() = Actions.statusColumn

    var listensTable = "listens_with_episode_data"
    var recentProgramsTable = "recent_programs"

    val baseColumns = extendedColumns

    /**
     * Built once when the companion is first loaded. Rows are kept only where status is 2, and one
     * row is returned per groupByColumn value.
     */
    val listensQuery = "SELECT ${TextUtils.join(",", extendedColumns)} FROM ${Actions.titleColumn} " +
            "LEFT JOIN episodes_with_podcast_data ON ${Actions.episodeIdColumn} = episodes__id " +
            "WHERE ${Actions.statusColumn} = 2 " +
            "GROUP BY ${Actions.groupByColumn}"

    private val numberListensColumn = "COUNT(*) AS ${Actions.tablePrefix}number_listens"
    /**
     * DISTINCT rides on the first entry, so joining this array after SELECT yields "SELECT
     * DISTINCT ...". It only works while this entry stays first.
     */
    val distinctColumns = arrayOf("DISTINCT ${Actions.episodeIdColumn}",
            Actions.programIdColumn,
            numberListensColumn)

    /**
     * This reads listensTable once, when the companion loads. Reassigning listensTable later
     * leaves this query unchanged, so listensTable must stay declared above it.
     */
    val recentProgramsQuery = "SELECT DISTINCT ${Actions.programIdColumn}," +
            "${getTimestampColumn()} " +
            "FROM $listensTable " +
            "ORDER BY ${Actions.timestampColumn} DESC"
  }
}
