/*
 * When the new-episode notification is dismissed, stores the current time in milliseconds as the
 * last check for new episodes; any other action is ignored.
 */
package com.bridabex.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

import com.bridabex.android.helper.AppPrefHelper;

public class NotificationDismissedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("Received intent %s", intent.toString());
        // The null check must come first, since calling contentEquals on a null action would
        // throw.
        if (intent.getAction() != null && intent.getAction().contentEquals("com.bridabex.android.intent.DISMISS_NEW_EPISODE_NOTIFICATION")) {
            AppPrefHelper.getInstance(context).setLastCheckedNewEps(System.currentTimeMillis());
        }
    }
}
