/*
 * Holds a read-only Float volume, and this class enforces no range on it.
 */
package com.bridabex.android.event

class VolumeHolder(val volume: Float)
