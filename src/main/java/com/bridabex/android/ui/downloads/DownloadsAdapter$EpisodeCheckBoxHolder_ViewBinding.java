/*
 * Looks up the selection checkbox and content container in an episode row's view by id and stores
 * them in an EpisodeCheckBoxHolder's fields, after the parent binding has bound its own fields.
 * unbind releases them.
 */
package com.bridabex.android.ui.downloads;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.bridabex.android.R;
import com.bridabex.android.ui.adapter.objectcursors.viewholders.AbstractEpisodeViewHolder_ViewBinding;

public final class DownloadsAdapter$EpisodeCheckBoxHolder_ViewBinding extends AbstractEpisodeViewHolder_ViewBinding {
    private DownloadsAdapter.EpisodeCheckBoxHolder target;

    public DownloadsAdapter$EpisodeCheckBoxHolder_ViewBinding(DownloadsAdapter.EpisodeCheckBoxHolder target, View source) {
        super(target, source);
        this.target = target;
        // findRequiredViewAsType throws if the id is missing or the view has another type, and
        // quotes the field description in the message.
        target.selectDownload = Utils.findRequiredViewAsType(source, R.id.download_select, "field 'selectDownload'", CheckBox.class);
        target.mContainer = Utils.findRequiredViewAsType(source, R.id.content_container, "field 'mContainer'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        DownloadsAdapter.EpisodeCheckBoxHolder target = this.target;
        // Unbinding is one-shot: the first call nulls target, so a second call lands here and
        // throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.selectDownload = null;
        target.mContainer = null;
        // This class's fields are cleared first, then the parent binding clears the fields it
        // bound.
        super.unbind();
    }
}
