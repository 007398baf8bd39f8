/*
 * Binds the views and click handlers that SelectVichelActivity declares with BindView and OnClick.
 * The constructor looks up each view in source and stores it in the target's fields. For the three
 * selectors and the confirm button it also attaches a listener that forwards to onViewClicked.
 * unbind reverses this: it clears the target's fields, removes the four listeners and drops its
 * own references, and it can succeed only once.
 */
package com.cn.melribex.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cn.melribex.R;

public class SelectVichelActivity_ViewBinding<T extends SelectVichelActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the click listeners; the car images have no listener, so they
   * need no such field.
   */
  private View view2131558727;

  private View view2131558729;

  private View view2131558731;

  private View view2131558732;

  @UiThread
  public SelectVichelActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType and findRequiredView throw IllegalStateException when the layout
    // lacks the id or the view has another type, and the quoted field name goes into the message.
    target.car1Image = Utils.findRequiredViewAsType(source, R.id.car1_image, "field 'car1Image'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.selector_car1_btn, "field 'selectorCar1Btn' and method 'onViewClicked'");
    target.selectorCar1Btn = Utils.castView(view, R.id.selector_car1_btn, "field 'selectorCar1Btn'", ImageView.class);
    view2131558727 = view;
    // DebouncingOnClickListener ignores clicks that arrive before the main thread re-enables it
    // after a click, so a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.car2Image = Utils.findRequiredViewAsType(source, R.id.car2_image, "field 'car2Image'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.selector_car2_btn, "field 'selectorCar2Btn' and method 'onViewClicked'");
    target.selectorCar2Btn = Utils.castView(view, R.id.selector_car2_btn, "field 'selectorCar2Btn'", ImageView.class);
    view2131558729 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.car3Image = Utils.findRequiredViewAsType(source, R.id.car3_image, "field 'car3Image'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.selector_car3_btn, "field 'selectorCar3Btn' and method 'onViewClicked'");
    target.selectorCar3Btn = Utils.castView(view, R.id.selector_car3_btn, "field 'selectorCar3Btn'", ImageView.class);
    view2131558731 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The confirm button is looked up the same way, but it has no companion image field.
    view = Utils.findRequiredView(source, R.id.confirm_btn, "field 'confirmBtn' and method 'onViewClicked'");
    target.confirmBtn = Utils.castView(view, R.id.confirm_btn, "field 'confirmBtn'", Button.class);
    view2131558732 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target null and throws, so the bindings are cleared exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.car1Image = null;
    target.selectorCar1Btn = null;
    target.car2Image = null;
    target.selectorCar2Btn = null;
    target.car3Image = null;
    target.selectorCar3Btn = null;
    target.confirmBtn = null;

    // The listeners are removed before the references are nulled, because each anonymous listener
    // holds target and the views can outlive this binding.
    view2131558727.setOnClickListener(null);
    view2131558727 = null;
    view2131558729.setOnClickListener(null);
    view2131558729 = null;
    view2131558731.setOnClickListener(null);
    view2131558731 = null;
    view2131558732.setOnClickListener(null);
    view2131558732 = null;

    this.target = null;
  }
}
