/*
 * Gives Glide's DiskLruCacheFactory a cache folder named diskCacheName and a size limit in bytes.
 * Each time Glide asks for the directory, it logs the folder's URI and the limit as a readable
 * size.
 */
package com.bridabex.android.glide

import android.content.Context
import android.text.format.Formatter
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory
import java.io.File

/**
 * Creates the image disk cache directory inside the app's external cache directory.
 */
class DiskCacheFactory(context: Context, diskCacheName: String, diskCacheSize: Long) : DiskLruCacheFactory(object : DiskLruCacheFactory.CacheDirectoryGetter {
    override fun getCacheDirectory(): File {
        val rpCacheDir = File(context.externalCacheDir, diskCacheName)
        timber.log.Timber.d("Image cache created at %s", rpCacheDir.toURI())
        timber.log.Timber.d("Image cache max size %s", Formatter.formatFileSize(context, diskCacheSize))
        return rpCacheDir
    }
}, diskCacheSize)
