package com.bridabex.android.event

/**
 * A duration in milliseconds, shown by the reminder prompt.
 */
class DurationMsHolder(val durationMs: Long)
