/*
 * Reacts to the dismissal of a prompt notification: for the dismiss-prompt action it reads the
 * prompt bundle, updates the bundle's episode with the value -1, marks the bundle dismissed, and
 * records an activity with the value 115 against the bundle's show. Both data calls run as Rx
 * streams composed with Schedulers.get(); their results are ignored and errors are only logged.
 */
package com.bridabex.android.prompts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

import com.bridabex.android.data.ActivityStore;
import com.bridabex.android.data.EpisodeDataSource;
import com.bridabex.android.data.ShowStore;
import com.bridabex.android.data.model.prompt.PromptBundle;
import com.bridabex.android.rx.Schedulers;

public class PromptDismissedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("Received intent %s", intent.toString());
        if (intent.getAction() != null && intent.getAction().contentEquals("com.bridabex.android.intent.DISMISS_PROMPT_NOTIFICATION")) {
            PromptBundle promptBundle = intent.getParcelableExtra("prompt_bundle");

            if (promptBundle.getShowId() != null) {
                EpisodeDataSource.getInstance().update(promptBundle.getEpisodeId(), -1)
                        .compose(Schedulers.get())
                        .subscribe(result -> { }, e -> Timber.e(e));
                PromptBundle.dismiss(promptBundle);
                // The show is loaded first, and the activity record uses the loaded show's own id.
                ShowStore.getInstance().load(promptBundle.getShowId())
                        .flatMap(show -> ActivityStore.getInstance().record(115, show.getId()))
                        .compose(Schedulers.get())
                        .subscribe(result -> { }, e -> Timber.e(e));
            }
        }
    }
}
