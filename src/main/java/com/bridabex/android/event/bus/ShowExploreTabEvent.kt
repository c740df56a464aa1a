package com.bridabex.android.event.bus

/**
 * Asks the home screen to show its explore tab; no payload.
 */
class ShowExploreTabEvent
