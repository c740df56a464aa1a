/*
 * Binds the toolbar and list views of an ObjectCursorRecyclerActivity to its mToolbar and
 * mRecycler fields after the parent bindings are made, and clears them on unbind.
 */
package com.bridabex.android.ui.abstracts.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.bridabex.android.R;
import com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity.MediaControllerActivity_ViewBinding;

public class ObjectCursorRecyclerActivity_ViewBinding extends MediaControllerActivity_ViewBinding {
    private ObjectCursorRecyclerActivity target;

    public ObjectCursorRecyclerActivity_ViewBinding(ObjectCursorRecyclerActivity activity) {
        // Looks views up from the window's decor view.
        this(activity, activity.getWindow().getDecorView());
    }

    @Override
    public void unbind() {
        // A second unbind finds target null and throws. The fields are cleared before the parent
        // unbinds.
        ObjectCursorRecyclerActivity objectCursorRecyclerActivity = this.target;
        if (objectCursorRecyclerActivity != null) {
            this.target = null;
            objectCursorRecyclerActivity.mToolbar = null;
            objectCursorRecyclerActivity.mRecycler = null;
            super.unbind();
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }

    public ObjectCursorRecyclerActivity_ViewBinding(ObjectCursorRecyclerActivity target, View source) {
        super(target, source);
        this.target = target;
        // findRequiredViewAsType fails if the view is absent or of another type, so the layout
        // must contain R.id.toolbar and R.id.list.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mRecycler = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecycler'", RecyclerView.class);
    }
}
