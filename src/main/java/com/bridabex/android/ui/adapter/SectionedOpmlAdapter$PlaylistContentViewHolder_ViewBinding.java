/*
 * Binds a PlaylistContentViewHolder's action, title and horizontal list views by id, and clears
 * them on unbind. ButterKnife.bind runs in the holder's constructor, so all three fields are set
 * before the holder's bind method can use them.
 */
package com.bridabex.android.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class SectionedOpmlAdapter$PlaylistContentViewHolder_ViewBinding<T extends SectionedOpmlAdapter.PlaylistContentViewHolder>
        implements Unbinder {
    protected T target;

    public SectionedOpmlAdapter$PlaylistContentViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.mAction = Utils.findRequiredViewAsType(source, R.id.action, "field 'mAction'", TextView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        // The shows id is read as a RecyclerView, so a view of any other type there makes the
        // lookup throw.
        target.mContent = Utils.findRequiredViewAsType(source, R.id.shows, "field 'mContent'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.mAction = null;
        target.mTitle = null;
        target.mContent = null;

        this.target = null;
    }
}
