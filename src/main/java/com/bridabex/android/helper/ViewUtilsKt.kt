/*
 * Top-level helpers for Android views: alpha fades that end by changing visibility, enabling or
 * disabling buttons and whole view trees, tinting buttons, menu icons and progress indicators, and
 * reading display sizes and the status bar height. No state is shared; each function works only on
 * the views, context and values passed in. Several build on each other: the Kotlin extensions
 * delegate to hideView and showView, enableView and disableView recurse through the private tree
 * helpers, button tinting goes through setButtonTint, and getStatusIcon, adjustAppBarHeight and
 * makeGrayscale reuse getVectorDrawable, getStatusBarHeight and adjustSaturation.
 */
@file:JvmName("ViewUtilsKt")

package com.bridabex.android.helper

import android.animation.ArgbEvaluator
import android.animation.FloatEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.DisplayMetrics
import android.util.Pair
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.google.android.material.appbar.AppBarLayout
import com.bridabex.android.R

/**
 * Fades an attached view from full to zero alpha over 300 ms; the view only becomes INVISIBLE in
 * onAnimationEnd, so it keeps its layout space and stays visible until the fade completes.
 */
fun hideView(toHide: View) {
    // views that are not attached are hidden right away instead of animated
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !toHide.isAttachedToWindow) {
         toHide.visibility = View.INVISIBLE
         return
    }

    val hideAnimation = AlphaAnimation(1.0f, 0.0f).apply {
        duration = 300
        repeatCount = 0
    }

    hideAnimation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) {}
        override fun onAnimationStart(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) {
            toHide.visibility = View.INVISIBLE
            // Clearing the finished animation leaves toHide.animation null, so the next hideView
            // or showView call passes the guard below.
            toHide.clearAnimation()
        }
    })

    // If another animation is still running on the view, nothing starts and the call has no
    // effect.
    if (toHide.animation == null || toHide.animation.hasEnded()) {
        toHide.startAnimation(hideAnimation)
    }
}

/**
 * Mirror of hideView: fades from zero to full alpha over 300 ms and sets VISIBLE when the fade
 * ends.
 */
fun showView(toReveal: View) {
    // views that are not attached are shown right away instead of animated
    if (isKitKatOrLater() && !toReveal.isAttachedToWindow) {
        toReveal.visibility = View.VISIBLE
        return
    }

    val showAnimation = AlphaAnimation(0.0f, 1.0f).apply {
        duration = 300
        repeatCount = 0
    }

    showAnimation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation) {}
        override fun onAnimationStart(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) {
            toReveal.visibility = View.VISIBLE
            toReveal.clearAnimation()
        }
    })

    if (toReveal.animation == null || toReveal.animation.hasEnded()) {
        toReveal.startAnimation(showAnimation)
    }
}


/**
 * The extension and the top-level hideView(View) would have the same JVM signature, so Java
 * callers reach the extension as hide(view).
 */
@JvmName("hide")
fun View.hideView() = hideView(this)

@JvmName("show")
fun View.showView() = showView(this)

/**
 * Returns false while the TextView has no layout yet; otherwise it checks only the last line, so
 * true means text was cut at the end.
 */
fun ellipsizeShowing(textView: TextView): Boolean {
    textView.layout?.apply {
        return (lineCount > 0 && getEllipsisCount(lineCount - 1) > 0)
    }
    return false
}

//tints indeterminate progress indicator to given color
fun ProgressBar?.tintIndeterminate(color: Int) {
    // Below Lollipop the call does nothing and the indicator keeps its default color.
    if(this != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
        indeterminateTintList = ColorStateList.valueOf(color)
    }
}

/**
 * Only dims and stops clicks; isEnabled is left unchanged, unlike greyOutButton.
 */
fun disableButton(button: Button?) {
    button?.apply {
        alpha = .33f
        isClickable = false
    }
}

fun showButton(button: Button?) {
    button?.apply {
        alpha = 1f
        isClickable = true
    }
}

fun enableButtonWithTint(button: Button?, color: Int) {
    button?.apply {
        setButtonTint(this, color)
        isEnabled = true
    }
}

/**
 * Lollipop and later tint the existing background; older versions replace the background with a
 * flat color.
 */
