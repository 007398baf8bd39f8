/*
 * Settings menu: each text row opens its own screen, and the unit radio group stores either the km
 * or the mile constant under PREFERENCES_UNIT_STATE. Each change is committed at once.
 */
package com.cn.melribex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cn.melribex.MyApplication;
import com.cn.melribex.R;
import com.cn.melribex.utils.Constants;

/**
 * Vehicle settings: the unit the dashboard and the ride screen show (read on their resume), and
 * the self-check, system info, Bluetooth password and light mode screens.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "SettingActivity";
    private ImageView mImage_back;
    private TextView mText_title;
    private TextView mText_check;
    private TextView mText_system_info;
    private TextView mText_password;
    private TextView mText_light_mode;
    private RadioGroup mRadio_unit;
    /**
     * The same SharedPreferences instance as MyApplication.preferences, so the unit listener
     * writes to the store the rest of the app reads.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        MyApplication.addActivity(this);
        initView();
        initEvent();
    }

    private void initView() {
        mImage_back = (ImageView) findViewById(R.id.normal_top_bar_back);
        mText_title = (TextView) findViewById(R.id.normal_top_bar_title);
        mText_check = (TextView) findViewById(R.id.setting_check);
        mText_system_info = (TextView) findViewById(R.id.setting_system_info);
        mText_password = (TextView) findViewById(R.id.setting_password);
        mText_light_mode = (TextView) findViewById(R.id.setting_light_mode);
        mRadio_unit = (RadioGroup) findViewById(R.id.setting_unit_group);
        mText_title.setText(R.string.setting_title);
        preferences = MyApplication.preferences;
        // "Mile" is the default the dashboard and the ride screen use when nothing is saved.
        String unit = preferences.getString(Constants.PREFERENCES_UNIT_STATE, Constants.PREFERENCES_UNIT_STATE_MILE);
        // Any saved value other than the km constant, including an unknown one, checks mile.
        mRadio_unit.check(Constants.PREFERENCES_UNIT_STATE_KM.equals(unit) ? R.id.setting_unit_km : R.id.setting_unit_mile);
    }

    private void initEvent() {
        mImage_back.setOnClickListener(this);
        mText_check.setOnClickListener(this);
        mText_system_info.setOnClickListener(this);
        mText_password.setOnClickListener(this);
        mText_light_mode.setOnClickListener(this);
        // Attached after check() has run in initView, so the initial selection does not fire
        // onCheckedChanged or write anything.
        mRadio_unit.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the km button maps to mile.
        String unit = checkedId == R.id.setting_unit_km ? Constants.PREFERENCES_UNIT_STATE_KM : Constants.PREFERENCES_UNIT_STATE_MILE;
        Log.i(TAG, "unit=" + unit);
        // commit writes synchronously, so the unit is stored before the user leaves the screen.
        preferences.edit().putString(Constants.PREFERENCES_UNIT_STATE, unit).commit();
    }

    @Override
    public void onClick(View v) {
        // Each target screen opens on top of this one; only back finishes it.
        switch (v.getId()) {
            case R.id.normal_top_bar_back:
                finish();
                break;
            case R.id.setting_check:
                startActivity(new Intent(this, CheckInfoActivity.class));
                break;
            case R.id.setting_system_info:
                startActivity(new Intent(this, SystemInfoActivity.class));
                break;
            case R.id.setting_password:
                startActivity(new Intent(this, ModityBluePwdActivity.class));
                break;
            case R.id.setting_light_mode:
                startActivity(new Intent(this, CyclocomputerActivity.class));
                break;
        }
    }
}
