package com.bridabex.android.event

/**
 * The id of an episode to queue next.
 */
class OffsetHolder(val episodeId: Long)
