package com.bridabex.android.event

/**
 * durationMs is nullable, so a holder may carry no duration.
 */
class DurationHolder(val durationMs: Long?)
