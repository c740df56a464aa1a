package com.bridabex.android.event

/**
 * Pairs the id of an episode swiped out of the queue with its position there.
 */
class TimestampedCount(val episodeId: Long, @JvmField val position: Int)
