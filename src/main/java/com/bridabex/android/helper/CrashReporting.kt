/*
 * Sends log messages and exceptions to Crashlytics, but only while the user's analytics preference
 * is on, starting Fabric on first use if it is not yet running. initCrashReporting also routes
 * every RxJava error through logException and Timber. reportAnalyticsState sends the setting
 * itself to FirebaseCrash as a marker exception. Failures inside the reporting calls are caught.
 */
package com.bridabex.android.helper

import android.content.Context
import com.crashlytics.android.Crashlytics
import com.google.firebase.crash.FirebaseCrash
import com.bridabex.android.BridaBexApp
import io.fabric.sdk.android.Fabric

fun initCrashReporting(context: Context?) {
    // With a null context, neither Fabric nor the Rx hook is set up.
    context ?: return
    if (UserPrefHelper.getInstance(context).isAnalyticsEnabled) {
        Fabric.with(context, Crashlytics())
    }
    // The hook is set even when analytics is off, and it replaces any earlier RxJava error
    // handler; logException then checks the preference.
    rx.plugins.RxJavaHooks.setOnError(object : rx.functions.Action1<Throwable> {
        override fun call(throwable: Throwable) {
            logException(context, throwable)
            timber.log.Timber.e(throwable)
        }
    })
}

fun reportAnalyticsState(context: Context) {
    try {
        if (UserPrefHelper.getInstance(context).isAnalyticsEnabled) {
            FirebaseCrash.report(AnalyticsEnabled())
        } else {
            FirebaseCrash.report(AnalyticsDisabled())
        }
    } catch (e: Exception) {
    }
}

fun logMessage(context: Context, msg: String) {
    timber.log.Timber.d("logMessage - %s", msg)
    if (UserPrefHelper.getInstance(context).isAnalyticsEnabled) {
        // Fabric starts only when analytics was on during initCrashReporting, so it may still be
        // down here.
        if (!Fabric.isInitialized()) {
            initCrashReporting(context)
        }
        try {
            Crashlytics.log(msg)
        } catch (e: Exception) {
            timber.log.Timber.e(e, "Error in logMessage")
        }
    }
}

fun logExceptionToApp(ex: Throwable) {
    logException(BridaBexApp.getInstance(), ex)
}

@JvmName("logThrowableToApp")
fun Throwable.logExceptionToApp() = logExceptionToApp(this)

fun logException(context: Context?, ex: Throwable) {
    if (context != null && UserPrefHelper.getInstance(context).isAnalyticsEnabled) {
        if (!Fabric.isInitialized()) {
            initCrashReporting(context)
        }
        try {
            Crashlytics.log(ex.message)
            Crashlytics.logException(ex)

        } catch (e: Exception) {
            timber.log.Timber.e(e, "Error in logException")
        }
    }
}

/** Reported only to record the analytics setting; never thrown. */
private class AnalyticsEnabled : Exception()
private class AnalyticsDisabled : Exception()
