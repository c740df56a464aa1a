/*
 * Holds two projections for the podcasts table: the current set and a legacy set. Each includes
 * podcasts__id both as itself and aliased to _id.
 */
package com.bridabex.android.database

object PodcastsTable {
  val columns = arrayOf(
          "podcasts__id",
          "podcasts__id as _id",
          "podcasts_program_id",
          "podcasts_slug",
          "podcasts_title",
          "podcasts_url",
          "podcasts_image_url",
          "podcasts_description",
          "podcasts_artist",
          "podcasts_sync_status",
          "podcasts_etag",
          "podcasts_last_sync",
          "podcasts_priority",
          "podcasts_list_status",
          "podcasts_play_order",
          "podcasts_unheard_count",
          "podcasts_playback_speed",
          "podcasts_skip_silence",
          "podcasts_network_opml_url",
          "podcasts_recipient",
          "podcasts_sender",
          "podcasts_theme_hero",
          "podcasts_paid_listens",
          "podcasts_accepts_tips",
          "podcasts_calls_to_action",
          "podcasts_undrapable"
  )

  /**
   * Differs from columns: it has first_published_at and last_published_at where columns has
   * playback_speed and skip_silence, and it lacks calls_to_action and undrapable, so it has 24
   * entries against 26.
   */
  val legacyColumns = arrayOf(
          "podcasts__id",
          "podcasts__id as _id",
          "podcasts_program_id",
          "podcasts_slug",
          "podcasts_title",
          "podcasts_url",
          "podcasts_image_url",
          "podcasts_description",
          "podcasts_artist",
          "podcasts_sync_status",
          "podcasts_etag",
          "podcasts_last_sync",
          "podcasts_priority",
          "podcasts_list_status",
          "podcasts_play_order",
          "podcasts_unheard_count",
          "podcasts_first_published_at",
          "podcasts_last_published_at",
          "podcasts_network_opml_url",
          "podcasts_recipient",
          "podcasts_sender",
          "podcasts_theme_hero",
          "podcasts_paid_listens",
          "podcasts_accepts_tips"
  )

}
