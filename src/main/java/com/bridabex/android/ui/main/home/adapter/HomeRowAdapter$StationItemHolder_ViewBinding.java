/*
 * Binds a Home station tile's background, art and title into its holder. It wires two tap targets,
 * with the hit area calling onStationClick and the play button calling onStationPlayClick. unbind
 * clears the three fields and both listeners, and can be called only once per binding.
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
 * Binds a Home row's station tile (blurred background, art, title); a tap opens the station, its
 * play button plays it.
 */
public class HomeRowAdapter$StationItemHolder_ViewBinding implements Unbinder {
  private HomeRowAdapter.StationItemHolder target;

  private View viewHitTarget;

  private View viewPlay;

  public HomeRowAdapter$StationItemHolder_ViewBinding(final HomeRowAdapter.StationItemHolder target, View source) {
    this.target = target;
    // Each required view throws if it is missing or of another type, naming the field in the
    // message.
    target.blurBackground = Utils.findRequiredViewAsType(source, R.id.background_blur, "field 'blurBackground'", ImageView.class);
    target.albumArt = Utils.findRequiredViewAsType(source, R.id.album_art, "field 'albumArt'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    viewHitTarget = Utils.findRequiredView(source, R.id.hit_target, "method 'onStationClick'");
    // Debouncing drops repeated quick clicks, so a double tap does not open the station twice.
    viewHitTarget.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStationClick();
      }
    });
    viewPlay = Utils.findRequiredView(source, R.id.play, "method 'onStationPlayClick'");
    // The play button has its own listener, so a tap on it does not reach the hit area's handler.
    viewPlay.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStationPlayClick();
      }
    });
  }

  @Override
  public void unbind() {
    HomeRowAdapter.StationItemHolder target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.blurBackground = null;
    target.albumArt = null;
    target.title = null;
    // Both listeners are removed because each one holds the holder.
    viewHitTarget.setOnClickListener(null);
    viewHitTarget = null;
    viewPlay.setOnClickListener(null);
    viewPlay = null;
  }
}
