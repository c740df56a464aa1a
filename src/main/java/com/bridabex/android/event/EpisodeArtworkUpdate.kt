package com.bridabex.android.event

import android.widget.ImageView

/**
 * A show to open, by podcast id. imageView is nullable, so an update may carry no view.
 */
class EpisodeArtworkUpdate(val podcastId: Long, val imageView: ImageView?)
