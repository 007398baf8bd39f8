/*
 * Shows the connected device's software and hardware version numbers, read over the Bluetooth
 * link. initEvent gets the shared LFBluetootService and registers mReceiver for bond-state changes
 * and the service's GATT broadcasts. Unless FragmentVehicle.isM1 is set, onStart sends one hex
 * frame and onStop sends another. onDestroy unregisters the receiver. Version data arrives in
 * ACTION_DATA_AVAILABLE broadcasts whose byte payload starts with 0xAA and ends with 0xBB. A
 * 10-byte frame with command 0xA3 carries each version in tenths. A 6-byte frame with command 0xF9
 * carries two bytes whose first two decimal digits are shown as "x.y".
 */
package com.cn.melribex.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.melribex.Bluetooth.BytesUtils;
import com.cn.melribex.Bluetooth.LFBluetootService;
import com.cn.melribex.R;

import java.util.Locale;

/**
 *
 *  seting system info Activity
 */
public class SystemInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "SystemInfoActivity";
    private TextView mText_title;
    private LFBluetootService lfBluetootService;
    private TextView mText_soft;
    private TextView mText_hard;
    private ImageView mImage_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_info);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
        initEvent();
    }

    private void initEvent() {
        mText_title.setText(R.string.system_info_title);
        mImage_back.setOnClickListener(this);
        // Must be assigned here in onCreate, because onStart, which always runs afterwards, calls
        // sendHexString on it.
        lfBluetootService = LFBluetootService.getInstent();

        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction("dyu_cupy.ACTION_GATT_CONNECTED");
        intentFilter.addAction("dyu_cupy.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("dyu_cupy.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("dyu_cupy.ACTION_DATA_AVAILABLE");
        // Registered in onCreate and unregistered in onDestroy, so the version views keep updating
        // while the activity is stopped but not yet destroyed.
        this.registerReceiver(mReceiver, intentFilter);
    }

    private void initView() {
        mText_title = (TextView) findViewById(R.id.normal_top_bar_title);
        mImage_back = (ImageView) findViewById(R.id.normal_top_bar_back);
        mText_soft = (TextView) findViewById(R.id.setting_system_info_soft);
        mText_hard = (TextView) findViewById(R.id.setting_system_info_hard);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.normal_top_bar_back:
                finish();
                break;

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // For M1 vehicles no frame is sent; the version fields then change only if matching data
        // arrives by another route.
        if (!FragmentVehicle.isM1){
            lfBluetootService.sendHexString("AA9F0109BB");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!FragmentVehicle.isM1){
            // Sends a different frame from the one in onStart, each time the activity leaves the
            // screen.
            lfBluetootService.sendHexString("AA9F000ABB");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(mReceiver);
    }

    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {

                // A missing extra yields -1, which falls to the default branch and returns without
                // logging.
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);

                switch (state) {
                    case BluetoothDevice.BOND_NONE:
                        Log.e(TAG, "BluetoothDevice not bonded");
                        break;

                    case BluetoothDevice.BOND_BONDING:
                        Log.e(TAG, "BluetoothDevice bonding");
                        break;

                    case BluetoothDevice.BOND_BONDED:
                        Log.e(TAG, "BluetoothDevice bonded");
                        break;

                    default:
                        return;
                }

            } else if ("dyu_cupy.ACTION_GATT_CONNECTED".equals(action)) {
                Log.d(TAG, "dyu_cupy.ACTION_GATT_CONNECTED");
            } else if ("dyu_cupy.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.d(TAG, "dyu_cupy.ACTION_GATT_DISCONNECTED");
            } else if ("dyu_cupy.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.d(TAG, "dyu_cupy.ACTION_GATT_SERVICES_DISCOVERED");
            } else if ("dyu_cupy.ACTION_DATA_AVAILABLE".equals(action)) {
                Log.d(TAG, "dyu_cupy.ACTION_DATA_AVAILABLE");

                int command;
                int value1;
                int value2;
                int value4;
                int value5;
                final byte[] txValue = intent.getByteArrayExtra("dyu_cupy.EXTRA_DATA");
                String message = BytesUtils.BytesToString(txValue);
                Log.i("SystemInfoActivity:", message);

                // "& 0xFF" turns each signed byte into 0..255; without it the byte 0xAA reads as
                // -86 and the comparison would fail.
                if (txValue.length == 10
                        && ((txValue[0] & 0xFF) == 0xAA)
                        && ((txValue[9] & 0xFF) == 0xBB))
                {
                    command = (txValue[1] & 0xFF);// 0 ~ 255
                    value2 = (txValue[3] & 0xFF);// 0 ~ 255
                    value4 = (txValue[4] & 0xFF);// 0 ~ 255
                    value5 = (txValue[5] & 0xFF);// 0 ~ 255

                    switch (command) {
                        // soft: value4/10.0; hard: value5/10.0
                        case 0xA3: // 163
                            // Example: byte 4 = 23 and byte 5 = 15 show software "2.3" and
                            // hardware "1.5". Locale.CHINA fixes '.' as the decimal separator
                            // whatever the device locale is.
                            mText_hard.setText(String.format(Locale.CHINA,"%.1f",value5/10.0f));
                            mText_soft.setText(String.format(Locale.CHINA,"%.1f",value4/10.0f));
                            break;
                    }
                }

                // Both frame checks run on every payload, but their lengths differ, so a payload
                // matches at most one of them.
                if (txValue.length == 6 && (txValue[0] & 0xFF) == 0xAA && (txValue[5] & 0xFF) == 0xBB)
                {
                    command = (txValue[1] & 0xFF);// 0 ~ 255
                    value1 = (txValue[2] & 0xFF);// 0 ~ 255
                    value2 = (txValue[3] & 0xFF);// 0 ~ 255

                    switch (command) {
                        case 0xF9: // 249
                            // the first two decimal digits of each byte are shown as "x.y"
                            String valueHi = Integer.toString(value1);
                            String valueLi = Integer.toString(value2);
                            Log.e("Hi",valueHi+"");
                            Log.e("Li",valueLi+"");

                            // Padding to two characters keeps substring(1,2) in range for values
                            // 0..9. Example: 5 becomes "05" and is shown as "0.5", 12 is shown as
                            // "1.2", and 123 is shown as "1.2" because its third digit is dropped.
                            if (valueHi.length() < 2) valueHi = "0" + valueHi;
                            if (valueLi.length() < 2) valueLi = "0" + valueLi;
                            String hardMajor = valueHi.substring(0,1);
                            String hardMinor = valueHi.substring(1,2);
                            String softMajor = valueLi.substring(0,1);
                            String softMinor = valueLi.substring(1,2);
                            Log.i(TAG,"valueHi" + "-------------" + valueHi + "valueLi" + "-------------" +valueLi);
                            mText_hard.setText(hardMajor + "." + hardMinor);//硬件版本
                            mText_soft.setText(softMajor + "." + softMinor);//软件版本
                            break;
                    }
                }
            }
        }
    };
}
