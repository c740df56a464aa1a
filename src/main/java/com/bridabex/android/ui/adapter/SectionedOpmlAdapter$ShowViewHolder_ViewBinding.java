/*
 * Fills a ShowViewHolder's title, art and subtitle fields from a show row and nulls them on
 * unbind. Both the hero and the regular show layouts must provide the title, podcast_art and
 * subtitle ids, because ShowsAdapter builds this same holder for either.
 */
package com.bridabex.android.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class SectionedOpmlAdapter$ShowViewHolder_ViewBinding<T extends SectionedOpmlAdapter.ShowViewHolder>
        implements Unbinder {
    protected T target;

    public SectionedOpmlAdapter$ShowViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mPodcastArt = Utils.findRequiredViewAsType(source, R.id.podcast_art, "field 'mPodcastArt'", ImageView.class);
        target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubtitle'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Calling unbind twice throws, because the first call leaves target null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.mTitle = null;
        target.mPodcastArt = null;
        target.mSubtitle = null;

        this.target = null;
    }
}
