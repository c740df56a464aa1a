/*
 * Binds the base onboarding episode fragment and is left non-final so a subclass binding can
 * extend it. Skip and next are required: each is stored on a field and forwards clicks to
 * onDoneHit or onNextHit. The topics and queue buttons are optional and looked up with plain
 * findViewById. Their listeners are attached, and later removed, only when the view exists in the
 * layout.
 */
package com.bridabex.android.ui.onboard;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class OnboardEpisodeFragment_ViewBinding implements Unbinder {
  private OnboardEpisodeFragment target;

  private View viewButtonSkip;

  private View viewButtonNext;

  private View viewToTopics;

  private View viewQueue;

  public OnboardEpisodeFragment_ViewBinding(final OnboardEpisodeFragment target, View source) {
    this.target = target;

    View view;
    // The id is button_skip, but the field is mDone and the handler is onDoneHit. The description
    // names both, so a missing view reports both uses.
    view = Utils.findRequiredView(source, R.id.button_skip, "field 'mDone' and method 'onDoneHit'");
    // castView reuses the view already found instead of doing a second lookup, and throws if that
    // view is not a Button.
    target.mDone = Utils.castView(view, R.id.button_skip, "field 'mDone'", Button.class);
    viewButtonSkip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDoneHit();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_next, "field 'mNext' and method 'onNextHit'");
    target.mNext = Utils.castView(view, R.id.button_next, "field 'mNext'", Button.class);
    viewButtonNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextHit();
      }
    });
    // Optional views: only present in some layouts
    view = source.findViewById(R.id.to_topics);
    target.mToTopics = Utils.castView(view, R.id.to_topics, "field 'mToTopics'", ImageButton.class);
    // When the layout lacks to_topics, no listener is set and viewToTopics stays null, which
    // unbind checks before touching it.
    if (view != null) {
      viewToTopics = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onLaunchTopics();
        }
      });
    }
    view = source.findViewById(R.id.queue);
    target.mAddToQueue = Utils.castView(view, R.id.queue, "field 'mAddToQueue'", Button.class);
    if (view != null) {
      viewQueue = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onQueueHit();
        }
      });
    }
  }

  @Override
  public void unbind() {
    OnboardEpisodeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDone = null;
    target.mNext = null;
    target.mToTopics = null;
    target.mAddToQueue = null;

    // The constructor cannot finish without these two views, so they need no null check, unlike
    // the optional ones below.
    viewButtonSkip.setOnClickListener(null);
    viewButtonSkip = null;
    viewButtonNext.setOnClickListener(null);
    viewButtonNext = null;
    // Null here means the layout had no to_topics view when it was bound.
    if (viewToTopics != null) {
      viewToTopics.setOnClickListener(null);
      viewToTopics = null;
    }
    if (viewQueue != null) {
      viewQueue.setOnClickListener(null);
      viewQueue = null;
    }
  }
}
