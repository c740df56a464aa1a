/*
 * Lists the filters table columns to select, with filters__id also exposed under the alias _id.
 * The array is created once with the object, and @JvmStatic lets Java read it through a static
 * getter on Filters rather than through INSTANCE.
 */
package com.bridabex.android.database

object Filters {
    @JvmStatic
    val columns = arrayOf(
          "filters__id",
          "filters__id as _id",
          "filters_title",
          "filters_userCreated",
          "filters_type",
          "filters_program_ids",
          "filters_parent_opml_url",
          "filters_parent_opml_slug",
          "filters_parent_opml_title",
          "filters_visible_home",
          "filters_home_display_type",
          "filters_order",
          "filters_offline_only",
          "filters_unheard_only",
          "filters_partial_only",
          "filters_heard_only",
          "filters_followed_only",
          "filters_min_duration",
          "filters_max_duration",
          "filters_sort_order",
          "filters_auto_download",
          "filters_auto_queue",
          "filters_always_keep_episodes",
          "filters_notify_new_episodes"
    )
}
