/*
 * Start screen that lets the user swipe through three product pages, jump to MainActivity in one
 * of two modes, or pick a Bluetooth device to connect. onCreate reads the last device address and
 * name from MyApplication.preferences and gets the system adapter. onStart asks for coarse
 * location, prompts to turn Bluetooth on and binds LFBluetootService. onResume tries to reconnect
 * to the last device if it is still paired. A device picked in SearchBluetoothActivity comes back
 * through onActivityResult, and each connect attempt arms a one-shot 20 s check timer that onStop
 * cancels.
 */
package com.cn.melribex.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.cn.melribex.Bluetooth.LFBluetootService;
import com.cn.melribex.Bluetooth.SearchBluetoothActivity;
import com.cn.melribex.MyApplication;
import com.cn.melribex.R;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG = "ConnectActivity";
    private static final boolean D = true;

    // Intent request codes
    private static final int REQUEST_ENABLE_BT = 2;// 打开蓝牙对话框的返回值
    /**
     * Request code for SearchBluetoothActivity; onActivityResult acts only on this code, so the
     * result of the enable-Bluetooth prompt is not handled there.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;

    private RadioButton mRb_vehicle;
    private RadioButton mRb_sport;
    private RadioButton mRb_more;
    private Button mBtn_connect;

    private TextView mText_num;
    private ViewFlipper viewFlipper;

    /**
     * X positions of the last ACTION_DOWN and ACTION_UP on the flipper; their difference decides
     * the swipe direction in onTouch.
     */
    private float touchDownX;
    private float touchUpX;
    /**
     * 1-based number of the flipper page on screen, kept between 1 and 3 by onTouch and used to
     * pick the product label.
     */
    private int currentIndex = 1;

    private boolean isBLE = false;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; null means no bind has
     * completed, which onStart, ConnectBack and onActivityResult test before binding.
     */
    private LFBluetootService bleService = null;
    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * SharedPreferences,用于存储上次连接的设备信息
     */
    private SharedPreferences preferences;

    /**
     * 历史连接的设备地址
     */
    private String LastAddress;

    /**
     * 连接设备的名字
     */
    private String mConnectedDeviceName;

    Intent intent;
    private LinearLayout rootview;
    boolean isConnected = false;
    private boolean gattDiscovered = false;
    /**
     * One-shot timer armed by startCheckGattTimer for each connect attempt; null when none is
     * pending.
     */
    Timer checkGattTimer = null;
    BluetoothDevice mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        MyApplication.addActivity(this);

        rootview = (LinearLayout) findViewById(R.id.linearlyout);
        // initView must run before initEvent, which sets listeners on the views it looks up.
        initView();
        initEvent();

    }

    private void initEvent() {
        mRb_vehicle.setOnClickListener(this);
        mRb_sport.setOnClickListener(this);
        mRb_more.setOnClickListener(this);
        mBtn_connect.setOnClickListener(this);
        viewFlipper.setOnTouchListener(this);
        // Marks the vehicle tab as current; that tab has no case in onClick, so tapping it leaves
        // this screen as it is.
        mRb_vehicle.setSelected(true);
    }

    private void initView() {

        mRb_vehicle = (RadioButton) findViewById(R.id.main_bottom_vehicle);
        mRb_sport = (RadioButton) findViewById(R.id.main_bottom_sport);
        mRb_more = (RadioButton) findViewById(R.id.main_bottom_more);
        mBtn_connect = (Button) findViewById(R.id.connect);
        mText_num = (TextView) findViewById(R.id.connect_num);

        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

        // 获得上次的连接设备地址
        preferences = MyApplication.preferences;
        // Empty string when nothing was saved; isValidMacAddress then fails on length and
        // ConnectBack skips reconnecting.
        LastAddress = preferences.getString("LastDeviceAddress", "");

        mConnectedDeviceName = preferences.getString("LastDeviceName", "");

        // 获取系统蓝牙适配器
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.no_bt_device, Toast.LENGTH_LONG).show();
            // Calling finish() inside onCreate makes Android go straight to onDestroy without
            // onStart or onResume, which is why those methods can use mBluetoothAdapter without a
            // null check.
            finish();
            return;
        }

    }

    @Override
    public void onClick(View view) {
        intent = new Intent();
        switch (view.getId()) {
            case R.id.main_bottom_sport:
                intent.setClass(this, MainActivity.class);
                intent.putExtra("personal_mode", 1);
                // CLEAR_TOP reuses a MainActivity already in the task and closes the screens above
                // it; finish() then removes this screen too.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.main_bottom_more:
                intent.setClass(this, MainActivity.class);
                intent.putExtra("personal_mode", 2);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;

            case R.id.connect:
                Log.e("ConnectActivity", "--show  DiscoverActivity --");
                Intent serverIntent = new Intent(this, SearchBluetoothActivity.class);
                // The chosen address and name come back in onActivityResult under
                // REQUEST_CONNECT_DEVICE.
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                break;

            default:
                break;
        }
    }


    /**
     * 设置view的滑动效果
     *
     * @param view
     * @param event
     * @return
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true after ACTION_DOWN, through the fall-through at the end, keeps the later
        // ACTION_UP coming to this listener; any other action, such as MOVE, returns false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //手指按下的X坐标
            touchDownX = event.getX();

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            //手指离开的X坐标
            touchUpX = event.getX();
            // Finger moved right by more than 100 px: go back one page. A swipe of 100 px or less
            // either way changes nothing.
            if (touchUpX - touchDownX > 100) {
                //向左滑动
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right));
                // The index stops at 1 and 3, so a swipe past either end only sets the animations.
                // Pages map as 1 to "DOC+ OFF ROAD", 2 to "DOC+ SKATE" and 3 to "DOC PRO2".
                if (currentIndex > 1) {
                    --currentIndex;
                    viewFlipper.showPrevious();
                    if (currentIndex >= 3) {
                        mText_num.setText("DOC PRO2");
                    } else if (currentIndex == 2) {
                        mText_num.setText("DOC+ SKATE");
                    } else if (currentIndex <= 1) {
                        mText_num.setText("DOC+ OFF ROAD");
                    }
                }
            } else if (touchDownX - touchUpX > 100) {
                //向右滑动
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
                // Finger moved left by over 100 px. Example: down at x=400 and up at x=250 is 150
                // px, so from page 1 the index becomes 2, showNext runs and the label reads "DOC+
                // SKATE".
                if (currentIndex < 3) {
                    ++currentIndex;
                    viewFlipper.showNext();
                    if (currentIndex >= 3) {
                        mText_num.setText("DOC PRO2");
                    } else if (currentIndex == 2) {
                        mText_num.setText("DOC+ SKATE");
                    } else if (currentIndex <= 1) {
                        mText_num.setText("DOC+ OFF ROAD");
                    }
                }
            }
            return true;
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, String.valueOf(!mBluetoothAdapter.isEnabled())+" + ON START + "
                + Build.VERSION.SDK_INT);
        //动态获取定位权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e(TAG, "requestPermissions android.permission.ACCESS_COARSE_LOCATION");
            // Coarse location is requested only on Android 6.0 and above, where it is a runtime
            // permission; 18 is the request code.
            if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,}, 18);
            }
        }
        // When Bluetooth is off, the system prompt is shown, but the service bind below happens at
        // once without waiting for the user's answer.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
        // onStart runs on every return to the screen, so this null check keeps the service from
        // being bound again; ConnectBack and onActivityResult use the same test.
        if (bleService == null) {
            Intent gattServiceIntent = new Intent(this, LFBluetootService.class);
            boolean bool = bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
            Log.d(TAG, "onActivityResult bind: " + bool);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume after onStart has started the bind, so bleService can still be null
        // here while that bind is pending.
        ConnectBack();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops any pending check so its task does not run while the screen is stopped.
        stopCheckGattTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onStart bound the service unless initView found no adapter and finished.
        if (mBluetoothAdapter != null) {
            unbindService(serviceConnection);
        }
    }

    /**
     * 若上次连接的设备已配对,则重新绑定服务进行连接
     */
    private void ConnectBack() {

        Boolean isNeedCon = false;
        // 获取系统蓝牙适配器的已配对设备列表
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        //判断上次连接的设备是否在已配对列表中
        if(isValidMacAddress(LastAddress) && pairedDevices.size() > 0){
            for(BluetoothDevice device : pairedDevices){
                String address = device.getAddress();
                if(address.equals(LastAddress)){
                    isNeedCon = true;
                    break;
                }
            }
        }
        // Reconnects only when the saved device is paired and the link is not both connected and
        // discovered. The bind happens only above API 17 with no service bound, and each such bind
        // arms the 20 s check.
        if(isNeedCon && (!isConnected || !gattDiscovered)){
            if(Build.VERSION.SDK_INT > 17 && bleService == null){
                mDevice = mBluetoothAdapter.getRemoteDevice(LastAddress);
                Intent gattServiceIntent = new Intent(this, LFBluetootService.class);
                boolean bool = bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
                startCheckGattTimer();

                Log.d(TAG, "bind2: " + bool);
            }
        }
    }

    /**
     * Cancels any earlier timer before making a new one, so only the newest check stays pending;
     * the task runs once, 20000 ms after this call.
     */
    private void startCheckGattTimer(){
        if(checkGattTimer != null){
            checkGattTimer.cancel();
            checkGattTimer.purge();
        }
        checkGattTimer = new Timer();
        checkGattTimer.schedule(new CheckGattTask(), 20000);
    }

    /**
     * Also nulls the field, so the next startCheckGattTimer builds a fresh Timer, since a
     * cancelled Timer cannot schedule again.
     */
    private void stopCheckGattTimer(){
        if(checkGattTimer != null){
            checkGattTimer.cancel();
            checkGattTimer.purge();
            checkGattTimer = null;
        }

    }

    /**
     * Timer runs this on its own background thread, so the work is posted to the UI thread with
     * runOnUiThread before gattDiscovered is read.
     */
    class CheckGattTask extends TimerTask{

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "timer task");
                    if(!gattDiscovered){
                    }
                }
            });
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // Only a successful pick is handled; a cancel leaves the current device and state
                // unchanged.
                if (resultCode == RESULT_OK) {

                    String address = data.getExtras().getString(
                            SearchBluetoothActivity.EXTRA_DEVICE_ADDRESS);

                    mConnectedDeviceName = data.getExtras().getString(
                            SearchBluetoothActivity.EXTRA_DEVICE_NAME);

                    // The new address replaces the saved one in memory only; it is not written to
                    // preferences here.
                    LastAddress = address;
                    mDevice = mBluetoothAdapter.getRemoteDevice(address);
                    // Clearing the flag and arming the timer open a new 20 s window for this
                    // attempt.
                    gattDiscovered = false;
                    startCheckGattTimer();

                    // With no service yet, only the bind is started here; with one, connect is
                    // called at once with the new address.
                    if(bleService == null){
                        Intent gattServiceIntent = new Intent(this, LFBluetootService.class);
                        boolean bool = bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
                        Log.d(TAG, "onActivityResult bind: " + bool);
                    }else{
                        Log.d(TAG, "onActivityResult LFconnecting");
                        bleService.connect(LastAddress);
                    }
                }
                break;
        }
    }

    /**
     * Checks length only: a colon-separated address such as "AA:BB:CC:DD:EE:FF" is 17 characters,
     * and any other 17-character string passes as well.
     */
    private boolean isValidMacAddress(String addr){
        int len = addr.length();
        Log.i(TAG, "isValidMacAddress = " + addr);
        return len == 17;
    }

    /**
     * Shared by every bindService call in this screen and by unbindService in onDestroy.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to LFBluetootService.LocalBinder, so the service must run in the
            // same process.
            bleService = ((LFBluetootService.LocalBinder) iBinder).getService();
            // If the service cannot set itself up, the screen closes.
            if (!bleService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Called when the service goes away unexpectedly; clearing the field lets the next
            // onStart, ConnectBack or onActivityResult bind again.
            bleService = null;
        }
    };


}
