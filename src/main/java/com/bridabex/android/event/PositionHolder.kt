package com.bridabex.android.event

/**
 * Position in milliseconds, as a Long.
 */
class PositionHolder(val positionMs: Long)
