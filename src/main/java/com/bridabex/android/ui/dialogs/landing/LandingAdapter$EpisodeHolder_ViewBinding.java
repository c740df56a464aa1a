/*
 * Binds the seven views of an episode row to the fields of a LandingAdapter.EpisodeHolder.
 * ButterKnife.bind(this, itemView) in the EpisodeHolder constructor finds this class by its name
 * and runs the constructor. unbind() later clears the same fields and drops the holder reference.
 */
package com.bridabex.android.ui.dialogs.landing;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bridabex.android.R;

/**
 * Fills each view field of an EpisodeHolder from its id in the row view, and nulls them again in
 * unbind().
 */
public class LandingAdapter$EpisodeHolder_ViewBinding<T extends LandingAdapter.EpisodeHolder> implements Unbinder {
    protected T target;

    /**
     * Each lookup is a required one. Views are searched by id inside the row view and checked
     * against the field's type, except mMenu, which stays a plain View. The quoted field name
     * appears in the error when a lookup fails.
     */
    public LandingAdapter$EpisodeHolder_ViewBinding(T target, View source) {
        this.target = target;
        target.mDuration = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.duration, "field 'mDuration'", TextView.class);
        target.mPublishedAt = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.published_at, "field 'mPublishedAt'", TextView.class);
        target.mDescription = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescription'", TextView.class);
        target.mMenu = butterknife.internal.Utils.findRequiredView(source, R.id.menu, "field 'mMenu'");
        target.mNewEpisodeIcon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.new_episode_icon, "field 'mNewEpisodeIcon'", ImageView.class);
        target.mDash = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.dash, "field 'mDash'", TextView.class);
        target.mTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind() throws because the first one nulled target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.mDuration = null;
        target.mPublishedAt = null;
        target.mDescription = null;
        target.mMenu = null;
        target.mNewEpisodeIcon = null;
        target.mDash = null;
        target.mTitle = null;
        this.target = null;
    }
}
