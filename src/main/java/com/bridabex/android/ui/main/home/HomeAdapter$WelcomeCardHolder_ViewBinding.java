/*
 * Binds a WelcomeCardHolder to the welcome card layout. Five views fill the holder's fields;
 * debounced clicks on the action button go to onActionClick and on the action2 button to
 * onAction2Click. unbind clears the fields, then the listeners, then target, and throws on a
 * second call.
 */
package com.bridabex.android.ui.main.home;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class HomeAdapter$WelcomeCardHolder_ViewBinding<T extends HomeAdapter.WelcomeCardHolder> implements Unbinder {
    protected T target;

    private View action2View;

    private View actionView;

    /**
     * target is final so the anonymous listeners can call it; once unbind detaches them, those
     * calls stop.
     */
    public HomeAdapter$WelcomeCardHolder_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // action2 is resolved before action. The order only affects which missing view is reported
        // first, since any absent id makes the constructor throw.
        view = Utils.findRequiredView(source, R.id.action2, "field 'button2' and method 'onAction2Click'");
        target.button2 = Utils.castView(view, R.id.action2, "field 'button2'", Button.class);
        this.action2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAction2Click();
            }
        });
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        view = Utils.findRequiredView(source, R.id.action, "field 'button1' and method 'onActionClick'");
        target.button1 = Utils.castView(view, R.id.action, "field 'button1'", Button.class);
        this.actionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onActionClick();
            }
        });
        target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", RelativeLayout.class);
        target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.button2 = null;
        target.title = null;
        target.button1 = null;
        target.root = null;
        target.content = null;

        // Dropping the listeners releases the target they captured, so the views no longer reach
        // the holder.
        action2View.setOnClickListener(null);
        action2View = null;
        actionView.setOnClickListener(null);
        actionView = null;

        this.target = null;
    }
}
