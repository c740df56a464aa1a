package com.bridabex.android.event

/**
 * The id of a station (folder) to play. stationId is nullable, so a holder may carry no id.
 */
class DurationHolder(@JvmField val stationId: Long?)
