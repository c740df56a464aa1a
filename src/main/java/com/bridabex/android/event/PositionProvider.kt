package com.bridabex.android.event

/**
 * Has no fields; position is evaluated on each read.
 */
class PositionProvider {

    // Reading this property always throws.
    val position: Int
        get() = throw NullPointerException()
}
