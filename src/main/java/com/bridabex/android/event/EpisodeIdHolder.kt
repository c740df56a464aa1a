package com.bridabex.android.event

/**
 * The station a play button picks (its posters pass the station id), a StationIdHolder to its subscribers.
 */
class EpisodeIdHolder(stationId: Long) : com.bridabex.android.bus.events.StationIdHolder(stationId)
