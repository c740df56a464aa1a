package com.bridabex.android.event

/**
 * durationMs is nullable, so a holder may carry no duration.
 */
class DurationHolder(@JvmField val durationMs: Long?)
