package com.bridabex.android.event

/**
 * Pairs a count with a timestamp in milliseconds.
 */
class TimestampedCount(val timestampMs: Long, val count: Int)
