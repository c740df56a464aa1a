package com.bridabex.android.event

/**
 * Non-null counterpart of DurationHolder.
 */
class DurationMsHolder(val durationMs: Long)
