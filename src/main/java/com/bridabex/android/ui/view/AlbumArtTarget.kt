package com.bridabex.android.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import com.bridabex.android.helper.PaletteHelper
import com.bridabex.android.helper.logExceptionToApp
import com.bridabex.android.util.SchedulerTransformers
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

/**
 * An image target that hands the loaded art and its palette colors (primary = the swatch color,
 * secondary = its title text color; -1 when the art has no swatch) to onArtLoaded, on the main thread.
 */
abstract class AlbumArtTarget(private val context: Context, private val url: String?) : SimpleTarget<Drawable>() {

    abstract fun onArtLoaded(bitmap: Bitmap, primaryColor: Int, secondaryColor: Int)

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        val bitmap = (resource as? BitmapDrawable)?.bitmap ?: Bitmap.createBitmap(
            maxOf(resource.intrinsicWidth, 1), maxOf(resource.intrinsicHeight, 1), Bitmap.Config.ARGB_8888).also {
            resource.setBounds(0, 0, it.width, it.height)
            resource.draw(Canvas(it))
        }
        PaletteHelper.getInstance(context).getSwatch(url ?: "", bitmap, false)
            .compose(SchedulerTransformers.newThreadToMain())
            .subscribe({ swatch -> onArtLoaded(bitmap, swatch?.rgb ?: -1, swatch?.titleTextColor ?: -1) }, { logExceptionToApp(it) })
    }
}
