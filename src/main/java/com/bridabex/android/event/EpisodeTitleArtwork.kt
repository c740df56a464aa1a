/*
 * The episode id defaults to -1 and the title to null, while imageView is required.
 */
package com.bridabex.android.event

import android.widget.ImageView

class EpisodeTitleArtwork(val episodeId: Long = -1, val title: String? = null, val imageView: ImageView)
