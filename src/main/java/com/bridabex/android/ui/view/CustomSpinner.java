/*
 * Spinner that records whether its dropdown is open and reports opening and closing to one
 * optional listener. A click sets the flag and calls onOpened before the normal spinner click
 * handling runs. When the window regains focus while the flag is set, dismiss clears it and calls
 * onDismissed.
 */
package com.bridabex.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class CustomSpinner extends Spinner {
    /**
     * Set only by performClick and cleared only by dismiss.
     */
    private boolean opened = false;
    private SpinnerEventsListener listener;

    public CustomSpinner(Context context, AttributeSet attrs, int defStyle, int mode) {
        super(context, attrs, defStyle, mode);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, int mode) {
        super(context, mode);
    }

    public CustomSpinner(Context context) {
        super(context);
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * Clears the flag and notifies the listener; nothing here closes the popup itself.
     */
    public void dismiss() {
        opened = false;

        if (listener != null) {
            listener.onDismissed(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A focus gain while opened is read as the dropdown having closed; the opened check keeps
        // ordinary focus gains from firing onDismissed.
        if (isOpened() && hasFocus) {
            dismiss();
        }
    }

    @Override
    public boolean performClick() {
        opened = true;

        if (listener != null) {
            listener.onOpened(this);
        }
        // The listener hears onOpened before the superclass handles the click.
        return super.performClick();
    }

    public void setSpinnerEventsListener(SpinnerEventsListener listener) {
        this.listener = listener;
    }

    public interface SpinnerEventsListener {
        void onOpened(Spinner spinner);

        void onDismissed(Spinner spinner);
    }
}
