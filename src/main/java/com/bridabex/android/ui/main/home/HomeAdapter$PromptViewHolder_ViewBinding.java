/*
 * Binds a PromptViewHolder to the prompt card layout. Six views go into the holder's fields, and
 * the two buttons get debounced click listeners: the first calls onPromptClick and the second
 * onSecondaryPromptClick. unbind clears the fields and listeners once and throws if called again.
 */
package com.bridabex.android.ui.main.home;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class HomeAdapter$PromptViewHolder_ViewBinding<T extends HomeAdapter.PromptViewHolder> implements Unbinder {
    protected T target;

    private View actionView;

    private View action2View;

    public HomeAdapter$PromptViewHolder_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
        // The same view fills the button field and receives the click listener, so castView
        // verifies that it is a Button.
        view = Utils.findRequiredView(source, R.id.action, "field 'button' and method 'onPromptClick'");
        target.button = Utils.castView(view, R.id.action, "field 'button'", Button.class);
        this.actionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPromptClick();
            }
        });
        target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
        target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", RelativeLayout.class);
        // The second button is looked up as required, like the first, so binding throws if the
        // layout has no action2 view.
        view = Utils.findRequiredView(source, R.id.action2, "field 'button2'");
        target.button2 = Utils.castView(view, R.id.action2, "field 'button2'", Button.class);
        this.action2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSecondaryPromptClick();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.title = null;
        target.image = null;
        target.button = null;
        target.content = null;
        target.root = null;
        target.button2 = null;

        // Listeners are cleared before target is nulled, because each one captured target and
        // would otherwise keep the holder alive through the views.
        actionView.setOnClickListener(null);
        actionView = null;
        action2View.setOnClickListener(null);
        action2View = null;

        this.target = null;
    }
}
