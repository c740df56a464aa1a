/*
 * Makes feed requests conditional. It reads the ETag from the request's FeedSyncRequestHolder tag,
 * and when the ETag is non-null and not blank it resends the request with an If-None-Match header;
 * an empty or whitespace-only ETag leaves the request unchanged.
 */
package com.bridabex.android.sync

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class AddEtagInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val syncRequestHolder = original.tag() as FeedSyncRequestHolder
        val etag = syncRequestHolder.etag

        return if (etag == null || etag.isBlank()) {
            chain.proceed(original)
        } else {
            val rewritten = original.newBuilder()
                .header("If-None-Match", etag)
                .build()

            chain.proceed(rewritten)
        }
    }

    companion object
}
