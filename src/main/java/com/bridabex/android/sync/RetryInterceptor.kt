package com.bridabex.android.sync

import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber
import java.io.IOException

/**
 * Tries a request up to three times while it fails to connect or the server answers 5xx; the last
 * attempt's answer or error is the result.
 */
class RetryInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var attempt = 1
        while (true) {
            try {
                val response = chain.proceed(request)
                if (response.code < 500 || attempt >= 3) return response
                response.close()
            } catch (e: IOException) {
                if (attempt >= 3) throw e
            }
            Timber.d("Retrying %s, attempt %d", request.url, attempt + 1)
            attempt++
        }
    }
}
