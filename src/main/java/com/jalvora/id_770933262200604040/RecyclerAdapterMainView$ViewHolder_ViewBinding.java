/*
 * Butter Knife binding that fills the four views of a RecyclerAdapterMainView.ViewHolder from its
 * item view, and unbind nulls them again. Each lookup is required and type-checked, so a layout
 * missing one of these ids, or holding the wrong widget type, fails at bind time rather than
 * later.
 */
package com.jalvora.id_770933262200604040;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.id_770933262200604040.application.util.APSImageView;

public class RecyclerAdapterMainView$ViewHolder_ViewBinding implements Unbinder {
  private RecyclerAdapterMainView.ViewHolder target;

  public RecyclerAdapterMainView$ViewHolder_ViewBinding(RecyclerAdapterMainView.ViewHolder target,
      View source) {
    this.target = target;

    target.imageViewAppIcon = Utils.findRequiredViewAsType(source, R.id.imageViewAppIcon, "field 'imageViewAppIcon'", APSImageView.class);
    target.textViewAppName = Utils.findRequiredViewAsType(source, R.id.textViewAppName, "field 'textViewAppName'", TextView.class);
    target.textViewRemoveApp = Utils.findRequiredViewAsType(source, R.id.button_remove_app, "field 'textViewRemoveApp'", TextView.class);
    target.progressBar2 = Utils.findRequiredViewAsType(source, R.id.progressBar2, "field 'progressBar2'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    RecyclerAdapterMainView.ViewHolder target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewAppIcon = null;
    target.textViewAppName = null;
    target.textViewRemoveApp = null;
    target.progressBar2 = null;
  }
}
