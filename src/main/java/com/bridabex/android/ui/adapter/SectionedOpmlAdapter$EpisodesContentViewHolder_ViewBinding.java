/*
 * Binds an EpisodesContentViewHolder's action, list and title views from the inflated row and
 * releases them on unbind. Each lookup is required, so a layout without the title, action or shows
 * ids throws during construction, before the holder's bind can touch the fields.
 */
package com.bridabex.android.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class SectionedOpmlAdapter$EpisodesContentViewHolder_ViewBinding<T extends SectionedOpmlAdapter.EpisodesContentViewHolder>
        implements Unbinder {
    protected T target;

    public SectionedOpmlAdapter$EpisodesContentViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.mAction = Utils.findRequiredViewAsType(source, R.id.action, "field 'mAction'", TextView.class);
        target.mContent = Utils.findRequiredViewAsType(source, R.id.shows, "field 'mContent'", RecyclerView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Throwing on a null target makes a double unbind visible instead of a no-op.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.mAction = null;
        target.mContent = null;
        target.mTitle = null;

        // Clearing target also means this binding no longer references the holder.
        this.target = null;
    }
}
