package com.bridabex.android.helper

import android.app.Activity
import android.content.Intent

object LaunchIntentHelper {

    /**
     * A screen opened from a notification closes that notification, once.
     */
    @JvmStatic
    fun handleLaunchIntent(activity: Activity, intent: Intent?) {
        if (intent != null && intent.hasExtra("NotificationId")) {
            NotificationHelper.dispatchNotificationIntent(activity, intent)
            intent.removeExtra("NotificationId")
        }
    }
}
