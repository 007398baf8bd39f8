/*
 * Shows the stored name and email from MyApplication.preferences and handles the back image and
 * the log-out button. initView binds the views before initEvent fills and wires them, and both
 * buttons end by finishing the screen.
 */
package com.cn.melribex.more;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.melribex.MyApplication;
import com.cn.melribex.R;
import com.cn.melribex.utils.Constants;

/**
 * The account of the logged-in user: name, email and log out.
 */
public class AccountSettingActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "AccountSettingActivity";

    private ImageView mImage_back;
    private TextView mText_title;
    private TextView mText_name;
    private TextView mText_email;
    private Button mButton_logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);
        MyApplication.addActivity(this);
        initView();
        initEvent();
    }

    private void initView() {
        mImage_back = (ImageView) findViewById(R.id.normal_top_bar_back);
        mText_title = (TextView) findViewById(R.id.normal_top_bar_title);
        mText_name = (TextView) findViewById(R.id.account_name);
        mText_email = (TextView) findViewById(R.id.account_email);
        mButton_logout = (Button) findViewById(R.id.account_logout);
    }

    private void initEvent() {
        mText_title.setText(R.string.account_title);
        // The name comes from PREFERENCES_FIRST_NAME and the email from PREFERENCES_NAME; a
        // missing key shows an empty text.
        mText_name.setText(MyApplication.preferences.getString(Constants.PREFERENCES_FIRST_NAME, ""));
        mText_email.setText(MyApplication.preferences.getString(Constants.PREFERENCES_NAME, ""));
        mImage_back.setOnClickListener(this);
        mButton_logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.account_logout) {
            Log.d(TAG, "log out");
            // Log out clears the login flag and both picture paths and keeps every other
            // preference; commit writes them synchronously before the screen closes.
            MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_ISLOGIN, false)
                    .remove(Constants.PREFENCES_PICTURE_PATH)
                    .remove(Constants.PREFENCES_PICTURE_PATH_INTERNET).commit();
        }
        // Reached by both buttons, so back closes the screen without changing any preference.
        finish();
    }
}
