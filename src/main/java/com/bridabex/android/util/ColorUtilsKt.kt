/*
 * Color helpers that choose black or white text for a packed ARGB background and darken a color by
 * scaling its HSV value.
 */
@file:JvmName("ColorUtilsKt")

package com.bridabex.android.util

import android.graphics.Color
import androidx.core.graphics.ColorUtils

private val threshold = 0.7f

fun Int.contrastingTextColor(): Int {
    val hsv = FloatArray(3)
    ColorUtils.RGBToHSL(Color.red(this), Color.blue(this), Color.green(this), hsv)

    // Index 2 holds the lightness component
    val brightness = hsv[2]

    return if (brightness > threshold) Color.BLACK else Color.WHITE
}

fun Int.darkenColor(factor: Float): Int {
    val hsvColor = FloatArray(3)
    Color.colorToHSV(this, hsvColor)
    // A factor of 0.8 takes a value of 1.0 down to 0.8, and alpha is copied from the input.
    hsvColor[2] *= factor
    return Color.HSVToColor(Color.alpha(this), hsvColor)
}
