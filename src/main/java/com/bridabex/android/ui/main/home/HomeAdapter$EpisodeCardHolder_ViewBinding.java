/*
 * Connects an EpisodeCardHolder to the views of one inflated episode card. The constructor looks
 * up four views by id, stores them in the holder's fields, and sends taps on both the artwork and
 * the asset view to the holder's onAssetClick. unbind reverses that work and may run only once.
 * The private fields keep the two clickable views so their listeners can be removed later.
 */
package com.bridabex.android.ui.main.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class HomeAdapter$EpisodeCardHolder_ViewBinding<T extends HomeAdapter.EpisodeCardHolder> implements Unbinder {
    protected T target;

    private View podcastArtView;

    private View assetView;

    public HomeAdapter$EpisodeCardHolder_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws IllegalStateException when the id is absent or the view has
        // another type, and the message names the field from the description string.
        target.episodeTitle = Utils.findRequiredViewAsType(source, R.id.episode_title, "field 'episodeTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.podcast_art, "field 'podcastArt' and method 'onAssetClick'");
        target.podcastArt = Utils.castView(view, R.id.podcast_art, "field 'podcastArt'", ImageView.class);
        this.podcastArtView = view;
        // ButterKnife's debouncing listener ignores further clicks until a reset posted to the
        // main thread runs, so a double tap calls onAssetClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAssetClick();
            }
        });
        target.podcastTitle = Utils.findRequiredViewAsType(source, R.id.podcast_title, "field 'podcastTitle'", TextView.class);
        target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
        view = Utils.findRequiredView(source, R.id.asset, "method 'onAssetClick'");
        this.assetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAssetClick();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.episodeTitle = null;
        target.podcastArt = null;
        target.podcastTitle = null;
        target.content = null;

        podcastArtView.setOnClickListener(null);
        podcastArtView = null;
        assetView.setOnClickListener(null);
        assetView = null;

        this.target = null;
    }
}
