/*
 * Glide listener that picks a background color and a text color from a loaded image and hands them
 * to the abstract onColorLoaded. For a bitmap result with a known imageUrl, it asks PaletteHelper
 * for a swatch, composed with SchedulerTransformers.newThreadToMain. On a load failure, a
 * non-bitmap result, a null swatch or a palette error, it falls back to the default pair. Each
 * callback returns false, so Glide still delivers the image to its target.
 */
package com.bridabex.android.glide

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bridabex.android.R
import com.bridabex.android.helper.PaletteHelper
import com.bridabex.android.helper.getColorResource
import com.bridabex.android.helper.logExceptionToApp
import com.bridabex.android.util.SchedulerTransformers

abstract class ImageColorCacheListener(internal var context: Context, internal var imageUrl: String?) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        sendDefaultColor()
        return false
    }

    override
    fun onResourceReady(resource: Drawable?,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean): Boolean {

        // Only a BitmapDrawable has a bitmap to sample, so vector and other drawables get the
        // default colors.
        if ((imageUrl == null) || (resource == null) || (resource !is BitmapDrawable)) {
            sendDefaultColor()
            return false
        } else {
            val bitmap = resource.bitmap
            // imageUrl is passed along with the bitmap. The !! cannot fail here because the null
            // case was handled above.
            PaletteHelper.getInstance(context)
                    .getSwatch(imageUrl!!, bitmap, false)
                    .compose<androidx.palette.graphics.Palette.Swatch>(SchedulerTransformers.newThreadToMain())
                    .subscribe(
                            { swatch ->
                                if (swatch != null) {
                                    val backgroundColor = swatch.rgb
                                    onColorLoaded(backgroundColor, swatch.titleTextColor)
                                } else {
                                    sendDefaultColor()
                                }
                            },
                            { throwable ->
                                logExceptionToApp(throwable)
                                sendDefaultColor()
                            })
            // This returns at once; the colors arrive later through the subscription, so
            // onColorLoaded can run after Glide has shown the image.
            return false
        }
    }

    /**
     * The fallback pair is the theme's colorPrimary as the background with white text.
     */
    private fun sendDefaultColor() {
        onColorLoaded(getColorResource(context, R.color.colorPrimary), Color.WHITE)
    }

    /**
     * Receives either the swatch's rgb and titleTextColor or the fallback pair; subclasses decide
     * how to apply them.
     */
    abstract fun onColorLoaded(backgroundColor: Int, textColor: Int)
}
