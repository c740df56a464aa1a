/*
 * Binds a Home show tile's art and title into its holder and sends taps on the hit area to
 * onPodcastClick. unbind clears the fields and the listener, and can be called only once per
 * binding.
 */
package com.bridabex.android.ui.main.home.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

/**
 * Binds a Home row's show tile (art and title) and routes a tap on it to onPodcastClick.
 */
public class HomeRowAdapter$PodcastItemHolder_ViewBinding implements Unbinder {
  private HomeRowAdapter.PodcastItemHolder target;

  private View viewHitTarget;

  public HomeRowAdapter$PodcastItemHolder_ViewBinding(final HomeRowAdapter.PodcastItemHolder target, View source) {
    this.target = target;
    // Throws if the view is missing or of another type, naming the field in the message.
    target.albumArt = Utils.findRequiredViewAsType(source, R.id.album_art, "field 'albumArt'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    viewHitTarget = Utils.findRequiredView(source, R.id.hit_target, "method 'onPodcastClick'");
    // The debouncing listener drops repeated clicks that come in quick succession.
    viewHitTarget.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPodcastClick();
      }
    });
  }

  @Override
  public void unbind() {
    HomeRowAdapter.PodcastItemHolder target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.albumArt = null;
    target.title = null;
    // The listener is removed because it holds the holder.
    viewHitTarget.setOnClickListener(null);
    viewHitTarget = null;
  }
}
