/*
 * Wraps Glide for image loading: blocking and Rx-wrapped bitmap fetches, disk-cache prefetching,
 * bitmap copying with a cache-clearing retry, and a fluent CustomRequestBuilder for view or target
 * loads. The builder's setters only record state in private fields, and nothing reaches Glide
 * until send() reads them all. send() picks a resource or URL source, treats URLs containing
 * ".svg" as PictureDrawable requests, then layers on size, placeholder, cache, transition,
 * transformation and listener options. A request goes into the ImageView if one was given,
 * otherwise into the SimpleTarget.
 */
package com.bridabex.android.helper

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.PictureDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bridabex.android.R
import com.bridabex.android.glide.GlideApp
import com.bridabex.android.glide.PictureDrawableLayerListener
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import rx.Observable
import timber.log.Timber
import java.security.InvalidParameterException

object ImageHelper {

    @JvmStatic
    fun getBitmap(context: Context, url: String, size: Int): Bitmap? {
        // submit().get() blocks the calling thread until Glide finishes, and Glide rejects get()
        // on the main thread. Any failure, that rejection included, is logged and turned into
        // null.
        return try {
            GlideApp.with(context).asBitmap().load(url)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .submit(size, size).get()
        } catch (e: Exception) {
            Timber.e(e, "Error in getBitmap")
            null
        }
    }

    @JvmStatic
    fun getBitmapAsync(context: Context, url: String, size: Int): Observable<Bitmap> =
        Observable.create<Bitmap> {
            // The blocking load runs on whatever thread subscribes, so callers choose the
            // scheduler; a null result becomes an onError instead of an emission.
            val bmp = getBitmap(context, url, size)
            if (bmp == null) {
                it.onError(Throwable("Null bitmap"))
            } else {
                it.onNext(bmp)
                it.onCompleted()
            }
        }

    @JvmStatic
    fun prefetchImageAsync(context: Context, url: String?, size: Int): Observable<Boolean> =
        Observable.create<Boolean> {
            // Always emits exactly one value and then completes, never onError, because
            // prefetchImageImpl catches its own exceptions.
            val result = prefetchImageImpl(context, url, size)
            it.onNext(result)
            it.onCompleted()
        }

    private fun prefetchImageImpl(context: Context, imageUrl: String?, dimens: Int): Boolean {
        if (imageUrl == null) return false
        var prefetchSuccess = false
        try {
            // preload() only enqueues the load and returns, so true means the request was started,
            // not that the image is already cached.
            GlideApp.with(context).load(imageUrl)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .preload(dimens, dimens)
            prefetchSuccess = true
        } catch (e: Exception) {
            Timber.e(e, "Error in prefetchImage")
        }

        return prefetchSuccess
    }

    /**
     * Copies the bitmap. If copying fails, the image cache is cleared and the copy is retried once.
     */
    @JvmStatic
    fun copyBitmap(context: Context, bitmap: Bitmap, mutable: Boolean): Bitmap {
        return copyBitmapWithRetry(context, bitmap, mutable, false)
    }

    /**
     * Any Throwable from copy, including an OutOfMemoryError, clears Glide's in-memory bitmap pool
     * and its disk cache to free space. It then tries once more with isRetry true; a second
     * failure rethrows the error to the caller.
     */
    private fun copyBitmapWithRetry(context: Context, bitmap: Bitmap, isMutable: Boolean, isRetry: Boolean): Bitmap {
        return try {
            bitmap.copy(bitmap.config, isMutable)
        } catch (e: Throwable) {
            GlideApp.get(context).bitmapPool.clearMemory()
            clearCache(context)
            if (!isRetry) {
                copyBitmapWithRetry(context, bitmap, isMutable, true)
            } else {
                throw e
            }
        }
    }

    @JvmStatic
    fun clearCache(context: Context) {
        try {
            // Glide only allows disk-cache clearing off the main thread; any exception, including
            // that one, goes to logException.
            GlideApp.get(context).clearDiskCache()
        } catch (e: Exception) {
            logException(context, e)
        }
    }

