/*
 * Fills the description text view of a ShowDescriptionSheet from a view the caller supplies, since
 * there is no window-based constructor, and nulls it on unbind; a second unbind throws.
 */
package com.bridabex.android.ui.show;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public final class ShowDescriptionSheet_ViewBinding
  implements Unbinder
{
  private ShowDescriptionSheet target;

  public ShowDescriptionSheet_ViewBinding(ShowDescriptionSheet target, View source)
  {
    this.target = target;
    // Throws during binding if source lacks this id or the view is not a TextView.
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescription'", TextView.class);
  }

  @Override
  public void unbind()
  {
    ShowDescriptionSheet target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mDescription = null;
  }
}
