package com.bridabex.android.ui.show

import android.content.Context
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.glide.ImageColorCacheListener

/**
 * Passes the color reported for the podcast cover to the [ShowActivity].
 */
class CoverSizeTarget (
        podcast: Podcast,
        context: Context,
        coverUrl: String,
        val activity: ShowActivity,
        filename: String)
    : ImageColorCacheListener(context, coverUrl) {

    /**
     * Only cover is kept, as mShowColor; title is ignored. DonateSheetOnSyncAction reads that
     * field.
     */
    override fun onColorLoaded(cover: Int, title: Int) {
            activity.mShowColor = cover
        }
}
