package com.bridabex.android.bus.events

/**
 * A station picked for playback.
 */
open class StationIdHolder(@JvmField val stationId: Long)
