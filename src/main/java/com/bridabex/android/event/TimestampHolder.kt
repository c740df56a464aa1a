package com.bridabex.android.event

/**
 * Wraps a single Long timestamp.
 */
class TimestampHolder(@JvmField val timestamp: Long)
