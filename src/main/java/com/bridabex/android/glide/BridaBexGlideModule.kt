/*
 * Configures the app-wide Glide instance, which Glide finds through the @GlideModule annotation.
 * applyOptions sets the default decode options and a disk cache limited to IOHelper.cacheSizeLimit
 * bytes. registerComponents routes URL fetches through an OkHttp client and adds a path that
 * decodes SVG streams into PictureDrawables. Manifest module parsing is turned off, so this class
 * is the only configuration source.
 */
package com.bridabex.android.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.PictureDrawable
import android.os.Build
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import com.caverock.androidsvg.SVG
import com.bridabex.android.helper.AnimationUtils
import com.bridabex.android.helper.IOHelper
import com.bridabex.android.networking.OkHttpClientBuilder
import java.io.InputStream
import java.util.concurrent.TimeUnit

@GlideModule
class BridaBexGlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        val diskCacheSize = IOHelper.cacheSizeLimit(context)

        // Defaults are full 32-bit ARGB decoding, with PNG used when Glide encodes transformed
        // bitmaps to the cache.
        var imageDecodeOptions = RequestOptions()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .encodeFormat(Bitmap.CompressFormat.PNG)

        // On low-RAM devices hardware bitmaps are disallowed, so decoded images never use the
        // hardware bitmap config.
        if (AnimationUtils.isLowRamDevice) {
            imageDecodeOptions = imageDecodeOptions.disallowHardwareConfig()
        }
        // Below Lollipop the cache lives in the internal cache directory. From Lollipop on it goes
        // to a "podcast-art" folder under the external cache directory through DiskCacheFactory.
        // Both branches set the same default options.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            builder.setDiskCache(com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context, diskCacheSize))
            builder.setDefaultRequestOptions(imageDecodeOptions)
        } else {
            builder.setDiskCache(DiskCacheFactory(context, "podcast-art", diskCacheSize))
            builder.setDefaultRequestOptions(imageDecodeOptions)
        }
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Image requests use the shared client builder with both 15-second settings applied before
        // build() builds the client.
        val build: okhttp3.OkHttpClient = OkHttpClientBuilder.buildGlideClientBuilder().apply {
            readTimeout(15, TimeUnit.SECONDS)
            connectTimeout(15, TimeUnit.SECONDS)
        }.build()

        // replace removes Glide's default GlideUrl loaders, so every URL image fetch goes through
        // this client and its timeouts.
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(build))

        // An InputStream is decoded to SVG by SvgDecoder and then transcoded to PictureDrawable by
        // SvgDrawableTranscoder. append puts the SVG decoder after any InputStream decoders that
        // are already registered.
        registry.register(SVG::class.java, PictureDrawable::class.java, SvgDrawableTranscoder())
                .append(InputStream::class.java, SVG::class.java, SvgDecoder())
        super.registerComponents(context, glide, registry)
    }

    /**
     * Returning false stops Glide from also loading modules declared in the manifest.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }
}
