package com.bridabex.android

/**
 * Styleable attribute arrays read by the custom views.
 */
object StyleableAttrs {
    @JvmField
    val FixedDynamicWidthTextView: IntArray = R.styleable.FixedDynamicWidthTextView
}
