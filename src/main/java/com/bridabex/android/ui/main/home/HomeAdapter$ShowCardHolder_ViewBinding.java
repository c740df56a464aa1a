/*
 * Binds a ShowCardHolder to the show card layout. Eight views fill the holder's fields, and taps
 * on the artwork and on the asset view both call the holder's onAssetClick through debounced
 * listeners. The background image and overlay bound here are the ones ShowCardHolder's palette
 * callback later paints. unbind nulls the fields, removes both listeners and then clears target,
 * so it works exactly once.
 */
package com.bridabex.android.ui.main.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class HomeAdapter$ShowCardHolder_ViewBinding<T extends HomeAdapter.ShowCardHolder> implements Unbinder {
    protected T target;

    private View podcastArtView;

    private View assetView;

    public HomeAdapter$ShowCardHolder_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.dash = Utils.findRequiredViewAsType(source, R.id.dash, "field 'dash'", TextView.class);
        target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
        target.episodeCount = Utils.findRequiredViewAsType(source, R.id.episode_count, "field 'episodeCount'", TextView.class);
        // The layout id is image while the field is podcastBackground; the description string
        // names the field, so a failed lookup points at the holder member.
        target.podcastBackground = Utils.findRequiredViewAsType(source, R.id.image, "field 'podcastBackground'", ImageView.class);
        target.podcastArtist = Utils.findRequiredViewAsType(source, R.id.podcast_artist, "field 'podcastArtist'", TextView.class);
        view = Utils.findRequiredView(source, R.id.podcast_art, "field 'podcastArt' and method 'onAssetClick'");
        target.podcastArt = Utils.castView(view, R.id.podcast_art, "field 'podcastArt'", ImageView.class);
        this.podcastArtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAssetClick();
            }
        });
        target.podcastTitle = Utils.findRequiredViewAsType(source, R.id.podcast_title, "field 'podcastTitle'", TextView.class);
        // The overlay is kept as a plain View with no cast, since the holder only sets its
        // background colour.
        target.podcastOverlay = Utils.findRequiredView(source, R.id.overlay, "field 'podcastOverlay'");
        // The asset view has no field; assetView is its only reference and is used by unbind to
        // remove the listener.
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

        target.dash = null;
        target.content = null;
        target.episodeCount = null;
        target.podcastBackground = null;
        target.podcastArtist = null;
        target.podcastArt = null;
        target.podcastTitle = null;
        target.podcastOverlay = null;

        podcastArtView.setOnClickListener(null);
        podcastArtView = null;
        assetView.setOnClickListener(null);
        assetView = null;

        this.target = null;
    }
}