    @JvmStatic
    fun newRequestBuilder(context: Context) = CustomRequestBuilder(context)

    /**
     * Builder state read by send(); every setter returns this through apply, so calls can be
     * chained in any order before send().
     */
    class CustomRequestBuilder(internal var context: Context) {
        private var imageUri: String? = null
        private var resourceId: Int? = null
        private var targetView: ImageView? = null
        private var target: SimpleTarget<Drawable>? = null

        private var size: Int? = null
        private var sizeDimenId: Int? = null
        private var transformation: Transformation<Bitmap>? = null
        private var priority: Priority? = null
        private var placeholder: Int? = null
        private var listener: RequestListener<Drawable>? = null
        private var crossFade: Boolean = true

        /**
         * @param imageView must already have width/height
         */
        fun intoThumbnailView(imageView: ImageView) = apply {
            targetView = imageView
            // Uses the larger side as a square override, for example 120x80 gives 120. A view that
            // has not been laid out gives 0.
            size = maxOf(imageView.width, imageView.height)
        }

        fun resizeDimen(dimenId: Int) = apply {
            // A dimension resource wins over any pixel size set by resize or intoThumbnailView.
            sizeDimenId = dimenId
        }

        fun roundCornersType(corner: Int) = apply {
            // Codes 0 to 3 pick one side; any other value becomes null, which roundCorners turns
            // into all corners.
            roundCorners(when (corner) {
                0 -> RoundedCornersTransformation.CornerType.TOP
                1 -> RoundedCornersTransformation.CornerType.BOTTOM
                2 -> RoundedCornersTransformation.CornerType.LEFT
                3 -> RoundedCornersTransformation.CornerType.RIGHT
                else -> null
            })
        }

        fun from(uri: String?) = apply {
            imageUri = uri
        }

        fun roundCorners() = apply {
            roundCorners(null)
        }

        fun from(uri: Uri?) = apply {
            this.imageUri = uri?.toString()
        }

        fun resize(size: Int) = apply { this.size = size }

        fun fromResource(resId: Int?) = apply {
            this.resourceId = resId
        }

        fun noPlaceholder() = apply {
            // Uses a transparent color, so send() keeps it instead of substituting the default
            // placeholder drawable.
            placeholderId(R.color.transparent)
        }

        // Removes the query of the url wrapped in a thumbnail url
        private fun sanitizeImageUrl(imageUrl: String): String {
            if (imageUrl.contains("spotlight.audio-app.example/images/thumbnail")) {
                val uri = Uri.parse(imageUrl)
                val originalUrl = uri.getQueryParameter("url")
                val parsedUrl = Uri.parse(originalUrl)
                if (parsedUrl.query != null) {
                    val cleanedUrl = uri.buildUpon()
                        .clearQuery()
                        .appendQueryParameter("url", parsedUrl.buildUpon().clearQuery().build().toString())
                        .build().toString()
                    return cleanedUrl
                }
            }
            return imageUrl
        }

        fun into(view: ImageView) = apply {
            this.targetView = view
        }

        fun into(palette: SimpleTarget<Drawable>) = apply {
            this.target = palette
        }

