/*
 * Provides network helpers: a user agent string built from a version and a string resource, a
 * metered-connection check, and an Observable that resolves a URL's final destination by following
 * redirects one hop at a time. getFinalUrl builds its own client that sends that user agent, and
 * it emits exactly one value, the resolved URL or null, before completing.
 */
@file:JvmName("NetworkHelperKt")

package com.bridabex.android.helper

import android.content.Context
import android.net.ConnectivityManager
import com.bridabex.android.R
import com.bridabex.android.networking.OkHttpClientBuilder
import com.bridabex.android.sync.UserAgentInterceptor
import okhttp3.Request
import okhttp3.Response
import timber.log.Timber
import rx.Observable

fun getUserAgent(context: Context): String {
    // Only the first two dot-separated parts of the version go into the user agent resource.
    val versionArr = "2.2.13 ".split(".")
    return String.format(context.getString(R.string.user_agent, versionArr[0], versionArr[1]))
}

fun isMeteredNetwork(context: Context): Boolean {
    return try {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.isActiveNetworkMetered
    } catch (e: Exception) {
        Timber.e(e, "Error in isMeteredNetwork")
        logExceptionToApp(e)
        // Any failure reports the network as metered, so callers take the metered path when the
        // state is unknown.
        true
    }
}

fun getFinalUrl(startUrl: String, context: Context): Observable<String> =
    Observable.create<String> { subscriber ->
        var endUrl = startUrl
        // Automatic redirects are turned off so each hop's Location header can be read and
        // followed by the loop below.
        val httpClient = OkHttpClientBuilder.buildGenericBuilder()
                .addInterceptor(UserAgentInterceptor(getUserAgent(context)))
                .followRedirects(false)
                .followSslRedirects(false)
                .build()
        var response: Response? = null
        try {
            response = httpClient.newCall(Request.Builder().url(endUrl).get().build()).execute()
            var location = response.header("Location")

            // follow redirects manually until a response without a Location header is reached
            while (response!!.isRedirect && location != null) {
                response.close()
                response = httpClient.newCall(Request.Builder().url(endUrl).build()).execute()
                if (response.isRedirect) {
                    location = response.header("Location", location)
                }
                response.close()
                if (location != null) {
                    endUrl = location
                    response = httpClient.newCall(Request.Builder().url(endUrl).get().build()).execute()
                    location = response.header("Location")
                }
            }

            // Only a successful final response yields the URL; a non-success status or any
            // exception emits null instead of an error, and the finally block closes whichever
            // response is current.
            if (response.isSuccessful) {
                subscriber.onNext(endUrl)
            } else {
                subscriber.onNext(null)
            }
        } catch (e: Exception) {
            Timber.e(e, "Error in getFinalUrl %s", endUrl)
            subscriber.onNext(null)
        } finally {
            closeResource(response)
        }
        subscriber.onCompleted()
    }
