/*
 * Screen that switches a connected device between forward and back. A receiver registered in
 * initView logs bond-state and GATT broadcasts. For a data frame with command 0xE1 it takes the
 * direction and a speed digit and updates the text, picture and button. Tapping the button
 * switches to the other direction and sends, through the LFBluetootService instance, a hex frame
 * built from that speed digit and a zero-bit count from getZeroOfTime. The receiver is
 * unregistered in onDestroy.
 */
package com.cn.melribex.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.melribex.Bluetooth.BytesUtils;
import com.cn.melribex.Bluetooth.LFBluetootService;
import com.cn.melribex.R;

public class DirectionActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "DirectionActivity";

    private ImageButton mButton_direction;
    private ImageView mImage_back;
    private ImageView mImage_direction;
    private TextView mText_title;
    private TextView mText_text;
    private LFBluetootService lfBluetootService;
    /**
     * Last direction digit from an 0xE1 frame: "1" means forward and "2" means back.
     */
    private String direction = "";
    /**
     * Low hex digit of the data-low byte of the last 0xE1 frame; empty until one arrives, and
     * copied into each outgoing frame.
     */
    private String speed = "";
    private String result = "";

    /**
     * Set only by the receiver when a frame arrives and never by a tap; both start false, so the
     * button does nothing until the device reports a direction.
     */
    private boolean isForward;
    private boolean isBack;
    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Bond-state changes are only logged.
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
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
                }
            } else if ("dyu_cupy.ACTION_GATT_CONNECTED".equals(action)) {
                Log.d(TAG, "dyu_cupy.ACTION_GATT_CONNECTED");
            } else if ("dyu_cupy.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.d(TAG, "dyu_cupy.ACTION_GATT_DISCONNECTED");
            } else if ("dyu_cupy.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.d(TAG, "dyu_cupy.ACTION_GATT_SERVICES_DISCOVERED");
            } else if ("dyu_cupy.ACTION_DATA_AVAILABLE".equals(action)) {
                Log.d(TAG, "dyu_cupy.ACTION_DATA_AVAILABLE");
                byte[] value = intent.getByteArrayExtra("dyu_cupy.EXTRA_DATA");
                String valueStr = BytesUtils.BytesToString(value);
                Log.i(TAG + ":", valueStr);

                // 数据帧: AA 命令 数据高位 数据低位 校验 BB
                if (value.length == 6 && (value[0] & 0xff) == 0xaa && (value[5] & 0xff) == 0xbb) {
                    int cmdType = value[1] & 0xff;
                    int dataH = value[2] & 0xff;
                    int dataL = value[3] & 0xff;

                    byte[] tmp = {value[2], value[3]};
                    int data = (tmp[0] & 0xff) << 8 | (tmp[1] & 0xff);
                    // Each byte becomes two hex digits so single digits can be cut out; 0x01
                    // becomes "01", not "1".
                    String dataHStr = Integer.toHexString(dataH);
                    if (dataHStr.length() < 2) dataHStr = "0" + dataHStr;
                    String dataLStr = Integer.toHexString(dataL);
                    if (dataLStr.length() < 2) dataLStr = "0" + dataLStr;

                    switch (cmdType) {
                        case 0xe1: //方向切换
                        	// Takes the second hex digit, the low nibble of the data-high byte:
                        	// 0x01 gives "1" (forward), 0x02 gives "2" (back), and any other value
                        	// leaves the views and flags as they were.
                        	direction = dataHStr.substring(1,2);
                            Log.i(TAG, "direction--------" + direction);
                            if(direction.equals("1")) {
                            	isForward = true;
                                isBack = false;
                            	mText_text.setText(R.string.forward);
                            	mImage_direction.setImageResource(R.mipmap.direction_forward);
                            	mButton_direction.setBackgroundResource(R.drawable.selector_direction_forward);
                            	
                            }else if(direction.equals("2")){
                                isBack = true;
                                isForward = false;
                            	mText_text.setText(R.string.back);
                            	mImage_direction.setImageResource(R.mipmap.direction_back);
                            	mButton_direction.setBackgroundResource(R.drawable.selector_direction_back);

                            }
                            // Low nibble of the data-low byte, e.g. 0x13 gives "3"; stored even
                            // when the direction digit is neither 1 nor 2.
                            speed = dataLStr.substring(1,2);
                            break;
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direction);
        initView();
        initEvent();
    }

    private void initEvent() {
        mImage_back.setOnClickListener(this);
        mButton_direction.setOnClickListener(this);
    }

    private void initView() {
        mImage_back = (ImageView) findViewById(R.id.normal_top_bar_back);
        mButton_direction = (ImageButton) findViewById(R.id.direction_image_button);
        mImage_direction = (ImageView) findViewById(R.id.direction_image);
        mText_title = (TextView) findViewById(R.id.normal_top_bar_title);
        mText_text = (TextView) findViewById(R.id.direction_text);
        mText_title.setText(R.string.change_direction);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction("dyu_cupy.ACTION_GATT_CONNECTED");
        filter.addAction("dyu_cupy.ACTION_GATT_DISCONNECTED");
        filter.addAction("dyu_cupy.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("dyu_cupy.ACTION_DATA_AVAILABLE");

        // Registered here and unregistered in onDestroy, so frames are handled only while the
        // screen exists.
        registerReceiver(mReceiver, filter);
        lfBluetootService = LFBluetootService.getInstent();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.normal_top_bar_back:
                finish();
                break;
            case R.id.direction_image_button:
            	// After a frame the flags are always opposite and neither send changes them, so
            	// only one of these two calls runs per tap; the next frame from the device updates
            	// them.
            	if(isBack)setForward();
            	if (isForward) setBack();
                break;
        }
    }

    private void setBack() {
        mText_text.setText(R.string.back);
        mImage_direction.setImageResource(R.mipmap.direction_back);
        mButton_direction.setBackgroundResource(R.drawable.selector_direction_back);

        // The count covers the command digits and the speed. Example: speed "3" gives "0E23",
        // which has 6 one-bits out of 16, so count is 10 and the frame is "AA0E230aBB".
        int count =  getZeroOfTime("0E2"+speed);
        String countStr = Integer.toHexString(count);
        // Pads to two hex digits; a four-digit input gives at most 16, which is "10", so two
        // digits always suffice.
        if(countStr.length() < 2) countStr = "0" + countStr;
        result = "AA0E2" + speed + countStr + "BB";
        lfBluetootService.sendHexString(result);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void setForward() {
        mText_text.setText(R.string.forward);
        mImage_direction.setImageResource(R.mipmap.direction_forward);
        mButton_direction.setBackgroundResource(R.drawable.selector_direction_forward);

        // Same layout as setBack but with "0E1"; the text, picture and button change before the
        // send.
        int count =  getZeroOfTime("0E1"+speed);
        String countStr = Integer.toHexString(count);
        if(countStr.length() < 2) countStr = "0" + countStr;
        result = "AA0E1" + speed + countStr + "BB";
        lfBluetootService.sendHexString(result);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    // 十六进制串中为0的位数
    public static int getZeroOfTime(String s) {
        // Counts zero bits over 4 bits per hex digit: parse the string, count one-bits by clearing
        // the lowest set bit in each loop pass, and subtract that from length times 4. "0E1" is
        // 0x0E1 with 4 one-bits out of 12, so it returns 8. Leading zero digits count too, and s
        // must be valid hex that fits in an int.
        int secBit = Integer.parseInt(s, 16);
        int out = 0;
        while (secBit != 0) {
            out++;
            secBit &= secBit - 1;
        }
        return s.length() * 4 - out;
    }
}
