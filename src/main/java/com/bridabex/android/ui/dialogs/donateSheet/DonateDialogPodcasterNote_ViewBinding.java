/*
 * Binds DonateDialogPodcasterNote's note input, send button and spinner from source, and routes
 * debounced clicks on send to sendNote. unbind nulls the three fields and removes the listener,
 * and throws if called twice.
 */
package com.bridabex.android.ui.dialogs.donateSheet;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public final class DonateDialogPodcasterNote_ViewBinding implements Unbinder {
  private DonateDialogPodcasterNote target;

  private View sendView;

  public DonateDialogPodcasterNote_ViewBinding(final DonateDialogPodcasterNote target,
      View source) {
    this.target = target;

    View view;
    target.noteInput = Utils.findRequiredViewAsType(source, R.id.input, "field 'noteInput'", EditText.class);
    // The send view is both the sendNote field and the click source for the sendNote method.
    view = Utils.findRequiredView(source, R.id.send, "field 'sendNote' and method 'sendNote'");
    target.sendNote = Utils.castView(view, R.id.send, "field 'sendNote'", Button.class);
    sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendNote();
      }
    });
    target.busySpinner = Utils.findRequiredViewAsType(source, R.id.progress, "field 'busySpinner'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    DonateDialogPodcasterNote target = this.target;
    // A null target means the bindings were already cleared, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noteInput = null;
    target.sendNote = null;
    target.busySpinner = null;

    sendView.setOnClickListener(null);
    sendView = null;
  }
}
