package com.bridabex.android.helper

import com.bridabex.android.BridaBexApp

/**
 * Feature switches read from the stored preferences (remote config values included).
 */
object ExperimentHelper {

    @JvmStatic
    fun isOnboarded() = AppPrefHelper.getInstance(BridaBexApp.getInstance()).isOnboardingDone

    @JvmStatic
    fun isTipping() = UserPrefHelper.getInstance(BridaBexApp.getInstance()).getTippingEnabled()
}
