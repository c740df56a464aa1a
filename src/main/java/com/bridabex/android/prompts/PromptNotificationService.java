/*
 * Handles a notification intent that carries a Prompt parcel under "prompt_bundle", reading it
 * with Prompt's own class loader. If the prompt is read, it is dismissed when a "dismiss" extra
 * exists; otherwise the action at "prompt_action_index" runs, with -1 when that extra is absent. A
 * failure to unparcel is reported as a BadParcelableException and not rethrown. Afterwards the
 * intent gets "dismiss" set and goes to NotificationHelper.dispatchNotificationIntent.
 */
package com.bridabex.android.prompts;

import android.app.IntentService;
import android.content.Intent;
import android.os.BadParcelableException;

import com.bridabex.android.helper.CrashReportingKt;
import com.bridabex.android.helper.NotificationHelper;
import com.bridabex.android.model.object.sync.Prompt;

public class PromptNotificationService extends IntentService {
  public PromptNotificationService() {
    super(PromptNotificationService.class.getSimpleName());
  }

  @Override public void onHandleIntent(Intent intent) {
    Prompt prompt = null;
    try {
      intent.getExtras().setClassLoader(Prompt.class.getClassLoader());
      prompt = intent.getParcelableExtra("prompt_bundle");
    } catch (Exception e) {
      CrashReportingKt.logException(this, new BadParcelableException(
          String.format("Error unparceling prompt from intent: {%s}", intent.toString())));
    }
    if (prompt != null) {
      if (intent.getExtras().containsKey("dismiss")) {
        Prompt.dismissPrompt(this, prompt, 0);
      } else {
        Prompt.handlePromptAction(this, prompt,
            intent.getIntExtra("prompt_action_index", -1), 0);
      }
    }
    intent.putExtra("dismiss", "true");
    NotificationHelper.dispatchNotificationIntent(this, intent);
  }
}
