/*
 * Attaches a click handler to the search view inside a search row and detaches it on unbind.
 * Unlike the other bindings, it sets no view fields on the holder. It keeps its own reference to
 * the clicked view so that unbind can remove the listener.
 */
package com.bridabex.android.ui.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class SectionedOpmlAdapter$SearchContentViewHolder_ViewBinding<T extends SectionedOpmlAdapter.SearchContentViewHolder>
        implements Unbinder {
    protected T target;
    private View searchView;

    public SectionedOpmlAdapter$SearchContentViewHolder_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.search, "method 'onSearchClick'");
        searchView = view;
        // The debouncing listener stops rapid repeated taps from calling onSearchClick several
        // times.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSearchClick();
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        searchView.setOnClickListener(null);
        searchView = null;

        target = null;
    }
}
