/*
 * Binds the toolbar and list views of a RecyclerActivity to mToolbar and mRecycler on top of the
 * parent bindings, and releases them on unbind.
 */
package com.bridabex.android.ui.abstracts.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.bridabex.android.R;
import com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity.MediaControllerActivity_ViewBinding;

public class RecyclerActivity_ViewBinding extends MediaControllerActivity_ViewBinding {
    private RecyclerActivity target;

    public RecyclerActivity_ViewBinding(RecyclerActivity activity) {
        // Uses the decor view as the root for every lookup.
        this(activity, activity.getWindow().getDecorView());
    }

    @Override
    public void unbind() {
        // Clears this class's fields before the parent's, and throws if called again after target
        // was cleared.
        RecyclerActivity recyclerActivity = this.target;
        if (recyclerActivity != null) {
            this.target = null;
            recyclerActivity.mToolbar = null;
            recyclerActivity.mRecycler = null;
            super.unbind();
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }

    public RecyclerActivity_ViewBinding(RecyclerActivity target, View source) {
        super(target, source);
        this.target = target;
        // Both lookups throw if the id is missing or the view has the wrong type.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mRecycler = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecycler'", RecyclerView.class);
    }
}
