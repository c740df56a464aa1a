/*
 * Extends the parent media-controller binding with the views of a ShowActivity. It fills fifteen
 * fields from a view tree and wires click listeners on the follow and play buttons that call back
 * into the activity. The parent binds its own views first in the constructor and is unbound last.
 * The two clickable views are kept here so unbind can detach their listeners, and unbind may run
 * only once.
 */
package com.bridabex.android.ui.show;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.bridabex.android.R;
import com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity.MediaControllerActivity_ViewBinding;
import com.bridabex.android.ui.view.CustomSpinner;
import com.bridabex.android.ui.view.WrapContentViewPager;

public final class ShowActivity_ViewBinding extends MediaControllerActivity_ViewBinding
{
  private ShowActivity target;
  /**
   * Held only so unbind can remove the listener set on this view.
   */
  private View followView;
  private View playButtonView;

  public ShowActivity_ViewBinding(ShowActivity target)
  {
    this(target, target.getWindow().getDecorView());
  }

  public ShowActivity_ViewBinding(final ShowActivity target, View source)
  {
    // Runs first, so the parent's views are bound before this class adds its own; a missing view
    // in either throws during construction.
    super(target, source);
    this.target = target;
    target.mAppBarLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.metadata_section, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mToolbarContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.toolbar_container, "field 'mToolbarContainer'", FrameLayout.class);
    target.mPlaceHolder = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.placeholder_content, "field 'mPlaceHolder'", LinearLayout.class);
    target.mToolbar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mBackgroundImage = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.background_image, "field 'mBackgroundImage'", ImageView.class);
    // No cast is made, so any view type found under this id is accepted.
    target.mHeader = butterknife.internal.Utils.findRequiredView(source, R.id.header, "field 'mHeader'");
    target.mTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mPublisher = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.publisher, "field 'mPublisher'", TextView.class);
    target.mPager = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.hero_pager, "field 'mPager'", WrapContentViewPager.class);
    View view = butterknife.internal.Utils.findRequiredView(source, R.id.follow, "field 'mFollow' and method 'onFollowClick'");
    // The view is cast separately so the same uncast reference can get the listener and be stored
    // for unbind.
    target.mFollow = butterknife.internal.Utils.castView(view, R.id.follow, "field 'mFollow'", MaterialButton.class);
    this.followView = view;
    // The debouncing listener drops a repeat click that arrives before it re-enables, so a fast
    // double tap runs onFollowClick once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        // The anonymous listener captures target, so the view holds the activity until unbind
        // clears the listener.
        target.onFollowClick();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.play_button, "field 'mPlay' and method 'onPlayButtonClick'");
    target.mPlay = butterknife.internal.Utils.castView(view, R.id.play_button, "field 'mPlay'", Button.class);
    this.playButtonView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.onPlayButtonClick();
      }
    });
    target.mEpisodeCount = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.episode_count, "field 'mEpisodeCount'", TextView.class);
    target.mSelectionSpinner = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.selectionSpinner, "field 'mSelectionSpinner'", CustomSpinner.class);
    target.mRefresh = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.refresh, "field 'mRefresh'", SwipeRefreshLayout.class);
    target.mRecycler = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind()
  {
    ShowActivity target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mAppBarLayout = null;
    target.mToolbarContainer = null;
    target.mPlaceHolder = null;
    target.mToolbar = null;
    target.mBackgroundImage = null;
    target.mHeader = null;
    target.mTitle = null;
    target.mPublisher = null;
    target.mPager = null;
    target.mFollow = null;
    target.mPlay = null;
    target.mEpisodeCount = null;
    target.mSelectionSpinner = null;
    target.mRefresh = null;
    target.mRecycler = null;
    // Removing the listeners drops their references to the activity; without this, the detached
    // views could still call into it.
    this.followView.setOnClickListener(null);
    this.followView = null;
    this.playButtonView.setOnClickListener(null);
    this.playButtonView = null;
    // Called after this class clears its own state, so a repeated unbind throws here before the
    // parent is touched.
    super.unbind();
  }
}
