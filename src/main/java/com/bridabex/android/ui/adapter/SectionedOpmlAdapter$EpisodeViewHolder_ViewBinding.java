/*
 * Wires an EpisodeViewHolder's three view fields to children of its item view and clears them
 * again later. The constructor looks up each view by id and type, so it throws at once if the
 * layout lacks one. unbind nulls the fields and the stored target, and can succeed only once.
 */
package com.bridabex.android.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class SectionedOpmlAdapter$EpisodeViewHolder_ViewBinding<T extends SectionedOpmlAdapter.EpisodeViewHolder>
        implements Unbinder {
    protected T target;

    public SectionedOpmlAdapter$EpisodeViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mPodcastArt = Utils.findRequiredViewAsType(source, R.id.podcast_art, "field 'mPodcastArt'", ImageView.class);
        target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubtitle'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws rather than silently succeeding.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.mTitle = null;
        target.mPodcastArt = null;
        target.mSubtitle = null;

        this.target = null;
    }
}
