/*
 * Shows a vehicle self-check screen with ten result rows that turn to OK in black or a fault in
 * red as status frames arrive over Bluetooth. onCreate binds the views and registers a broadcast
 * receiver for bond-state and GATT actions; the receiver stays registered until onDestroy, so
 * frames are still parsed while the screen is stopped. onStart and onStop send request frames
 * through the shared LFBluetootService, and onResume hides and relabels rows according to the
 * vehicle-type flags in FragmentVehicle. Incoming data frames are decoded by length: longer frames
 * set rows from per-byte hex values, ten-byte frames carry a bit field, and six-byte frames are
 * only logged.
 */
package com.cn.melribex.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.melribex.Bluetooth.BytesUtils;
import com.cn.melribex.Bluetooth.LFBluetootService;
import com.cn.melribex.R;

import java.util.ArrayList;
import java.util.List;

public class CheckInfoActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "CheckInfoActivity";
    private ImageView mImage_back;
    /**
     * Result rows indexed 0 to 9; index i is mText(i+1), and the receiver addresses rows only
     * through these indices.
     */
    private List<TextView> resultList;
    private LFBluetootService lfBluetootService;
    private List<String> zijianList;
    private List<Integer> faultList;
    private Handler mTimerHandler;
    private static final int SET_NOTIFICATION_TIME_INTERVAL = 1500;
    private TextView mText_title, mText1, mText2, mText3, mText4, mText5, mText6, mText7, mText8, mText9, mText10;
    private String lastHex = "";
    private TextView mText_name1, mText_name2, mText_name3, mText_name4, mText_name5, mText_name6, mText_name7, mText_name8;
    private int lastValue;
    /**
     * Parse state for the latest data frame; lastHex, lastValue and hexHistory are written only
     * inside the receiver and are overwritten by every frame longer than six bytes.
     */
    private String hexHistory = "";
    private int falut_count = -1;
    private RelativeLayout rl2, rl5, rl6, rl7, rl8, rl9, rl10;
    private View view2, view5, view6, view7, view8, view9, view10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_info);
        // Keeps the display awake while this window is shown, so the check results stay visible
        // without touching the screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initView must run first: initEvent uses mText_title and mImage_back, which are null
        // until findViewById has filled them.
        initView();
        initEvent();
    }

    private void initEvent() {

        mText_title.setText(R.string.self_check_title);
        mImage_back.setOnClickListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction("dyu_cupy.ACTION_GATT_CONNECTED");
        intentFilter.addAction("dyu_cupy.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("dyu_cupy.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("dyu_cupy.ACTION_DATA_AVAILABLE");
        // The custom action strings must match the broadcasts exactly, character for character, or
        // no intent reaches the receiver; this registration is undone in onDestroy.
        registerReceiver(mReceiver, intentFilter);

    }

    /**
     * 初始化View
     */
    private void initView() {
        mText_title = (TextView) findViewById(R.id.normal_top_bar_title);
        mImage_back = (ImageView) findViewById(R.id.normal_top_bar_back);
        mText1 = (TextView) findViewById(R.id.resul1);
        mText2 = (TextView) findViewById(R.id.resul2);
        mText3 = (TextView) findViewById(R.id.resul3);
        mText4 = (TextView) findViewById(R.id.resul4);
        mText5 = (TextView) findViewById(R.id.resul5);
        mText6 = (TextView) findViewById(R.id.resul6);
        mText7 = (TextView) findViewById(R.id.resul7);
        mText8 = (TextView) findViewById(R.id.resul8);
        mText9 = (TextView) findViewById(R.id.resul9);
        mText10 = (TextView) findViewById(R.id.resul10);
        mText_name1 = (TextView) findViewById(R.id.text_name1);
        mText_name2 = (TextView) findViewById(R.id.text_name2);
        mText_name3 = (TextView) findViewById(R.id.text_name3);
        mText_name4 = (TextView) findViewById(R.id.text_name4);
        mText_name5 = (TextView) findViewById(R.id.text_name5);
        mText_name6 = (TextView) findViewById(R.id.text_name6);
        mText_name7 = (TextView) findViewById(R.id.text_name7);
        mText_name8 = (TextView) findViewById(R.id.text_name8);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        rl6 = (RelativeLayout) findViewById(R.id.rl6);
        rl7 = (RelativeLayout) findViewById(R.id.rl7);
        rl8 = (RelativeLayout) findViewById(R.id.rl8);
        rl9 = (RelativeLayout) findViewById(R.id.rl9);
        rl10 = (RelativeLayout) findViewById(R.id.rl10);
        view2 = findViewById(R.id.view2);
        view6 = findViewById(R.id.view6);
        view7 = findViewById(R.id.view7);
        view8 = findViewById(R.id.view8);
        view9 = findViewById(R.id.view9);
        view10 = findViewById(R.id.view10);

        // The order of these adds fixes the row mapping used when frames are decoded, so
        // reordering them moves results to different rows.
        resultList = new ArrayList<>();
        resultList.add(mText1);
        resultList.add(mText2);
        resultList.add(mText3);
        resultList.add(mText4);
        resultList.add(mText5);
        resultList.add(mText6);
        resultList.add(mText7);
        resultList.add(mText8);
        resultList.add(mText9);
        resultList.add(mText10);

        mTimerHandler = new Handler();
        // The same service instance later sends the start and stop frames in onStart and onStop.
        lfBluetootService = LFBluetootService.getInstent();
        zijianList = new ArrayList<>();
        faultList = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow has this listener, so any other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.normal_top_bar_back:
                finish();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!FragmentVehicle.isM1) {
            // This frame is sent on every start unless the vehicle is an M1. onStop sends the
            // matching frame under the same condition, so each start is paired with a stop.
            lfBluetootService.sendHexString("AA8F010ABB");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The vehicle flags are read on each resume and are not exclusive here; if several are
        // true, each matching block runs in turn.
        if (FragmentVehicle.isSkate) {
            // A skate starts with every row showing OK; later frames can still overwrite a row's
            // text and color.
            for (int i = 0; i < resultList.size(); i++) {
                resultList.get(i).setText(getString(R.string.ok));
            }
            rl7.setVisibility(View.GONE);
            rl8.setVisibility(View.GONE);
            rl9.setVisibility(View.GONE);
            rl10.setVisibility(View.GONE);
            view7.setVisibility(View.GONE);
            view8.setVisibility(View.GONE);
            view9.setVisibility(View.GONE);
            view10.setVisibility(View.GONE);
        }
        if (FragmentVehicle.isFighter) {
            rl9.setVisibility(View.GONE);
            rl10.setVisibility(View.GONE);
            view9.setVisibility(View.GONE);
            view10.setVisibility(View.GONE);

            // Fighter labels are fixed English strings rather than string resources, so they do
            // not follow the device language.
            mText_name1.setText("Rear brake");
            mText_name2.setText("Battery Voltage");
            mText_name3.setText("motor over-temperature");
            mText_name4.setText("Hall Sensor");
            mText_name5.setText("Static Current");
            mText_name6.setText("Communication");
            mText_name7.setText("rolling handle");
            mText_name8.setText("front brake");
        }
        // The M1 layout keeps only rows 1, 3, 4 and 5 visible and relabels them. No start or stop
        // frame is sent for M1 in onStart or onStop.
        if (FragmentVehicle.isM1) {
            rl2.setVisibility(View.GONE);
            rl6.setVisibility(View.GONE);
            rl7.setVisibility(View.GONE);
            rl8.setVisibility(View.GONE);
            rl9.setVisibility(View.GONE);
            rl10.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
            view6.setVisibility(View.GONE);
            view7.setVisibility(View.GONE);
            view8.setVisibility(View.GONE);
            view9.setVisibility(View.GONE);
            view10.setVisibility(View.GONE);

            mText_name1.setText(R.string.check_hall_sensor);
            mText_name3.setText(R.string.check_battery_voltage);
            mText_name4.setText(R.string.check_accelerator);
            mText_name5.setText(R.string.check_controller);

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!FragmentVehicle.isM1) {
            // Sent under the same condition as the onStart frame, so the two stay paired.
            lfBluetootService.sendHexString("AA8F000BBB");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initEvent; leaving it out leaks the receiver past the
        // activity's life.
        unregisterReceiver(mReceiver);
    }

    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {

                // An intent without the bond-state extra yields -1, which matches no case, so
                // nothing is logged.
                int type = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (type) {
                    case BluetoothDevice.BOND_BONDED:
                        Log.e(TAG, "BluetoothDevice bonded");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Log.e(TAG, "BluetoothDevice bonding");
                        break;
                    case BluetoothDevice.BOND_NONE:
                        Log.e(TAG, "BluetoothDevice not bonded");
                        break;
                }

            } else if ("dyu_cupy.ACTION_GATT_CONNECTED".equals(action)) {
                Log.d(TAG, "dyu_cupy.ACTION_GATT_CONNECTED");
            } else if ("dyu_cupy.ACTION_GATT_DISCONNECTED"
                    .equals(action)) {
                Log.d(TAG, "dyu_cupy.ACTION_GATT_DISCONNECTED");
            } else if ("dyu_cupy.ACTION_GATT_SERVICES_DISCOVERED"
                    .equals(action)) {
                Log.d(TAG, "dyu_cupy.ACTION_GATT_SERVICES_DISCOVERED");
            } else if ("dyu_cupy.ACTION_DATA_AVAILABLE".equals(action)) {
                Log.d(TAG, "dyu_cupy.ACTION_DATA_AVAILABLE");

                // The same byte array drives all three length checks below, so one frame can match
                // more than one block.
                byte[] data = intent
                        .getByteArrayExtra("dyu_cupy.EXTRA_DATA");
                String readMessage = BytesUtils.BytesToString(data);
                Log.i("CheckInfoActivity:", readMessage);

                // Frames longer than six bytes feed the ten result rows. Every byte after the
                // first is appended as unpadded hex; each frame starts a new history, so the rows
                // show the latest report.
                if (data.length > 6) {
                    int i;
                    hexHistory = "";
                    for (i = 1; i < data.length; i++) {
                        // Masking turns the signed byte into 0 to 255, so a byte of -128 becomes
                        // 128 and prints as "80" instead of a sign-extended "ffffff80".
                        lastValue = data[i] & 0xFF;
                        lastHex = Integer.toHexString(lastValue);
                        Log.d(TAG, "a-------------" + lastHex);
                        hexHistory += lastHex + ",";
                    }
                    // The trailing comma leaves no empty last entry because split drops trailing
                    // empty strings, so detail[i] comes from data[i+1] and detail holds
                    // data.length - 1 entries.
                    String[] detail = hexHistory.split(",");
                    if (FragmentVehicle.isOffRoad) {
                        // Bounded by both the ten rows and the available entries; a seven-byte
                        // frame fills only rows 0 to 5.
                        for (i = 0; i < 10 && i < detail.length; i++) {
                            Log.d(TAG, detail[i]);
                            // Only the last hex digit counts, because the hex is unpadded: 0x10
                            // gives "10" and reads OK, 0x21 gives "21" and reads fault, and 0x05
                            // gives "5", which matches neither branch and leaves that row
                            // unchanged.
                            if (detail[i].endsWith("0")) {
                                resultList.get(i).setTextColor(Color.BLACK);
                                resultList.get(i).setText(getString(R.string.ok));
                            } else if (detail[i].endsWith("1")) {
                                resultList.get(i).setTextColor(Color.RED);
                                resultList.get(i).setText(R.string.fault);
                            }
                        }
                    }
                }
                // A ten-byte frame has already passed the longer-than-six block above, so for an
                // off-road vehicle the rows this block sets end up with its result.
                if (data.length == 10 && (data[0] & 0xFF) == 0xAA && (data[9] & 0xFF) == 0xBB) {//自检
                    int command = data[1] & 0xFF;
                    // Only byte 3 carries the check bits here; bytes 2 and 4 to 8 are not read.
                    int result = data[3] & 0xFF;
                    String rer = Integer.toHexString(result);
                    // Zero-pads to two hex digits, so 0x0A becomes "0a" before it is turned into a
                    // bit string.
                    if (rer.length() < 2) {
                        rer = "0" + rer;
                    }
                    switch (command) {
                        case 0xA3:
                            Log.i("readMessage", "=readMessage=" + readMessage);
                            String resultBit2 = BytesUtils.hexString2binaryString(rer);
                            Log.i("readMessage", "=binaryString=" + resultBit2);
                            // Walks string positions 7, 5, 4 and 3, skipping 6, and writes row 7 -
                            // i, so the positions land on rows 0, 2, 3 and 4, the rows the M1
                            // layout keeps. The bit string needs at least eight characters or
                            // substring throws. Example: "00000101" marks rows 0 and 2 as faults
                            // and rows 3 and 4 as OK, while row 1 is never touched.
                            for (int i = 7; i > 2; i--) {
                                if (i != 6) {
                                    if (resultBit2.substring(i, i + 1).equals("0")) {
                                        resultList.get(7 - i).setTextColor(Color.BLACK);
                                        resultList.get(7 - i).setText(getString(R.string.ok));
                                    } else {
                                        resultList.get(7 - i).setText(getString(R.string.fault));
                                        resultList.get(7 - i).setTextColor(Color.RED);
                                    }
                                }

                            }

                            break;
                    }
                }
                // Six-byte frames change no rows; for command 0xF6 the frame is only logged.
                if (data.length == 6 && (data[0] & 0xFF) == 0xAA && (data[5] & 0xFF) == 0xBB) {//详情状态
                    int command = data[1] & 0xFF;
                    int detailResult1 = data[2] & 0xFF;
                    int detailResult2 = data[3] & 0xFF;
                    byte[] buffer = new byte[]{data[2], data[3]};
                    int bits = (buffer[0] & 0xFF) << 8 | (buffer[1] & 0xFF);
                    String detailResultFrist = Integer.toHexString(detailResult1);
                    if (detailResultFrist.length() < 2) {
                        detailResultFrist = "0" + detailResultFrist;
                    }
                    String detailResultSecond = Integer.toHexString(detailResult2);
                    if (detailResultSecond.length() < 2) {
                        detailResultSecond = "0" + detailResultSecond;
                    }
                    String detailResult = detailResultFrist + "" + detailResultSecond;

                    switch (command) {
                        case 0xF6:
                            // Each byte is logged as unpadded hex, so 0x0A appears as "a" and byte
                            // boundaries can run together in the printed string.
                            Log.d("CheckInfoActivity", "command===" + Integer.toHexString(data[0] & 0xFF) + Integer.toHexString(data[1] & 0xFF) + Integer.toHexString(data[2] & 0xFF) + Integer.toHexString(data[3] & 0xFF) + Integer.toHexString(data[4] & 0xFF) + Integer.toHexString(data[5] & 0xFF));
                            break;
                    }
                }
            }
        }
    };

}
