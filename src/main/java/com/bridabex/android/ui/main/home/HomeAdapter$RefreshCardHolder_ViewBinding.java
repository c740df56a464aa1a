/*
 * Binds a RefreshCardHolder by finding its required action view and sending debounced clicks on it
 * to onActionClick. No holder fields are set, so unbind only detaches that listener and then
 * rejects a second call.
 */
package com.bridabex.android.ui.main.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class HomeAdapter$RefreshCardHolder_ViewBinding<T extends HomeAdapter.RefreshCardHolder> implements Unbinder {
    protected T target;

    private View actionView;

    public HomeAdapter$RefreshCardHolder_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // A missing action view throws IllegalStateException while the holder is being built.
        view = Utils.findRequiredView(source, R.id.action, "method 'onActionClick'");
        this.actionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onActionClick();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        actionView.setOnClickListener(null);
        actionView = null;

        this.target = null;
    }
}
