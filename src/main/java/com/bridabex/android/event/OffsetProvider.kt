package com.bridabex.android.event

/**
 * Has no fields; offset is evaluated on each read.
 */
class OffsetProvider {

    // Reading this property always throws.
    val offset: Long
        get() = throw NullPointerException()
}