fun setButtonTint(button: Button?, color: Int) {
    button?.apply {
        when {
            android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> backgroundTintList = ColorStateList.valueOf(color)
            else -> setBackgroundColor(color)
        }
    }
}

fun greyOutButton(button: Button?) {
    button?.apply {
        // R.color.gray is resolved to a color value first, because setButtonTint expects a color,
        // not a resource id.
        setButtonTint(this, getColorResource(context, R.color.gray))
        isEnabled = false
    }
}

/**
 * Visibility is set first so the 0-to-1 alpha ramp is seen; a view at full alpha jumps to 0 and
 * fades back in.
 */
fun fadeInView(view: View?, duration: Int) {
    view?.apply {
        if (visibility != View.VISIBLE) {
            visibility = View.VISIBLE
        }
        val animator = ValueAnimator.ofObject(FloatEvaluator(), 0f, 1f)
        animator.duration = duration.toLong()
        animator.addUpdateListener{
            alpha = animator.animatedValue as Float
        }
        animator.start()
    }
}

/**
 * Visibility is left unchanged, so a faded-out view still occupies layout space at alpha 0.
 */
fun fadeOutView(view: View?, duration: Int) {
    view?.apply {
        val animator = ValueAnimator.ofObject(FloatEvaluator(), 1f, 0f)
        animator.duration = duration.toLong()
        animator.addUpdateListener{
            alpha = animator.animatedValue as Float
        }
        animator.start()
    }
}

fun enableView(view: View?) {
    view?.apply {
        alpha = 1f
        enableViewTree(this)
    }
}

/**
 * Status 1 gives the waiting icon, 2 the offline icon, and any other value the online icon; only
 * the online icon is tinted white, and only when tintOnlineIcon is true.
 */
fun getStatusIcon(context: Context, downloadStatus: Int, tintOnlineIcon: Boolean): Drawable? {
    var imgRes = R.drawable.ic_online
    var shouldTint = true


    when (downloadStatus) {
        1 -> {
            shouldTint = false
            imgRes = R.drawable.ic_offline_waiting
        }
        2 -> {
            shouldTint = false
            imgRes = R.drawable.ic_offline
        }
    }

    val drawable = getVectorDrawable(context, imgRes)
    if (shouldTint && tintOnlineIcon) {
        // mutate() gives this drawable its own state, so the white tint does not spread to other
        // drawables loaded from the same resource.
        DrawableCompat.setTint(drawable!!.mutate(), Color.WHITE)
    }
    return drawable
}

fun disableView(view: View?) {
    view?.apply {
        alpha = .33f
        disableViewTree(this)
    }
}


/**
 * Adds the status bar height to the current pixel height, for example 168 + 72 = 240; each call
 * adds it again, and the layout params must be AppBarLayout.LayoutParams or the cast throws.
 */
fun adjustAppBarHeight(appBarChild: ViewGroup) {
    if (android.os.Build.VERSION.SDK_INT > 19) {
        val lp = appBarChild.getLayoutParams() as AppBarLayout.LayoutParams
        lp.height = lp.height + getStatusBarHeight(appBarChild.context)
        appBarChild.setLayoutParams(lp)
    }
}

/**
 * color is a resource id, resolved through getColorResource; the icon is mutated and wrapped
 * before tinting and then set back on the item.
 */
fun MenuItem?.tintMenuIcon(context: Context, color: Int) {
    if (this != null && icon != null) {
        val pdrawable = icon.mutate()
        val wrapper = DrawableCompat.wrap(pdrawable)
        DrawableCompat.setTint(wrapper, getColorResource(context, color))
        icon = wrapper
    }
}


fun Menu?.tintMenuIcons(context: Context, color: Int) {
    this?.apply {
        // For an empty menu the range 0..-1 is empty and no item is touched.
        for (i in 0..size() -1) {
            getItem(i).tintMenuIcon(context, color)
        }
    }
}

