/*
 * Remote-control screen that turns two seek bars into six-byte hex frames sent through
 * LFBluetootService, and reads frames back from broadcasts. Each frame is AA, a command byte, one
 * value byte, a checksum and BB, where the checksum is the number of zero bits in the command and
 * value bytes, as computed by getZeroOfTime. The vertical bar sends 1E frames as it moves and
 * snaps back to 127 on release. The horizontal bar sends an 0E speed frame on release. Incoming E1
 * frames set the direction flags and the speed bar, and F1 frames update the battery icon and
 * text.
 */
package com.cn.melribex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cn.melribex.Bluetooth.BytesUtils;
import com.cn.melribex.Bluetooth.LFBluetootService;
import com.cn.melribex.R;
import com.cn.melribex.utils.VerticalSeekBar;

public class RemoteActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "RemoteActivity";

    private VerticalSeekBar mSeek_top;
    private ImageView mImage_back;
    private ImageView mImage_direction;
    private ImageView mImage_battery;
    private TextView mText_battery;
    private SeekBar mSeek_bottom;
    /**
     * direction and speed hold one hex digit taken from the last E1 frame; remote_v and
     * remote_speed hold the value byte being built for the next outgoing frame.
     */
    private String direction = "";
    private String remote_v = "";
    private String remote_speed = "";
    private String result = "";
    private String speed = "";
    /**
     * zeroOfTime, checksum and result are scratch values shared by both senders; each is rebuilt
     * in full before a send, so nothing carries over between frames.
     */
    private int zeroOfTime;
    private String checksum;
    /**
     * Both start false and change only when an E1 frame arrives in mReceiver, which sets at most
     * one of them, so the speed value gets at most one direction prefix.
     */
    private boolean isForward;
    private boolean isBack;
    private LFBluetootService lfBluetootService;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote);
        initView();
        initEvent();

    }


    private void initEvent() {
        mSeek_top.setOnSeekBarChangeListener(this);
        mImage_back.setOnClickListener(this);
        mImage_direction.setOnClickListener(this);
        mSeek_bottom.setOnSeekBarChangeListener(this);
    }

    private void initView() {
        mSeek_top = (VerticalSeekBar) findViewById(R.id.remote_seek);
        mImage_back = (ImageView) findViewById(R.id.remote_back);
        mImage_direction = (ImageView) findViewById(R.id.remote_direction);
        mImage_battery = (ImageView) findViewById(R.id.remote_battery_image);
        mText_battery = (TextView) findViewById(R.id.remote_battery_text);
        mSeek_bottom = (SeekBar) findViewById(R.id.remote_bottom_seek);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction("dyu_cupy.ACTION_GATT_CONNECTED");
        filter.addAction("dyu_cupy.ACTION_GATT_DISCONNECTED");
        filter.addAction("dyu_cupy.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("dyu_cupy.ACTION_DATA_AVAILABLE");
        // Registered here and released in onDestroy, so broadcasts are handled for the whole life
        // of the activity.
        registerReceiver(mReceiver, filter);
        lfBluetootService = LFBluetootService.getInstent();
        handler = new Handler();
        Log.i(TAG, "mSeek_top----" + mSeek_top.getWidth() + "---" + mSeek_top.getHeight());

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.remote_back:
                finish();
                break;
            case R.id.remote_direction:
                // This activity is not finished when DirectionActivity opens, so its receiver
                // stays registered while the other screen is on top.
                startActivity(new Intent(RemoteActivity.this, DirectionActivity.class));
                break;
            default:
                break;
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so any progress change reported for the vertical bar sends a
        // frame. Changes on the bottom bar, including those made by mReceiver, send nothing here.
        switch (seekBar.getId()) {
            case R.id.remote_seek:
                Log.i(TAG, "seek1----" + mSeek_top.getProgress());
                // Progress becomes the value byte as lower-case hex padded to two digits, so
                // progress 10 becomes 0a.
                remote_v = Integer.toHexString(mSeek_top.getProgress());
                if (remote_v.length() < 2) {
                    remote_v = "0" + remote_v;
                }
                // For progress 127 the value is 7f. 0x1E7F has 11 one bits out of 16, so
                // getZeroOfTime gives 5 and the frame is AA1E7f05BB, which is the neutral frame
                // sent on release.
                zeroOfTime = getZeroOfTime("1E" + remote_v);
                checksum = Integer.toHexString(zeroOfTime);
                if (checksum.length() < 2) {
                    checksum = "0" + checksum;
                }
                result = "AA" + "1E" + remote_v + checksum + "BB";
                Log.i(TAG, "onStopTrackingTouch--result=" + result);
                lfBluetootService.sendHexString(result);
                break;
            default:
                break;
        }


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.remote_seek:
                Log.i(TAG, "seek2----" + mSeek_top.getProgress());
                break;
            default:
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        switch (seekBar.getId()) {
            case R.id.remote_seek:
                Log.i(TAG, "seek3---top-" + mSeek_top.getProgress());
                // Releasing the vertical bar anywhere except centre (0x7f, 127) recentres it and
                // sends the neutral frame at once and again at 500, 750 and 1000 ms, four sends in
                // all. Releasing exactly at centre sends nothing extra.
                if (mSeek_top.getProgress() != 0x7f) {
                    mSeek_top.setProgress(127);
                    lfBluetootService.sendHexString("AA" + "1E" + "7F" + "05" + "BB");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lfBluetootService.sendHexString("AA" + "1E" + "7F" + "05" + "BB");
                        }
                    }, 500);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lfBluetootService.sendHexString("AA" + "1E" + "7F" + "05" + "BB");
                        }
                    }, 750);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lfBluetootService.sendHexString("AA" + "1E" + "7F" + "05" + "BB");
                        }
                    }, 1000);


                }

                break;
            case R.id.remote_bottom_seek:
                Log.i(TAG, "remote_speed--" + mSeek_bottom.getProgress());

                // Progress 0..4 maps to speeds 2, 4, 6, 8, a, and the receiver below does the
                // reverse. A leading "1" marks forward and "2" marks back. Until a 0xE1 frame has
                // set a direction, "0" pads the value to one byte.
                remote_speed = Integer.toHexString(2 + mSeek_bottom.getProgress() * 2);
                // Example: progress 2 gives 6, and with isForward set this becomes 16. 0x0E16 has
                // 6 one bits, so the checksum is 10, written 0a, and the frame is AA0E160aBB.
                if (isBack) {
                    remote_speed = "2" + remote_speed;
                }
                if (isForward) {
                    remote_speed = "1" + remote_speed;
                }
                if (remote_speed.length() < 2) {
                    remote_speed = "0" + remote_speed;
                }
                zeroOfTime = getZeroOfTime("0E" + remote_speed);
                checksum = Integer.toHexString(zeroOfTime);
                if (checksum.length() < 2) {
                    checksum = "0" + checksum;
                }
                result = "AA" + "0E" + remote_speed + checksum + "BB";
                Log.i(TAG, "onStopTrackingTouch--result=" + result);
                lfBluetootService.sendHexString(result);
                break;
            default:
                break;
        }

    }

    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (bondState) {
                    case BluetoothDevice.BOND_BONDING:
                        Log.e(TAG, "BluetoothDevice bonding");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.e(TAG, "BluetoothDevice bonded");
                        break;
                    case BluetoothDevice.BOND_NONE:
                        Log.e(TAG, "BluetoothDevice not bonded");
                        break;
                }
            } else if ("dyu_cupy.ACTION_GATT_CONNECTED".equals(action)) {
                Log.d(TAG, "dyu_cupy.ACTION_GATT_CONNECTED");
            } else if ("dyu_cupy.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.d(TAG, "dyu_cupy.ACTION_GATT_DISCONNECTED");
            } else if ("dyu_cupy.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.d(TAG, "dyu_cupy.ACTION_GATT_SERVICES_DISCOVERED");
            } else if ("dyu_cupy.ACTION_DATA_AVAILABLE".equals(action)) {
                Log.d(TAG, "dyu_cupy.ACTION_DATA_AVAILABLE");
                /*接收蓝牙数据console*/
                byte[] valueBytes = intent.getByteArrayExtra("dyu_cupy.EXTRA_DATA");
                String value = BytesUtils.BytesToString(valueBytes);
                Log.i("RemoteActivity:", value);

                //AA1E7F05BB
                int command;
                int valueH;
                int valueL;
                // Only frames of exactly six bytes that start with AA and end with BB are handled;
                // anything else is logged and dropped. Byte 1 is the command and bytes 2 and 3 are
                // the high and low values.
                if (valueBytes.length == 6) {
                    if ((valueBytes[0] & 0xFF) == 0xAA) {
                        if ((valueBytes[5] & 0xFF) == 0xbb) {
                            //6个字节各自的作用
                            command = valueBytes[1] & 0xFF;
                            valueH = valueBytes[2] & 0xFF;
                            valueL = valueBytes[3] & 0xFF;
                            //将第二、三位合成int类型
                            byte[] b = new byte[]{valueBytes[2], valueBytes[3]};
                            int x = ((b[0] & 0xFF) << 8) | ((b[1] & 0xFF));
                            Log.d(TAG, "command=" + command + "valueH=" + valueH + "valueL=" + valueL);
                            // Both values become two-digit hex so that substring(1, 2) below
                            // always picks the low hex digit, which is the low four bits.
                            String valueH_str = Integer.toHexString(valueH);
                            if (valueH_str.length() < 2) {
                                valueH_str = "0" + valueH_str;
                            }

                            String valueL_str = Integer.toHexString(valueL);

                            if (valueL_str.length() < 2) {
                                valueL_str = "0" + valueL_str;
                            }
                            switch (command) {

                                // E1 reports direction and speed. Example: values 0x01 and 0x06
                                // give direction 1, meaning forward, and speed 6, which moves the
                                // bottom bar to step 2. A low digit other than 1 or 2 leaves the
                                // flags unchanged, and one outside 2, 4, 6, 8, a leaves the bar
                                // unchanged.
                                case 0xe1:
                                    direction = valueH_str.substring(1, 2);
                                    if (direction.equals("1")) {
                                        isForward = true;
                                        isBack = false;
                                    } else if (direction.equals("2")) {
                                        isBack = true;
                                        isForward = false;
                                    }
                                    speed = valueL_str.substring(1, 2);
                                    Log.i("RemoteActivity", "speed------" + speed);
                                    if (speed.equals("2")) {
                                        mSeek_bottom.setProgress(0);
                                    } else if (speed.equals("4")) {
                                        mSeek_bottom.setProgress(1);
                                    } else if (speed.equals("6")) {
                                        mSeek_bottom.setProgress(2);
                                    } else if (speed.equals("8")) {
                                        mSeek_bottom.setProgress(3);
                                    } else if (speed.equals("a")) {
                                        mSeek_bottom.setProgress(4);
                                    }
                                    break;
                                // F1 carries the battery level in the high value, and the low
                                // value is not used. Example: 0x37 is 55, which is at least 40 and
                                // under 60, so the 40 icon shows with the text 55%. Values over
                                // 100 are shown as 100.
                                case 0xf1:

                                    //读取的属性值，有超过范围的值修正。
                                    if (valueH < 0) {
                                        valueH = 0;
                                    } else if (valueH > 100) {
                                        valueH = 100;
                                    }
                                    //根据电池电量显示图片
                                    if (valueH < 20) {
                                        mImage_battery.setImageResource(R.mipmap.remote_battery_0);
                                    } else if (valueH < 40) {
                                        mImage_battery.setImageResource(R.mipmap.remote_battery_20);
                                    } else if (valueH < 60) {
                                        mImage_battery.setImageResource(R.mipmap.remote_battery_40);
                                    } else if (valueH < 80) {
                                        mImage_battery.setImageResource(R.mipmap.remote_battery_60);
                                    } else if (valueH < 100) {
                                        mImage_battery.setImageResource(R.mipmap.remote_battery_80);
                                    } else if (valueH == 100) {
                                        mImage_battery.setImageResource(R.mipmap.remote_battery_100);
                                    }
                                    //显示电池电量
                                    mText_battery.setText(valueH + "%");
                                    break;
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initView, so the receiver does not stay registered after
        // the activity is gone.
        unregisterReceiver(mReceiver);
    }

    /**
     * 获取16进制数据中0的位数
     */
    public static int getZeroOfTime(String str) {
        //获取16进制数据转10进制、
        int num = Integer.parseInt(str, 16);

        // str must be hex that fits in a positive int, or the parse above throws
        // NumberFormatException.
        int count = 0;
        // Each pass clears the lowest set bit with num & (num - 1), so count ends as the number of
        // one bits, which is 11 for 0x1E7F.
        while (num != 0) {
            num = num & (num - 1);
            count++;
        }
        // Four bits per hex digit minus the one bits gives the zero bits, so 1E7F yields 16 - 11 =
        // 5. Both callers pass four digits, so the result is 0 to 16 and its hex form is never
        // longer than two characters.
        return str.length() * 4 - count;
    }
}
