/*
 * Shows the saved riding mode as the checked radio button. On each new check it saves the mode and
 * sends the mode's frame to the vehicle through the Bluetooth service. MODE_IDS and MODES are
 * parallel arrays: index i pairs a button with its saved value and gives mode number i + 1 in the
 * frame.
 */
package com.cn.melribex.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cn.melribex.Bluetooth.LFBluetootService;
import com.cn.melribex.MyApplication;
import com.cn.melribex.R;
import com.cn.melribex.utils.Constants;

/**
 * Riding mode: beginner, intermediate or advanced. The choice is saved and sent as the frame
 * AA 2F 01|02|03 checksum BB, e.g. "AA2F010ABB" for beginner.
 */
public class ModeSelectActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "ModeSelectActivity";
    /**
     * In the same order as MODES; the index also yields the mode number, 1 to 3.
     */
    private static final int[] MODE_IDS = {R.id.mode_beginner, R.id.mode_intermediate, R.id.mode_advanced};
    private static final String[] MODES = {Constants.PREFERENCE_MODE_BEGINNER,
            Constants.PREFERENCE_MODE_INTERMEDIATE, Constants.PREFERENCE_MODE_ADVANCED};
    private ImageView mImage_back;
    private TextView mText_title;
    private RadioGroup mRadio_mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_select);
        MyApplication.addActivity(this);
        initView();
        initEvent();
    }

    private void initView() {
        mImage_back = (ImageView) findViewById(R.id.normal_top_bar_back);
        mText_title = (TextView) findViewById(R.id.normal_top_bar_title);
        mRadio_mode = (RadioGroup) findViewById(R.id.mode_group);
        mText_title.setText(R.string.mode_title);
        // An empty or unknown saved value matches no entry, so no button is checked.
        String mode = MyApplication.preferences.getString(Constants.PREFERENCE_MODE_SELECT, "");
        for (int i = 0; i < MODES.length; i++) {
            if (MODES[i].equals(mode)) {
                mRadio_mode.check(MODE_IDS[i]);
            }
        }
    }

    // The listener is set after the saved mode is shown, so opening the screen sends nothing.
    private void initEvent() {
        mImage_back.setOnClickListener(this);
        mRadio_mode.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A checkedId that matches no button, such as -1 when the group is cleared, sends nothing.
        for (int i = 0; i < MODE_IDS.length; i++) {
            if (MODE_IDS[i] == checkedId) {
                MyApplication.preferences.edit().putString(Constants.PREFERENCE_MODE_SELECT, MODES[i]).commit();
                // For the third button i is 2, which gives "2F03".
                String value = "2F0" + (i + 1);
                // The value from RemoteActivity.getZeroOfTime for these digits is printed as
                // upper-case hex between the AA and BB markers.
                String result = "AA" + value + String.format("%02X", RemoteActivity.getZeroOfTime(value)) + "BB";
                Log.i(TAG, "result=" + result);
                // sendHexString turns the ten hex digits into five bytes; with no link up, the
                // write is logged and dropped.
                LFBluetootService.getInstent().sendHexString(result);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.normal_top_bar_back) {
            finish();
        }
    }
}
