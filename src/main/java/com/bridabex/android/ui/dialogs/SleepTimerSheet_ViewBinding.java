/*
 * Connects SleepTimerSheet to its layout with Butter Knife. The constructor finds seven required
 * views in source and stores the remove-timer one in mRemoveTimer. It gives each view a debounced
 * click listener that calls the matching method on the sheet. The views are kept in fields only so
 * unbind can detach those listeners, and unbind is valid once, after which the sheet no longer
 * holds the button.
 */
package com.bridabex.android.ui.dialogs;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public final class SleepTimerSheet_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, where null marks the binding as cleared.
   */
  private SleepTimerSheet target;

  private View removeTimerView;

  private View closeView;

  private View fiveMinutesView;

  private View fifteenMinutesView;

  private View thirtyMinutesView;

  private View sixtyMinutesView;

  private View endOfEpisodeView;

  public SleepTimerSheet_ViewBinding(final SleepTimerSheet target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, quoting this description, so each
    // of the seven ids must be in the sheet's layout.
    view = Utils.findRequiredView(source, R.id.remove_timer, "field 'mRemoveTimer' and method 'onRemoveTimerClick'");
    // castView throws if the view found for remove_timer is not a Button.
    target.mRemoveTimer = Utils.castView(view, R.id.remove_timer, "field 'mRemoveTimer'", Button.class);
    removeTimerView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread runs its next queued
    // task, so a quick double tap calls the method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRemoveTimerClick();
      }
    });
    // Close is bound to a method only, so no field on the sheet is set for it.
    view = Utils.findRequiredView(source, R.id.close, "method 'closeClicked'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.five_minutes, "method 'onFiveMinutesClick'");
    fiveMinutesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFiveMinutesClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fifteen_minutes, "method 'onFifeteenMinutesClick'");
    fifteenMinutesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFifeteenMinutesClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.thirty_minutes, "method 'onThirtyMinutesClick'");
    thirtyMinutesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onThirtyMinutesClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.sixty_minutes, "method 'onSixtyMinutesClick'");
    sixtyMinutesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSixtyMinutesClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.eoe_minutes, "method 'onEndOfEpisodeClick'");
    endOfEpisodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEndOfEpisodeClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy keeps the sheet reachable for clearing its field after this binding's own
    // reference is nulled.
    SleepTimerSheet target = this.target;
    // A second unbind throws instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRemoveTimer = null;

    // Removing each listener stops the view from holding the anonymous listener, which in turn
    // holds the sheet.
    removeTimerView.setOnClickListener(null);
    removeTimerView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    fiveMinutesView.setOnClickListener(null);
    fiveMinutesView = null;
    fifteenMinutesView.setOnClickListener(null);
    fifteenMinutesView = null;
    thirtyMinutesView.setOnClickListener(null);
    thirtyMinutesView = null;
    sixtyMinutesView.setOnClickListener(null);
    sixtyMinutesView = null;
    endOfEpisodeView.setOnClickListener(null);
    endOfEpisodeView = null;
  }
}
