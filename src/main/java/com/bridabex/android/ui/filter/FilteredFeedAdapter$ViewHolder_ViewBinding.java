/*
 * Binds a feed row holder's album art ImageView and new-count TextView into its fields; unbind
 * clears both fields and the target reference.
 */
package com.bridabex.android.ui.filter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class FilteredFeedAdapter$ViewHolder_ViewBinding<T extends FilteredFeedAdapter.ViewHolder> implements
        Unbinder {
    protected T target;

    public FilteredFeedAdapter$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.mAlbumArt = Utils.findRequiredViewAsType(source, R.id.album_art, "field 'mAlbumArt'", ImageView.class);
        target.mNewCount = Utils.findRequiredViewAsType(source, R.id.count, "field 'mNewCount'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // The first unbind nulls target, so a second unbind call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mAlbumArt = null;
        target.mNewCount = null;

        this.target = null;
    }
}
