package com.bridabex.android.event

/**
 * Has no fields; duration is evaluated on each read.
 */
class PlaybackDurationProvider {

    // Reading this property always throws.
    val duration: Long
        get() = throw NullPointerException()
}