        @SuppressLint("CheckResult")
        fun send() {
            try {
                // The same id serves as the placeholder, error and fallback drawable.
                if (placeholder == null) {
                    placeholder = R.drawable.rp_default_placeholder
                }
                // Int.MIN_VALUE is Glide's original-size value. For example, a 48dp dimen at
                // density 2 overrides to 96x96 pixels.
                val sizeResolved = sizeDimenId?.let { context.resources.getDimensionPixelSize(it) } ?: size ?: Int.MIN_VALUE

                var requestOptions = RequestOptions()
                    .override(sizeResolved, sizeResolved)
                    .placeholder(placeholder!!)
                    .error(placeholder!!)
                    .fallback(placeholder!!)

                priority?.let { requestOptions = requestOptions.priority(it) }

                val isSVG: Boolean
                // A resource id takes precedence over any URI set with from().
                var manager: RequestBuilder<*> = if (resourceId != null) {
                    isSVG = false
                    GlideApp.with(context).load(resourceId)
                } else {
                    // With no source at all, any running load on the view is cleared and the
                    // placeholder is shown directly, so a recycled view does not keep an old
                    // image.
                    val imgUri = imageUri ?: run {
                        targetView?.let { GlideApp.with(context).clear(it) }
                        targetView?.setImageResource(placeholder!!)
                        return
                    }
                    val sanitizedUrl = sanitizeImageUrl(imgUri)
                    // The check is case-insensitive and matches ".svg" anywhere in the URL, query
                    // included.
                    if (sanitizedUrl.contains(".svg", true)) {
                        isSVG = true
                        GlideApp.with(context)
                            .`as`(PictureDrawable::class.java)
                            .listener(PictureDrawableLayerListener())
                            .load(sanitizedUrl)
                    } else {
                        isSVG = false
                        GlideApp.with(context).load(sanitizedUrl)
                    }
                }

                requestOptions = if (isSVG) {
                    // SVG request options
                    manager = (manager as RequestBuilder<PictureDrawable>).listener(object : RequestListener<PictureDrawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<PictureDrawable>?,
                            isFirstResource: Boolean
                        ): Boolean = false

                        // Picture drawables are not drawn with hardware acceleration, so the
                        // target view is switched to a software layer once the SVG is ready.
                        // Returning false lets Glide still set the drawable.
                        override fun onResourceReady(
                            resource: PictureDrawable?,
                            model: Any?,
                            target: Target<PictureDrawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Pictures are drawn in software
                            targetView?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                            return false
                        }
                    })
                    // SVG results skip the disk cache; bitmap-based loads cache both source and
                    // transformed data.
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE)
                } else {
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL)
                }

                if (crossFade) {
                    manager = if (isSVG) (manager as RequestBuilder<PictureDrawable>).transition(DrawableTransitionOptions.withCrossFade())
                    else (manager as RequestBuilder<Drawable>).transition(DrawableTransitionOptions.withCrossFade())
                }

                transformation?.let {
                    manager = manager.apply(RequestOptions.bitmapTransform(it))
                }

                // The caller's listener is typed for Drawable, so it is only attached to non-SVG
                // requests.
                listener?.let {
                    if (!isSVG) {
                        manager = (manager as RequestBuilder<Drawable>).addListener(it)
                    }
                }

                manager = manager.apply(requestOptions)
                // An ImageView target takes precedence; the SimpleTarget is used only when no view
                // was set.
                targetView?.let {
                    manager.into(it)
                    return
                }
                target?.let {
                    // SimpleTarget<Drawable> cannot take the PictureDrawable request; the
                    // exception is caught below and only logged.
                    if (isSVG) throw InvalidParameterException("cant load svg into target")
                    (manager as RequestBuilder<Drawable>).into(it)
                    return
                }
            } catch (e: Exception) {
                Timber.e(e, "Error sending image load request")
            }
        }

        fun placeholderId(placeholderId: Int) = apply {
            placeholder = placeholderId
        }

        private fun roundCorners(cornerType: RoundedCornersTransformation.CornerType?) = apply {
            val resolvedCorners = cornerType ?: RoundedCornersTransformation.CornerType.ALL
            // The dimension is truncated to whole pixels, and the margin is 0.
            val pRadius = context.resources.getDimension(R.dimen.rounded_image_radius).toInt()
            transformation = RoundedCornersTransformation(pRadius, 0, resolvedCorners)
        }

        fun noRoundCorners() = apply { transformation = null }

        fun noCrossFade() = apply {
            crossFade = false
        }

        fun transform(transformation: Transformation<Bitmap>) = apply { this.transformation = transformation }

        fun withListener(listener: RequestListener<Drawable>) = apply { this.listener = listener }

        companion object
    }

}
