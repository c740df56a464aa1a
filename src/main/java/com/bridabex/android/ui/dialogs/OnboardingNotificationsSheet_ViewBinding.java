/*
 * Binds five views of OnboardingNotificationsSheet to its fields and sends clicks on the close
 * view to closeClicked, using required lookups that fail if an id is absent. The close view has no
 * field of its own and is kept only so unbind can remove its listener. Unbind clears the fields
 * and throws if called a second time.
 */
package com.bridabex.android.ui.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.bridabex.android.R;

public final class OnboardingNotificationsSheet_ViewBinding implements Unbinder {
    private OnboardingNotificationsSheet target;

    private View closeView;

    public OnboardingNotificationsSheet_ViewBinding(final OnboardingNotificationsSheet target, View source) {
        this.target = target;

        View view;
        target.mIcon = Utils.findRequiredViewAsType(source, R.id.tip_icon, "field 'mIcon'", ImageView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.tip_title, "field 'mTitle'", TextView.class);
        target.mBody = Utils.findRequiredViewAsType(source, R.id.tip_body, "field 'mBody'", TextView.class);
        // The positive and negative buttons are bound as fields but get no listener from this
        // binding.
        target.mPositiveButton = Utils.findRequiredViewAsType(source, R.id.positive_button, "field 'mPositiveButton'", Button.class);
        target.mNegativeButton = Utils.findRequiredViewAsType(source, R.id.negative_button, "field 'mNegativeButton'", Button.class);
        // The description names only the method, because no field receives this view.
        view = Utils.findRequiredView(source, R.id.close, "method 'closeClicked'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.closeClicked();
            }
        });
    }

    @Override
    public void unbind() {
        OnboardingNotificationsSheet target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIcon = null;
        target.mTitle = null;
        target.mBody = null;
        target.mPositiveButton = null;
        target.mNegativeButton = null;

        closeView.setOnClickListener(null);
        closeView = null;
    }
}
