/*
 * Connects SearchBluetoothActivity's annotated fields to views found under a given root view and
 * routes clicks on the back and scan views to its onClick. The constructor looks up each required
 * view by id, casts it to the field type and keeps the two clickable views, so unbind can later
 * detach their listeners and clear every field.
 */
package com.cn.melribex.Bluetooth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cn.melribex.R;

public class SearchBluetoothActivity_ViewBinding<T extends SearchBluetoothActivity> implements Unbinder {
    protected T target;
    /**
     * The two clickable views, kept so unbind can remove their listeners.
     */
    private View view2131558966;
    private View view2131558969;

    @UiThread
    public SearchBluetoothActivity_ViewBinding(final T target, View source) {
        this.target = target;
        View backView = Utils.findRequiredView(source, R.id.top_action_back, "field 'topActionBack' and method 'onClick'");
        target.topActionBack = Utils.castView(backView, R.id.top_action_back, "field 'topActionBack'", ImageView.class);
        this.view2131558966 = backView;
        // DebouncingOnClickListener forwards the click to the activity's onClick, which switches
        // on the view id.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.topActionTitle = Utils.findRequiredViewAsType(source, R.id.top_action_title, "field 'topActionTitle'", TextView.class);
        target.searchBluetoothRecycleview = Utils.findRequiredViewAsType(source, R.id.search_bluetooth_recycleview, "field 'searchBluetoothRecycleview'", RecyclerView.class);
        target.topActionJiazai = Utils.findRequiredViewAsType(source, R.id.top_action_jiazai, "field 'topActionJiazai'", ImageView.class);
        View scanView = Utils.findRequiredView(source, R.id.top_action_tv, "field 'topActionTv' and method 'onClick'");
        target.topActionTv = Utils.castView(scanView, R.id.top_action_tv, "field 'topActionTv'", TextView.class);
        this.view2131558969 = scanView;
        scanView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // unbind works once; a second call finds target null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.topActionBack = null;
        target.topActionTitle = null;
        target.searchBluetoothRecycleview = null;
        target.topActionJiazai = null;
        target.topActionTv = null;
        this.view2131558966.setOnClickListener(null);
        this.view2131558966 = null;
        this.view2131558969.setOnClickListener(null);
        this.view2131558969 = null;
        this.target = null;
    }
}