fun tintProgressBar(context: Context, progressBar: ProgressBar, colorId: Int) {

    // Older versions tint a wrapped copy and store the unwrapped drawable back; newer versions
    // apply a SRC_IN filter, which keeps the drawable's alpha and replaces its color.
    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        val drawable = progressBar.getIndeterminateDrawable()
        val wrapDrawable = DrawableCompat.wrap(drawable)

        DrawableCompat.setTint(wrapDrawable, getColorResource(context, colorId))
        progressBar.setIndeterminateDrawable(DrawableCompat.unwrap<Drawable>(wrapDrawable))

    } else {
        progressBar.getIndeterminateDrawable()
                .setColorFilter(getColorResource(context, colorId), android.graphics.PorterDuff.Mode.SRC_IN)

    }


}

fun getWindowDimensions(activity: Activity): Point {
    val display = activity.windowManager.getDefaultDisplay()
    val size = Point()
    display.getSize(size)
    return size
}

/**
 * Returns width then height in pixels, as an android.util.Pair.
 */
fun getScreenDimens(context: Context) : Pair<Int,Int> {
    val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val metrics = DisplayMetrics()
    manager.defaultDisplay.getMetrics(metrics)
    return Pair(metrics.widthPixels, metrics.heightPixels)
}

/**
 * Saturation 0 gives grayscale and 1 leaves the colors unchanged; the filter replaces any color
 * filter already on the view.
 */
fun adjustSaturation(view: ImageView, saturation: Float) {
    val matrix = ColorMatrix()
    matrix.setSaturation(saturation)
    view.colorFilter = ColorMatrixColorFilter(matrix)
}

@Suppress("deprecation")
fun getDrawableCompat(context: Context, id: Int): Drawable {

    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        context.resources.getDrawable(id, null)
    } else {
        context.resources.getDrawable(id)
    }

}


fun makeGrayscale(view: ImageView) {
    adjustSaturation(view, 0f)
}

/**
 * Replaces the image with the given vector and then animates its color filter, with ArgbEvaluator
 * blending the channels from fromColor to toColor.
 */
fun animateImageTint(context: Context, resId: Int, view: ImageView, fromColor: Int, toColor: Int, duration: Int) {
    view.setImageDrawable(VectorDrawableCompat.create(context.resources, resId, null))
    val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), fromColor, toColor)
    colorAnimation.duration = duration.toLong() // milliseconds
    colorAnimation.addUpdateListener { animator -> view.setColorFilter(animator.animatedValue as Int) }
    colorAnimation.start()
}

/**
 * The bitmap takes the drawable's intrinsic size, so the drawable must report a positive width and
 * height; ARGB_4444 stores 2 bytes per pixel.
 */
fun getBitmapFromDrawable(context: Context, drawableId: Int): Bitmap {
    val drawable = ContextCompat.getDrawable(context, drawableId)
    val bitmap = Bitmap.createBitmap(drawable!!.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_4444)
    val canvas = Canvas(bitmap)
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)
    return bitmap
}

fun getVectorDrawable(context: Context, drawableResId: Int): Drawable? {
    // Passing the context theme lets theme attributes in the vector resolve.
    return VectorDrawableCompat.create(context.resources, drawableResId, context.theme)
}

fun getColorResource(context: Context, colorKey: Int): Int {
    return ResourcesCompat.getColor(context.resources, colorKey, null)
}

fun getStatusBarHeight(context: Context): Int {
    val resources = context.resources
    var statusBarHeight = 0
    // Looks up the platform dimen by name; an id of 0 means it was not found, and the height stays
    // 0.
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
        statusBarHeight = resources.getDimensionPixelSize(resourceId)
    }
    return statusBarHeight
}


/**
 * view tree utilities
 */

private fun enableViewTree(view: View?) {
    // Depth-first: sets the flags on this view and then recurses into every child of a ViewGroup.
    view?.apply {
        this.isEnabled = true
        this.isClickable = true
        if (view is ViewGroup) {
            for (i in 0..view.childCount - 1) {
                val child = view.getChildAt(i)
                enableViewTree(child)
            }
        }
    }
}

/**
 * Same walk as enableViewTree, turning off enabled and clickable on the view and all its
 * descendants.
 */
private fun disableViewTree(view: View?) {
    view?.apply {
        this.isEnabled = false
        this.isClickable = false
        if (view is ViewGroup) {
            for (i in 0..view.childCount - 1) {
                val child = view.getChildAt(i)
                disableViewTree(child)
            }
        }
    }

}
