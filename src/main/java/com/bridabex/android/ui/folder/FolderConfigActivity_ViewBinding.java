/*
 * Binds twenty-two fields of the folder configuration activity to views found by id and sets every
 * one of them back to null on unbind. The views form groups: the toolbar, the folder name field
 * and its container, the shows list, the display type and sort choice groups, the automation
 * switches, a two-thumb duration slider with its label, and the filter switches. Unlike the other
 * activity bindings here, it implements Unbinder directly and has no superclass binding or click
 * listeners. A null target marks the bindings as cleared.
 */
package com.bridabex.android.ui.folder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.bridabex.android.R;

import io.apptik.widget.MultiSlider;

public final class FolderConfigActivity_ViewBinding implements Unbinder {
  /**
   * Set once in the constructor and nulled at the start of unbind, which is what makes a second
   * unbind throw.
   */
  private FolderConfigActivity target;

  public FolderConfigActivity_ViewBinding(FolderConfigActivity target) {
    // Searches the activity's whole window decor view, so every id below must be present in its
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public FolderConfigActivity_ViewBinding(FolderConfigActivity target, View source) {
    this.target = target;

    // Every field assigned here must also be nulled in unbind(). Otherwise the activity keeps view
    // references after unbinding.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // Each lookup fails with an error naming the field if the id is missing or the view has
    // another type.
    target.mNameTextContainer = Utils.findRequiredViewAsType(source, R.id.text_container, "field 'mNameTextContainer'", ViewGroup.class);
    target.mFolderName = Utils.findRequiredViewAsType(source, R.id.folder_name, "field 'mFolderName'", TextInputLayout.class);
    target.mPodcastsContainer = Utils.findRequiredViewAsType(source, R.id.contents_container, "field 'mPodcastsContainer'", ViewGroup.class);
    target.mPodcastsRecycler = Utils.findRequiredViewAsType(source, R.id.shows, "field 'mPodcastsRecycler'", RecyclerView.class);
    target.mDisplayTypeContainer = Utils.findRequiredViewAsType(source, R.id.displaytype_container, "field 'mDisplayTypeContainer'", ViewGroup.class);
    target.mDisplayType = Utils.findRequiredViewAsType(source, R.id.display_type, "field 'mDisplayType'", RadioGroup.class);
    target.mAssistantContainer = Utils.findRequiredViewAsType(source, R.id.assistant_container, "field 'mAssistantContainer'", ViewGroup.class);
    // The four assistant switches sit inside mAssistantContainer in this binding's grouping, and
    // each is looked up directly in source.
    target.mAutoDownload = Utils.findRequiredViewAsType(source, R.id.auto_download, "field 'mAutoDownload'", SwitchCompat.class);
    target.mAutoQueue = Utils.findRequiredViewAsType(source, R.id.auto_queue, "field 'mAutoQueue'", SwitchCompat.class);
    target.mAlwaysKeep = Utils.findRequiredViewAsType(source, R.id.always_keep, "field 'mAlwaysKeep'", SwitchCompat.class);
    target.mNotify = Utils.findRequiredViewAsType(source, R.id.notify, "field 'mNotify'", SwitchCompat.class);
    target.mSortByContainer = Utils.findRequiredViewAsType(source, R.id.sort_container, "field 'mSortByContainer'", ViewGroup.class);
    target.mSortBy = Utils.findRequiredViewAsType(source, R.id.sort_by, "field 'mSortBy'", RadioGroup.class);
    target.mDurationRangeContainer = Utils.findRequiredViewAsType(source, R.id.duration_container, "field 'mDurationRangeContainer'", ViewGroup.class);
    // The range uses MultiSlider from io.apptik, so a view of another slider class under this id
    // fails the type check.
    target.mDurationRange = Utils.findRequiredViewAsType(source, R.id.duration_range, "field 'mDurationRange'", MultiSlider.class);
    target.mDurationLabel = Utils.findRequiredViewAsType(source, R.id.duration_value_label, "field 'mDurationLabel'", TextView.class);
    // The container's id is filers_container as written, and the layout must use that same
    // spelling.
    target.mFiltersContainer = Utils.findRequiredViewAsType(source, R.id.filers_container, "field 'mFiltersContainer'", ViewGroup.class);
    target.mOfflineOnly = Utils.findRequiredViewAsType(source, R.id.offline_only, "field 'mOfflineOnly'", SwitchCompat.class);
    target.mUnheardOnly = Utils.findRequiredViewAsType(source, R.id.unheard_only, "field 'mUnheardOnly'", SwitchCompat.class);
    target.mPartialOnly = Utils.findRequiredViewAsType(source, R.id.partial_only, "field 'mPartialOnly'", SwitchCompat.class);
    target.mHeardOnly = Utils.findRequiredViewAsType(source, R.id.heard_only, "field 'mHeardOnly'", SwitchCompat.class);
  }

  @Override
  public void unbind() {
    FolderConfigActivity target = this.target;
    // This check and the nulling after it keep the field nulling below from running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");;
    this.target = null;

    // The nulling follows the constructor's order field by field, which makes it easy to check
    // that each bound field is cleared.
    target.mToolbar = null;
    target.mNameTextContainer = null;
    target.mFolderName = null;
    target.mPodcastsContainer = null;
    target.mPodcastsRecycler = null;
    target.mDisplayTypeContainer = null;
    target.mDisplayType = null;
    target.mAssistantContainer = null;
    target.mAutoDownload = null;
    target.mAutoQueue = null;
    target.mAlwaysKeep = null;
    target.mNotify = null;
    target.mSortByContainer = null;
    target.mSortBy = null;
    target.mDurationRangeContainer = null;
    target.mDurationRange = null;
    target.mDurationLabel = null;
    target.mFiltersContainer = null;
    target.mOfflineOnly = null;
    target.mUnheardOnly = null;
    target.mPartialOnly = null;
    target.mHeardOnly = null;
  }
}
