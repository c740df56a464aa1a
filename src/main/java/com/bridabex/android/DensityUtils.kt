/*
 * Converts a dp count to whole pixels at system screen density.
 */
package com.bridabex.android

import android.content.res.Resources

fun Int.dpToPx(): Int {
    val metrics = Resources.getSystem().displayMetrics
    return Math.round(this * (metrics.densityDpi / 160f))
  }
