package com.bridabex.android.event

/**
 * Wraps a single Long timestamp.
 */
class SeekPosition(@JvmField val timestamp: Long)
