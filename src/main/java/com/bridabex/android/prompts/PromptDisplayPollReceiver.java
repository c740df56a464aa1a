/*
 * When the prompt model's cooldown check passes, loads the prompts waiting for display through the
 * newThreadToMain transformer and posts a notification for the first one only. An empty or null
 * result shows nothing, and errors are only logged. Nothing happens when the cooldown check fails.
 */
package com.bridabex.android.prompts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridabex.android.helper.NotificationHelper;
import com.bridabex.android.model.PromptModel;
import com.bridabex.android.util.SchedulerTransformers;

import timber.log.Timber;

public class PromptDisplayPollReceiver extends BroadcastReceiver {

  @Override public void onReceive(final Context context, Intent intent) {
    Timber.d("POLL_RECEIVER");
    if (PromptModel.getInstance(context).feedPromptDisplayCooldownCheck()) {
      PromptModel.getInstance(context).getPromptsWaitingForDisplay()
          .compose(SchedulerTransformers.newThreadToMain()).subscribe(
          prompts -> {
            if (prompts != null && prompts.size() > 0) {
              NotificationHelper.showPromptNotification(context, prompts.get(0));
            }
          }, throwable -> Timber.e(throwable));
    }
  }

}
