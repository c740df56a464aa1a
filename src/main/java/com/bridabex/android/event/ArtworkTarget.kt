package com.bridabex.android.event

import android.widget.ImageView

/**
 * Pairs a show id with an ImageView; both are required.
 */
class ArtworkTarget(@JvmField val show: Long, @JvmField val imageView: ImageView)
