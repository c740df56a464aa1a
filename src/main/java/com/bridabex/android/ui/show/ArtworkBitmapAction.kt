package com.bridabex.android.ui.show

import android.graphics.Bitmap
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.helper.ShortcutHelper
import rx.functions.Action1

/**
 * Pins a shortcut for the podcast using the emitted bitmap.
 */
internal class ArtworkBitmapAction(private val podcast: Podcast, private val activity: ShowActivity): Action1<Bitmap> {

    /**
     * Each emitted bitmap triggers its own pin request for the same podcast.
     */
    override fun call(bitmap: Bitmap) {
        ShortcutHelper.pinPodcastShortcut(activity, podcast, bitmap)
    }
}
