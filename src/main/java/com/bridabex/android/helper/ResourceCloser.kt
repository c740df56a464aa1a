/*
 * Closes many kinds of resources through one entry point and never lets cleanup throw: exceptions
 * are logged at debug level and swallowed. Null values and unrecognised types are ignored.
 * closeResources closes each argument on its own, so one failure does not stop the rest.
 */
package com.bridabex.android.helper

import com.google.android.exoplayer2.upstream.DataSource
import okhttp3.Response
import timber.log.Timber
import java.io.Closeable
import java.net.HttpURLConnection
import java.sql.Connection
import java.sql.PreparedStatement

fun closeResource(resource: Any?) {
    if (resource == null) return

    try {
        // The first matching branch wins, so an okhttp Response is closed through its own branch
        // before the Closeable check.
        when (resource) {
            is HttpURLConnection -> resource.disconnect()
            is Response -> resource.close()
            is Closeable -> resource.close()
            is Connection -> resource.close()
            is PreparedStatement -> resource.close()
            is DataSource -> resource.close()
        }
    } catch (e: Exception) {
        Timber.d(e, "Error in closeResource")
    }
}

/**
 * Each item goes through closeResource, which catches its own exceptions, so every later item is
 * still closed.
 */
fun closeResources(vararg resources: Any?) = resources.forEach { closeResource(it) }

/** The same two calls, for callers that name them ResourceCloser.x. */
object ResourceCloser {
    @JvmStatic fun closeResource(resource: Any?) = com.bridabex.android.helper.closeResource(resource)
    @JvmStatic fun closeResources(vararg resources: Any?) = resources.forEach { closeResource(it) }
}
