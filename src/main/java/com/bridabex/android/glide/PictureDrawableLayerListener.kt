/*
 * Glide listener for PictureDrawable loads, such as the SVG drawables made by
 * SvgDrawableTranscoder. Both callbacks cast the target to ImageViewTarget, so they require a
 * view-backed target and throw ClassCastException for any other. Both return false, so Glide still
 * runs its normal handling.
 */
package com.bridabex.android.glide

import android.graphics.drawable.PictureDrawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target

/**
 * Puts the target view on a software layer while a PictureDrawable is shown, and clears it on failure.
 */
class PictureDrawableLayerListener : RequestListener<PictureDrawable> {

    override fun onLoadFailed(e: GlideException?, model: Any, target: Target<PictureDrawable>, isFirstResource: Boolean): Boolean {
        (target as ImageViewTarget<*>).view.setLayerType(View.LAYER_TYPE_NONE, null)
        return false
    }

    override fun onResourceReady(resource: PictureDrawable, model: Any, target: Target<PictureDrawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        (target as ImageViewTarget<*>).view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        return false
    }
}
