/*
 * Light-mode screen with three levels. On open it reads the saved mode from
 * MyApplication.preferences, sends the matching "+TIM=L" command through the LFBluetootService
 * instance and highlights that button and picture. Tapping a level sends its command, updates the
 * views and saves the new mode. Levels map as mode_1 to 3, mode_2 to 5 and mode_3 to 7, so
 * "mode_2" sends "+TIM=L5". ButterKnife binds the views in onCreate before initView and initEvent
 * touch them.
 */
package com.cn.melribex.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cn.melribex.Bluetooth.LFBluetootService;
import com.cn.melribex.MyApplication;
import com.cn.melribex.R;

public class CyclocomputerActivity extends AppCompatActivity {

    private static String TAG = CyclocomputerActivity.class.getName();
    /**
     * Taken from LFBluetootService.getInstent() in initEvent; every level command goes through it.
     */
    private LFBluetootService bleService;

    /**
     * Holds the chosen mode under "m1_light_mode"; set in initEvent before any click can use it.
     */
    private SharedPreferences preferences;

    @BindView(R.id.iv_show)
    ImageView ivShow;
    @BindView(R.id.cyclo_low_btn)
    ImageView cycloLowBtn;
    @BindView(R.id.cyclo_medium_btn)
    ImageView cycloMediumBtn;
    @BindView(R.id.cyclo_high_btn)
    ImageView cycloHighBtn;
    @BindView(R.id.normal_top_bar_back)
    ImageView normalTopBarBack;
    @BindView(R.id.normal_top_bar_title)
    TextView normalTopBarTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cyclocomputer);
        MyApplication.addActivity(this);
        // Must come before initView and initEvent, which use the @BindView fields.
        ButterKnife.bind(this);

        initView();
        initEvent();

    }

    private void initEvent() {
        bleService = LFBluetootService.getInstent();
        preferences = MyApplication.preferences;
        //加载上次的灯光模式
        String m1_light_mode = preferences.getString("m1_light_mode", "mode_1");
        // Restoring sends the command but does not write preferences. Any stored value other than
        // mode_1 or mode_2 falls to the last branch and sends level 7.
        if (m1_light_mode.equals("mode_1")) {
            bleService.sendString("+TIM=L" + 3);
            cycloLowBtn.setSelected(true);
            cycloMediumBtn.setSelected(false);
            cycloHighBtn.setSelected(false);
            ivShow.setImageResource(R.mipmap.q_1);
        } else if (m1_light_mode.equals("mode_2")) {
            cycloLowBtn.setSelected(false);
            cycloMediumBtn.setSelected(true);
            cycloHighBtn.setSelected(false);
            bleService.sendString("+TIM=L" + 5);
            ivShow.setImageResource(R.mipmap.q_2);
        } else {
            cycloLowBtn.setSelected(false);
            cycloMediumBtn.setSelected(false);
            cycloHighBtn.setSelected(true);
            bleService.sendString("+TIM=L" + 7);
            ivShow.setImageResource(R.mipmap.q_3);
        }
    }

    private void initView() {
        normalTopBarTitle.setText(R.string.cyclo_title);
    }

    /**
     * iv_show is listed here but has no case below, so tapping the picture does nothing.
     */
    @OnClick({R.id.normal_top_bar_back, R.id.iv_show, R.id.cyclo_low_btn, R.id.cyclo_medium_btn, R.id.cyclo_high_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Each case sends the command, updates selection and image, then saves the mode. The
            // level numbers and mode names must match those in initEvent. commit() writes
            // synchronously, so the value is stored before the handler returns.
            case R.id.cyclo_low_btn:
                bleService.sendString("+TIM=L" + 3);
                cycloLowBtn.setSelected(true);
                cycloMediumBtn.setSelected(false);
                cycloHighBtn.setSelected(false);
                ivShow.setImageResource(R.mipmap.q_1);
                preferences.edit().putString("m1_light_mode", "mode_1").commit();
                break;
            case R.id.cyclo_medium_btn:
                bleService.sendString("+TIM=L" + 5);
                cycloLowBtn.setSelected(false);
                cycloMediumBtn.setSelected(true);
                cycloHighBtn.setSelected(false);
                ivShow.setImageResource(R.mipmap.q_2);
                preferences.edit().putString("m1_light_mode", "mode_2").commit();
                break;
            case R.id.cyclo_high_btn:
                bleService.sendString("+TIM=L" + 7);
                cycloLowBtn.setSelected(false);
                cycloMediumBtn.setSelected(false);
                cycloHighBtn.setSelected(true);
                ivShow.setImageResource(R.mipmap.q_3);
                preferences.edit().putString("m1_light_mode", "mode_3").commit();
                break;
            case R.id.normal_top_bar_back:
                finish();
                break;
        }
    }
}
