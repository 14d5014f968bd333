/*
 * Butter Knife binding that looks up MainActivity's root view, pre-download checkbox and settings
 * view group in a source view, and routes clicks on the checkbox and the settings view to the
 * activity's handlers. unbind undoes every assignment and detaches both listeners, and it may run
 * only once.
 */
package com.jalvora.id_770933262200604040;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Kept only so unbind can remove the click listener from the pre-download checkbox.
   */
  private View view2131296393;

  /**
   * Kept only so unbind can remove the click listener from the settings view.
   */
  private View view2131296959;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
    View view;
    view = Utils.findRequiredView(source, R.id.pre_download, "field 'checkBoxPreDownload' and method 'onClickCheckBoxPreDownload'");
    target.checkBoxPreDownload = Utils.castView(view, R.id.pre_download, "field 'checkBoxPreDownload'", CheckBox.class);
    view2131296393 = view;
    // The debouncing listener ignores a click that arrives before the previous one has been
    // handled, so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheckBoxPreDownload();
      }
    });
    target.viewGroup = Utils.findRequiredViewAsType(source, R.id.settings_viewgroup, "field 'viewGroup'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.settings, "method 'onClickSettings'");
    view2131296959 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSettings();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.checkBoxPreDownload = null;
    target.viewGroup = null;

    view2131296393.setOnClickListener(null);
    view2131296393 = null;
    view2131296959.setOnClickListener(null);
    view2131296959 = null;
  }
}
