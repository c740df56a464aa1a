/*
 * Stores the nested shows list of a folder section in its holder. Unbind clears both the binding's
 * reference and the holder's field.
 */
package com.bridabex.android.ui.folder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

/**
 * Binds the folder's nested list of shows.
 */
public class FolderContentAdapter$PodcastSectionHolder_ViewBinding implements Unbinder {
  private FolderContentAdapter.PodcastSectionHolder target;

  public FolderContentAdapter$PodcastSectionHolder_ViewBinding(FolderContentAdapter.PodcastSectionHolder target, View source) {
    this.target = target;
    target.mPodcastsContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mPodcastsContent'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    // The holder is read into a local first, so its field can still be cleared after this.target
    // is set to null.
    FolderContentAdapter.PodcastSectionHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mPodcastsContent = null;
  }
}
