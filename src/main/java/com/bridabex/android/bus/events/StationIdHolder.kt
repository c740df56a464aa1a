package com.bridabex.android.bus.events

/**
 * A station picked for playback.
 */
class StationIdHolder(@JvmField val stationId: Long)
