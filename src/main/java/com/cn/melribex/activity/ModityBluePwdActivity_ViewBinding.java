/*
 * Connects the Bluetooth password screen's layout to ModityBluePwdActivity. The back and confirm
 * buttons get debouncing listeners that pass the clicked view to onViewClicked; the title and the
 * three password fields are only bound. The two clickable views are also kept here, so unbind()
 * can detach their listeners after nulling the target's fields. A second unbind() throws, because
 * target is already null.
 */
package com.cn.melribex.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cn.melribex.R;

/**
 * Binds ModityBluePwdActivity's fields and routes the back and confirm buttons to onViewClicked;
 * unbind() undoes it.
 */
public class ModityBluePwdActivity_ViewBinding<T extends ModityBluePwdActivity> implements Unbinder {
  /**
   * Null after unbind(), which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * These references to the clickable views stay valid after unbind nulls the target's fields.
   */
  private View viewBack;

  private View viewConfirm;

  @UiThread
  public ModityBluePwdActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A layout without this id fails here with the quoted description instead of leaving a null
    // field.
    view = Utils.findRequiredView(source, R.id.normal_top_bar_back, "field 'normalTopBarBack' and method 'onViewClicked'");
    target.normalTopBarBack = Utils.castView(view, R.id.normal_top_bar_back, "field 'normalTopBarBack'", ImageView.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.normalTopBarTitle = Utils.findRequiredViewAsType(source, R.id.normal_top_bar_title, "field 'normalTopBarTitle'", TextView.class);
    // The old, new and repeated new password fields are only bound, with no listeners.
    target.editOldPassword = Utils.findRequiredViewAsType(source, R.id.edit_old_password, "field 'editOldPassword'", EditText.class);
    target.editNewPassword = Utils.findRequiredViewAsType(source, R.id.edit_new_password, "field 'editNewPassword'", EditText.class);
    target.editReNewPassword = Utils.findRequiredViewAsType(source, R.id.edit_re_new_password, "field 'editReNewPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.modity_pwd_btn, "field 'modityPwdBtn' and method 'onViewClicked'");
    target.modityPwdBtn = Utils.castView(view, R.id.modity_pwd_btn, "field 'modityPwdBtn'", Button.class);
    viewConfirm = view;
    // Both clickable views call the same onViewClicked, which receives the clicked view.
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.normalTopBarBack = null;
    target.normalTopBarTitle = null;
    target.editOldPassword = null;
    target.editNewPassword = null;
    target.editReNewPassword = null;
    target.modityPwdBtn = null;

    // Detaching the listeners stops a late tap from calling into the released activity.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;

    this.target = null;
  }
}
