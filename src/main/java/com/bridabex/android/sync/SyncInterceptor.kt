package com.bridabex.android.sync

import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber

/**
 * Logs each sync request with its response code and time taken.
 */
class SyncInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.currentTimeMillis()
        val response = chain.proceed(request)
        Timber.d("Sync %s -> %d in %d ms", request.url, response.code, System.currentTimeMillis() - start)
        return response
    }
}
