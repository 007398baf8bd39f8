package com.cn.melribex.utils;
// SKELETON: compiles only; issue 3 replaces it.

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }
    public abstract int getLayoutId();
    protected abstract void initData();
    protected abstract void initEvent();
}
