package com.bridabex.android.event

/**
 * Offset in milliseconds, as a Long.
 */
class OffsetHolder(val offsetMs: Long)
