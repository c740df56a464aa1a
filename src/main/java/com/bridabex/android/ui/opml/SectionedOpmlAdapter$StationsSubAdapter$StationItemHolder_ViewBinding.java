/*
 * Binds a station cell's background, art and title, and wires two clickable views to holder
 * methods: the hit target calls onStationClick and the play view calls onStationPlayClick. Those
 * two views get no holder field, so they are kept here only so unbind can remove their listeners.
 * There is no parent binding, so unbind ends without a super call.
 */
package com.bridabex.android.ui.opml;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class SectionedOpmlAdapter$StationsSubAdapter$StationItemHolder_ViewBinding implements Unbinder {
  private SectionedOpmlAdapter.StationsSubAdapter.StationItemHolder holder;

  private View hitTargetView;
  private View playView;

  public SectionedOpmlAdapter$StationsSubAdapter$StationItemHolder_ViewBinding(SectionedOpmlAdapter.StationsSubAdapter.StationItemHolder holder, View view) {
    this.holder = holder;

    holder.blurBackground = Utils.findRequiredViewAsType(view, R.id.background_blur, "field 'blurBackground'", ImageView.class);
    holder.albumArt = Utils.findRequiredViewAsType(view, R.id.album_art, "field 'albumArt'", ImageView.class);
    holder.title = Utils.findRequiredViewAsType(view, R.id.title, "field 'title'", TextView.class);

    // A missing id throws, and the message names the method the view was meant to call.
    View hitTargetClickView = Utils.findRequiredView(view, R.id.hit_target, "method 'onStationClick'");
    hitTargetView = hitTargetClickView;
    // This listener sits on the hit target only. The holder's own whole-item listener, set in its
    // constructor, opens the same station.
    hitTargetClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        holder.onStationClick();
      }
    });

    View playClickView = Utils.findRequiredView(view, R.id.play, "method 'onStationPlayClick'");
    playView = playClickView;
    playClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        holder.onStationPlayClick();
      }
    });
  }

  @Override
  public void unbind() {
    SectionedOpmlAdapter.StationsSubAdapter.StationItemHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.blurBackground = null;
    holder.albumArt = null;
    holder.title = null;

    hitTargetView.setOnClickListener(null);
    hitTargetView = null;
    playView.setOnClickListener(null);
    playView = null;
  }
}
