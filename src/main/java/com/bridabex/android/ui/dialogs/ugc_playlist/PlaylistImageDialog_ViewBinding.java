/*
 * Connects the playlist image dialog's toolbar and recycler fields to views found by id in the
 * given view, and clears those fields again on unbind. Each lookup checks both the id and the view
 * type.
 */
package com.bridabex.android.ui.dialogs.ugc_playlist;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class PlaylistImageDialog_ViewBinding implements Unbinder {
    private PlaylistImageDialog target;

    public PlaylistImageDialog_ViewBinding(PlaylistImageDialog target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        PlaylistImageDialog target = this.target;
        // Nulling target right after this check means a second unbind throws instead of running
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");;
        this.target = null;

        target.mToolbar = null;
        target.mRecycler = null;
    }
}
