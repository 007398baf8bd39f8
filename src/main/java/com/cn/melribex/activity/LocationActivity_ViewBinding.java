/*
 * Links LocationActivity's annotated fields to views found in a root view and sends taps on the
 * back and help views to onViewClicked. The constructor looks each view up by ID, casts it to the
 * field's type, and keeps the two clickable views so unbind can remove their listeners. unbind
 * nulls every bound field and can run only once.
 */
package com.cn.melribex.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cn.melribex.R;

public class LocationActivity_ViewBinding<T extends LocationActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the back view so unbind can detach its click listener.
   */
  private View view2131558698;

  /**
   * Holds the help-button view for the same reason.
   */
  private View view2131558700;

  @UiThread
  public LocationActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // If the ID is absent from source, ButterKnife throws, and the description string names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.normal_top_bar_back, "field 'normalTopBarBack' and method 'onViewClicked'");
    target.normalTopBarBack = Utils.castView(view, R.id.normal_top_bar_back, "field 'normalTopBarBack'", ImageView.class);
    view2131558698 = view;
    // The debouncing listener ignores a second click that arrives before the reset posted by the
    // first click has run, so a double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.normalTopBarTitle = Utils.findRequiredViewAsType(source, R.id.normal_top_bar_title, "field 'normalTopBarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.m1_location_help_btn, "field 'm1LocationHelpBtn' and method 'onViewClicked'");
    target.m1LocationHelpBtn = Utils.castView(view, R.id.m1_location_help_btn, "field 'm1LocationHelpBtn'", TextView.class);
    view2131558700 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rlBar = Utils.findRequiredViewAsType(source, R.id.rl_bar, "field 'rlBar'", RelativeLayout.class);
    target.m1LocationHelpContent = Utils.findRequiredViewAsType(source, R.id.m1_location_help_content, "field 'm1LocationHelpContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so a second call throws instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.normalTopBarBack = null;
    target.normalTopBarTitle = null;
    target.m1LocationHelpBtn = null;
    target.rlBar = null;
    target.m1LocationHelpContent = null;

    // Removing the listeners stops the views from keeping the anonymous listeners, and through
    // them the activity, reachable.
    view2131558698.setOnClickListener(null);
    view2131558698 = null;
    view2131558700.setOnClickListener(null);
    view2131558700 = null;

    this.target = null;
  }
}
