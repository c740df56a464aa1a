/*
 * Finds the heading TextView in a section row by id and stores it in SectionHolder.mHeading;
 * unbind nulls it again. SectionHolder's init block calls ButterKnife.bind, which uses this
 * binding.
 */
package com.bridabex.android.ui.downloads;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public final class DownloadsAdapter$SectionHolder_ViewBinding implements Unbinder {
    private DownloadsAdapter.SectionHolder target;

    public DownloadsAdapter$SectionHolder_ViewBinding(DownloadsAdapter.SectionHolder target, View source) {
        this.target = target;
        target.mHeading = Utils.findRequiredViewAsType(source, R.id.label, "field 'mHeading'", TextView.class);
    }

    @Override
    public void unbind() {
        DownloadsAdapter.SectionHolder target = this.target;
        // target is nulled on the first unbind, so any later call throws here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mHeading = null;
    }
}
