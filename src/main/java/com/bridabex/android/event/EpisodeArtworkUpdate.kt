package com.bridabex.android.event

import android.widget.ImageView

/**
 * imageView is nullable, so an update may carry no view.
 */
class EpisodeArtworkUpdate(val episodeId: Long, val imageView: ImageView?)
