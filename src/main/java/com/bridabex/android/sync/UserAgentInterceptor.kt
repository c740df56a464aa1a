/*
 * Sets a fixed User-Agent header on every request passing through this OkHttp interceptor,
 * replacing any existing value, then continues the chain.
 */
package com.bridabex.android.sync

import okhttp3.Response
import okhttp3.Interceptor

class UserAgentInterceptor (private val mUserAgent: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(
                chain.request().newBuilder().apply {
                    header("User-Agent", mUserAgent)
                }.build()
        )
    }
}
