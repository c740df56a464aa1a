package com.bridabex.android.event

/**
 * Same shape as TimestampHolder, but a distinct type.
 */
class Timestamp(val timestamp: Long)
