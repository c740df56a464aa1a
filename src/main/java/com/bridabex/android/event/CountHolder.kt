package com.bridabex.android.event

/**
 * Wraps a single Int count.
 */
class CountHolder(val count: Int)
