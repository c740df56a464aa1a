package com.bridabex.android.event

/**
 * The id of an episode to add to the queue.
 */
class PositionHolder(val episodeId: Long)
