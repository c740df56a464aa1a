/*
 * Pairs a Float speed with an enabled flag, both read-only.
 */
package com.bridabex.android.event

class SpeedSettings(val speed: Float, val enabled: Boolean)
