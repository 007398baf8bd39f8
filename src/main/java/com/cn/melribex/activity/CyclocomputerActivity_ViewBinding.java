/*
 * Connects a layout to CyclocomputerActivity. The constructor finds each required view in source
 * and casts it into the activity's field. The five clickable views get a debouncing listener that
 * passes the clicked view to onViewClicked. Those five views are also kept here, so unbind() can
 * remove their listeners after it has nulled the activity's fields. unbind() may run only once,
 * since a second call finds target null and throws.
 */
package com.cn.melribex.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cn.melribex.R;

/**
 * Binds CyclocomputerActivity's fields and routes the back button, the picture and the three level
 * buttons to onViewClicked; unbind() undoes it.
 */
public class CyclocomputerActivity_ViewBinding<T extends CyclocomputerActivity> implements Unbinder {
  /**
   * Null after unbind(), which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Kept apart from the target's fields, so the listeners can still be removed after those fields
   * are nulled.
   */
  private View viewShow;

  private View viewLow;

  private View viewMedium;

  private View viewHigh;

  private View viewBack;

  @UiThread
  public CyclocomputerActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description if the layout lacks the id, so a missing view
    // fails at bind time and not later on use.
    view = Utils.findRequiredView(source, R.id.iv_show, "field 'ivShow' and method 'onViewClicked'");
    target.ivShow = Utils.castView(view, R.id.iv_show, "field 'ivShow'", ImageView.class);
    viewShow = view;
    // The debouncing listener ignores a second click that arrives before the first has been
    // handled, so one tap doesn't run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cyclo_low_btn, "field 'cycloLowBtn' and method 'onViewClicked'");
    target.cycloLowBtn = Utils.castView(view, R.id.cyclo_low_btn, "field 'cycloLowBtn'", ImageView.class);
    viewLow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cyclo_medium_btn, "field 'cycloMediumBtn' and method 'onViewClicked'");
    target.cycloMediumBtn = Utils.castView(view, R.id.cyclo_medium_btn, "field 'cycloMediumBtn'", ImageView.class);
    viewMedium = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cyclo_high_btn, "field 'cycloHighBtn' and method 'onViewClicked'");
    target.cycloHighBtn = Utils.castView(view, R.id.cyclo_high_btn, "field 'cycloHighBtn'", ImageView.class);
    viewHigh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.normal_top_bar_back, "field 'normalTopBarBack' and method 'onViewClicked'");
    target.normalTopBarBack = Utils.castView(view, R.id.normal_top_bar_back, "field 'normalTopBarBack'", ImageView.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The title is bound without a listener, so unbind only nulls it.
    target.normalTopBarTitle = Utils.findRequiredViewAsType(source, R.id.normal_top_bar_title, "field 'normalTopBarTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivShow = null;
    target.cycloLowBtn = null;
    target.cycloMediumBtn = null;
    target.cycloHighBtn = null;
    target.normalTopBarBack = null;
    target.normalTopBarTitle = null;

    // Removing the listeners stops the views from calling back into an activity that has been
    // unbound.
    viewShow.setOnClickListener(null);
    viewShow = null;
    viewLow.setOnClickListener(null);
    viewLow = null;
    viewMedium.setOnClickListener(null);
    viewMedium = null;
    viewHigh.setOnClickListener(null);
    viewHigh = null;
    viewBack.setOnClickListener(null);
    viewBack = null;

    this.target = null;
  }
}
