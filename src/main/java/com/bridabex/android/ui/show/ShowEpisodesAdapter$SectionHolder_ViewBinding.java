/*
 * Binds the section header's filter spinner and menu button, and routes menu clicks to the
 * holder's onMenuClick with the clicked view.
 */
package com.bridabex.android.ui.show;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class ShowEpisodesAdapter$SectionHolder_ViewBinding<T extends ShowEpisodesAdapter.SectionHolder> implements Unbinder {
  protected T target;

  private View menuView;

  public ShowEpisodesAdapter$SectionHolder_ViewBinding(final T target, View source) {
    this.target = target;

    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.filters, "field 'mSpinner'", Spinner.class);
    View view;
    view = Utils.findRequiredView(source, R.id.menu, "field 'mMenu' and method 'onMenuClick'");
    // castView checks that the view found under this id is an ImageButton before assigning it.
    target.mMenu = Utils.castView(view, R.id.menu, "field 'mMenu'", ImageButton.class);
    // Kept so unbind can remove the click listener even after the holder's field is nulled.
    menuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMenuClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSpinner = null;
    target.mMenu = null;

    // Removing the listener stops later clicks from reaching a holder whose fields are already
    // null.
    menuView.setOnClickListener(null);
    menuView = null;

    this.target = null;
  }
}
