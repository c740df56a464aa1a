/*
 * Attaches click handlers to as many as three of an activity's views without storing any view in
 * the activity. Each lookup is optional: an id that is absent from the view tree is skipped, so
 * layouts without some of these views still bind. unbind detaches only the listeners that were
 * actually set.
 */
package com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.bridabex.android.R;

public class MediaControllerActivity_ViewBinding implements Unbinder {
  private MediaControllerActivity target;

  private View viewClose;

  private View viewArtContainer;

  private View viewAddHearmark;

  public MediaControllerActivity_ViewBinding(MediaControllerActivity target) {
    // With no explicit root, the activity's window decor view is searched, so this must run after
    // the content view has been set.
    this(target, target.getWindow().getDecorView());
  }

  public MediaControllerActivity_ViewBinding(final MediaControllerActivity target, View source) {
    this.target = target;

    View view;
    // Plain findViewById is used instead of a required lookup, so a null result leaves the
    // matching field null and sets no listener.
    view = source.findViewById(R.id.mp_art_container);
    if (view != null) {
      viewArtContainer = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onExpandPlayer();
        }
      });
    }
    // Close also calls onExpandPlayer, the same handler as the art container.
    view = source.findViewById(R.id.close_now_playing);
    if (view != null) {
      viewClose = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onExpandPlayer();
        }
      });
    }
    view = source.findViewById(R.id.fp_add_hearmark);
    if (view != null) {
      viewAddHearmark = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onAddHearmark();
        }
      });
    }
  }

  @Override
  public void unbind() {
    MediaControllerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field is non-null only if its view was found, so these checks are needed here, unlike
    // in the required bindings.
    if (viewArtContainer != null) {
      viewArtContainer.setOnClickListener(null);
      viewArtContainer = null;
    }
    if (viewClose != null) {
      viewClose.setOnClickListener(null);
      viewClose = null;
    }
    if (viewAddHearmark != null) {
      viewAddHearmark.setOnClickListener(null);
      viewAddHearmark = null;
    }
  }
}
