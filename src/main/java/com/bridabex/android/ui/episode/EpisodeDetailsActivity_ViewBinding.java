/*
 * Extends the media-controller binding with eight more views of EpisodeDetailsActivity. The
 * superclass constructor binds its own views first; this constructor then looks up each extra view
 * by ID, stores it in the activity's field, and fails on any ID absent from the layout. unbind
 * clears the superclass bindings first and then nulls these eight fields.
 */
package com.bridabex.android.ui.episode;

import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.bridabex.android.R;
import com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity.MediaControllerActivity_ViewBinding;

public final class EpisodeDetailsActivity_ViewBinding extends MediaControllerActivity_ViewBinding {
   /**
    * Typed reference to the activity, kept so unbind can reach the fields declared on
    * EpisodeDetailsActivity.
    */
   private EpisodeDetailsActivity target;

   public EpisodeDetailsActivity_ViewBinding(EpisodeDetailsActivity target, View source) {
      super(target, source);
      this.target = target;
      target.mDefaultBg = Utils.findRequiredView(source, R.id.default_bg, "field 'mDefaultBg'");
      target.mDuration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'mDuration'", TextView.class);
      target.mThemedBg = Utils.findRequiredView(source, R.id.themed_bg, "field 'mThemedBg'");
      target.mAlbumArt = Utils.findRequiredViewAsType(source, R.id.album_art, "field 'mAlbumArt'", ImageButton.class);
      target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
      target.mPublished = Utils.findRequiredViewAsType(source, R.id.date, "field 'mPublished'", TextView.class);
      target.mDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescription'", TextView.class);
      target.mDash = Utils.findRequiredViewAsType(source, R.id.dash, "field 'mDash'", TextView.class);
   }

   @Override
   public void unbind() {
      // Read into a local before super.unbind() runs, so these fields can still be nulled through
      // it once the superclass has cleared its own bindings.
      EpisodeDetailsActivity target = this.target;
      super.unbind();
      target.mDefaultBg = null;
      target.mDuration = null;
      target.mThemedBg = null;
      target.mAlbumArt = null;
      target.mToolbar = null;
      target.mPublished = null;
      target.mDescription = null;
      target.mDash = null;
   }
}
