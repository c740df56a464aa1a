package com.bridabex.android.event

/**
 * Pairs a count with a timestamp in milliseconds.
 */
class TimestampedCount(val timestampMs: Long, @JvmField val count: Int)
