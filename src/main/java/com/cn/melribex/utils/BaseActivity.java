package com.cn.melribex.utils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cn.melribex.MyApplication;

/**
 * A screen with getLayoutId()'s layout. initData() then initEvent() run once, in onPostCreate,
 * after the subclass has bound its views in onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        MyApplication.addActivity(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initData();
        initEvent();
    }

    public abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initEvent();
}
