package com.bridabex.android.event

/**
 * The id of an episode whose details to show.
 */
class TimestampHolder(@JvmField val episodeId: Long)
