/*
 * Projection for the prompts table. It lists the id both raw and aliased to _id, followed by each
 * prompt column.
 */
package com.bridabex.android.database

object PromptsTable {
  val columns = arrayOf(
          "prompts__id",
          "prompts__id as _id",
          "prompts_program_id",
          "prompts_type",
          "prompts_trigger",
          "prompts_reaction",
          "prompts_trigger_time",
          "prompts_timestamp",
          "prompts_server_id",
          "prompts_message",
          "prompts_image_url",
          "prompts_trigger_threshold",
          "prompts_start_time",
          "prompts_end_time",
          "prompts_action_url_base",
          "prompts_actions",
          "prompts_status"
  )
}
