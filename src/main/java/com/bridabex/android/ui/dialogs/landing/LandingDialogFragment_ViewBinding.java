/*
 * Connects a LandingDialogFragment's view fields and two click handlers to the views of an
 * inflated layout, and later disconnects them. The constructor looks each view up by ID in the
 * source view, casts it and writes it into the target's fields. It also gives the close and
 * play-now views click listeners that call back into the target. unbind reverses all of this, must
 * follow the constructor, and succeeds only once.
 */
package com.bridabex.android.ui.dialogs.landing;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;
import com.bridabex.android.ui.view.ActivityIndicator;

public class LandingDialogFragment_ViewBinding<T extends LandingDialogFragment> implements Unbinder {
   /**
    * Held until unbind so the fields can be nulled there; unbind sets it to null, and that null is
    * what marks the bindings as already cleared.
    */
   protected T target;
   /**
    * The close and play-now views are kept only so unbind can remove the listeners the constructor
    * set on them.
    */
   private View viewClose;
   private View viewPlayNow;

   public LandingDialogFragment_ViewBinding(final T target, View source) {
      this.target = target;
      // A required lookup throws, naming the field, if the ID is absent from the source hierarchy,
      // so a layout missing any of these views stops binding at that lookup.
      target.mDescriptionGroup = Utils.findRequiredViewAsType(source, R.id.description_group, "field 'mDescriptionGroup'", LinearLayout.class);
      target.mAlbumArt = Utils.findRequiredViewAsType(source, R.id.album_art, "field 'mAlbumArt'", ImageView.class);
      target.mGatewayHeader = Utils.findRequiredViewAsType(source, R.id.gateway_header, "field 'mGatewayHeader'", TextView.class);
      target.mActivityIndicator = Utils.findRequiredViewAsType(source, R.id.activity_indicator, "field 'mActivityIndicator'", ActivityIndicator.class);
      target.mOverlay = Utils.findRequiredView(source, R.id.overlay, "field 'mOverlay'");
      target.mGatewayRecycler = Utils.findRequiredViewAsType(source, R.id.gateway_episodes, "field 'mGatewayRecycler'", RecyclerView.class);
      target.mDescription = Utils.findRequiredViewAsType(source, R.id.description_text, "field 'mDescription'", TextView.class);
      target.mUpdateInfo = Utils.findRequiredViewAsType(source, R.id.time, "field 'mUpdateInfo'", TextView.class);
      // One lookup serves both the mClose field and the onClose handler: the cast view goes into
      // the field, while the raw View is kept to carry and later drop the listener.
      View view = Utils.findRequiredView(source, R.id.close, "field 'mClose' and method 'onClose'");
      target.mClose = Utils.castView(view, R.id.close, "field 'mClose'", ImageButton.class);
      this.viewClose = view;
      // The tapped view is passed through to onClose, whereas the play-now listener below calls
      // onPlayClick with no argument.
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View p0) {
            target.onClose(p0);
         }
      });
      view = Utils.findRequiredView(source, R.id.play_now, "field 'mPlayNow' and method 'onPlayClick'");
      target.mPlayNow = Utils.castView(view, R.id.play_now, "field 'mPlayNow'", Button.class);
      this.viewPlayNow = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View p0) {
            target.onPlayClick();
         }
      });
      target.mGatewayGroup = Utils.findRequiredViewAsType(source, R.id.gateway_episodes_group, "field 'mGatewayGroup'", LinearLayout.class);
      target.mTeaserGroup = Utils.findRequiredViewAsType(source, R.id.teaser_group, "field 'mTeaserGroup'", LinearLayout.class);
      target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
      target.mDurationInfo = Utils.findRequiredViewAsType(source, R.id.duration, "field 'mDurationInfo'", TextView.class);
      target.mTeaser = Utils.findRequiredViewAsType(source, R.id.teaser_text, "field 'mTeaser'", TextView.class);
      target.mBackground = Utils.findRequiredViewAsType(source, R.id.background, "field 'mBackground'", ImageView.class);
   }

   @Override
   public void unbind() {
      T target = this.target;
      // A second unbind finds target already null and throws instead of touching the fields again.
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         target.mDescriptionGroup = null;
         target.mAlbumArt = null;
         target.mGatewayHeader = null;
         target.mActivityIndicator = null;
         target.mOverlay = null;
         target.mGatewayRecycler = null;
         target.mDescription = null;
         target.mUpdateInfo = null;
         target.mClose = null;
         target.mPlayNow = null;
         target.mGatewayGroup = null;
         target.mTeaserGroup = null;
         target.mTitle = null;
         target.mDurationInfo = null;
         target.mTeaser = null;
         target.mBackground = null;
         // Each anonymous listener captures target, so leaving it set would keep the fragment
         // reachable from its views after unbinding.
         this.viewClose.setOnClickListener(null);
         this.viewClose = null;
         this.viewPlayNow.setOnClickListener(null);
         this.viewPlayNow = null;
         this.target = null;
      }
   }
}
