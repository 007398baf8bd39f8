package com.cn.melribex.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.cn.melribex.MyApplication;
import com.cn.melribex.R;

/**
 * Screen with a single send button. It registers with MyApplication like the other screens and
 * routes that button's clicks through onClick.
 */
public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private Button mBtn_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        MyApplication.addActivity(this);
        initView();
        initEvent();
    }

    private void initEvent() {
        mBtn_send.setOnClickListener(this);
    }

    private void initView() {
        mBtn_send = (Button) findViewById(R.id.send_email);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_email:

                break;
        }
    }
}
