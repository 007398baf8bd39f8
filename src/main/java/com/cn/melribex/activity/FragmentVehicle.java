/*
 * Drives a vehicle dashboard screen with a rotating speed needle, a battery icon and trip and
 * odometer readouts, plus buttons that send fixed hex command frames through the shared
 * LFBluetootService instance or open other screens. The vehicle kind is held in four public static
 * flags. initView restores them from the "lastVehicle" preference, and mReceiver replaces them
 * when the device answers the "GETDEVID" request sent in onResume with one of four ID strings.
 * mReceiver also parses 10-byte and 6-byte binary frames that start with 0xAA and end with 0xBB.
 * Speeds and distances are multiplied by num, the km-to-mile factor chosen from "unit_state", and
 * each speed is scaled to a 315-degree needle whose full scale depends on vehicle and unit.
 * initView must run before initEvent, and the receiver registered in initView is unregistered in
 * onDestroy.
 */
package com.cn.melribex.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.melribex.Bluetooth.LFBluetootService;
import com.cn.melribex.Bluetooth.SearchBluetoothActivity;
import com.cn.melribex.MyApplication;
import com.cn.melribex.R;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

public class FragmentVehicle extends Fragment implements View.OnClickListener{
    private static final String TAG = "FragmentVehicle";
    /**
     * Gates the debug log line written for each broadcast action in mReceiver.
     */
    private static final boolean D = true;
    /**
     * Layout inflated in onCreateView; initView finds every widget through it, so it must be set
     * before initView runs.
     */
    private View rootview;

    private ImageView mImage_bluetooth;
    private ImageView mImage_setting;
    private ImageView mImage_speed;
    private ImageView mImage_battery;

    private TextView mText_speed_value;
    private TextView mText_speed_unit;
    private TextView mText_trip_value;
    private TextView mText_trip_unit;
    private TextView mText_lights;
    private TextView mText_odo_value;
    private TextView mText_odo_unit;
    private TextView mText_speed_num;
    private TextView vehicle_standby_tv;

    private ImageButton mButton_standby;
    private ImageButton mButton_lights;
    private ImageButton mButton_mode;

    private LinearLayout li_lights;
    private LinearLayout mode_select;

    /**
     * Five battery icons in ascending charge order; the 6-byte 0xf1 handler picks index 0 to 4 by
     * charge band.
     */
    private int[] batteryIconArray;
    private ConnectivityManager cm;
    private ValueAnimator indicatorAnimator;
    private SharedPreferences preferences;
    /**
     * Compared against exactly "Mile" and "KM"; any other stored value leaves num, the unit labels
     * and the needle scaling unchanged.
     */
    private String unit_state;
    /**
     * Persisted vehicle key, one of "fighter", "offroad", "skate" or "m1"; initView reads it with
     * "skate" as the default.
     */
    private String lastVehicle="";
    /**
     * Each restore branch in initView and each ID branch in mReceiver sets one of these four to
     * true and the rest to false. Being static, they outlive this fragment instance, and if the
     * stored key matches no branch they keep their earlier values, which start with isM1 true.
     */
    public static boolean isFighter = false;
    public static boolean isOffRoad = false;
    public static boolean isSkate = false;
    public static boolean isM1 = true;
    /**
     * isLight, isStart and isFighterLight mirror state the device reports in 0xf7 and 0xe1 frames;
     * onClick reads them to choose between two command frames but never changes them itself.
     */
    private boolean isLight;
    private boolean isStart;
    private boolean isFighterLight;
    /**
     * Unit factor, 1 for km and 0.6213712 for miles; every displayed speed and distance is
     * multiplied by it.
     */
    private double num = 1;
    /**
     * Taken from the service singleton in initView; stays null when no adapter exists, so
     * lifecycle methods return early on a null adapter before using it.
     */
    private LFBluetootService bleService = null;
    /**
     * Hex digits of the fighter odometer, assembled in the 0xf3 handler.
     */
    private String leiji;
    List<Integer> speedPicMi;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the framework adds the returned view to the container
        // itself.
        rootview = inflater.inflate(R.layout.fragment_vehicle,container,false);
        return rootview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must come first, because initEvent sets listeners on the views it finds and
        // setDefautView relies on the preferences and isM1 it sets up.
        initView();
        initEvent();
    }

    /**
     * Routes clicks on the five dashboard controls to onClick, then draws the disconnected default
     * state.
     */
    private void initEvent() {
        mImage_bluetooth.setOnClickListener(this);
        mImage_setting.setOnClickListener(this);
        mButton_lights.setOnClickListener(this);
        mButton_standby.setOnClickListener(this);
        mButton_mode.setOnClickListener(this);
        setDefautView();
    }

    private void initView(){
        mode_select = (LinearLayout) rootview.findViewById(R.id.mode_select);
        mImage_bluetooth = (ImageView) rootview.findViewById(R.id.vehicle_bluetooth);
        mImage_setting = (ImageView) rootview.findViewById(R.id.vehicle_setting);
        mImage_speed = (ImageView) rootview.findViewById(R.id.vehicle_speed_pin);
        mImage_battery = (ImageView) rootview.findViewById(R.id.vehicle_battery);
        mText_speed_value = (TextView) rootview.findViewById(R.id.vehicle_speed_value);
        mText_speed_unit = (TextView) rootview.findViewById(R.id.vehicle_speed_unit);
        mText_trip_unit = (TextView) rootview.findViewById(R.id.vehicle_trip_unit);
        mText_trip_value = (TextView) rootview.findViewById(R.id.vehicle_trip_value);
        mText_odo_unit = (TextView) rootview.findViewById(R.id.vehicle_odo_unit);
        mText_odo_value = (TextView) rootview.findViewById(R.id.vehicle_odo_value);
        mButton_lights = (ImageButton) rootview.findViewById(R.id.vehicle_lights);
        vehicle_standby_tv = (TextView) rootview.findViewById(R.id.vehicle_standby_tv);
        li_lights = (LinearLayout) rootview.findViewById(R.id.li_lights);
        mButton_standby = (ImageButton) rootview.findViewById(R.id.vehicle_standby);
        mButton_mode = (ImageButton) rootview.findViewById(R.id.vehicle_mode);
        mText_speed_num = (TextView) rootview.findViewById(R.id.vehicle_speed_num);
        mText_lights = (TextView) rootview.findViewById(R.id.vehicle_lights_tv);
        // Order must match the 20/40/60/80/100 bands used by the 0xf1 battery handler.
        batteryIconArray = new int[]{R.mipmap.vehicle_battery_20, R.mipmap.vehicle_battery_25,
                R.mipmap.vehicle_battery_50, R.mipmap.vehicle_battery_75, R.mipmap.vehicle_battery_100};
        preferences = MyApplication.preferences;
        // This "KM" default does not last, because setDefautView rereads the key with a "Mile"
        // default right after.
        unit_state = preferences.getString("unit_state","KM");
        cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Last connected device address and name from preferences; empty strings when nothing was
        // saved.
        LastAddress = preferences.getString("LastDeviceAddress","");
        mConnectedDeviceName = preferences.getString("LastDeviceName","");
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 若蓝牙读取不到提示不支持蓝牙设备
        if (mBluetoothAdapter == null) {
            Toast.makeText(getActivity(), R.string.no_bt_device,
                    Toast.LENGTH_LONG).show();
            // Finishing leaves the receiver unregistered and bleService null; onStart, onResume
            // and onDestroy all check the adapter for that reason.
            getActivity().finish();
        }else {
            // Bond changes plus the connection, discovery and data actions broadcast by the
            // Bluetooth service.
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction("dyu_cupy.ACTION_GATT_CONNECTED");
            filter.addAction("dyu_cupy.ACTION_GATT_DISCONNECTED");
            filter.addAction("dyu_cupy.ACTION_GATT_SERVICES_DISCOVERED");
            filter.addAction("dyu_cupy.ACTION_DATA_AVAILABLE");
            // Registered on the activity, not the fragment, so onDestroy unregisters it through
            // the activity as well.
            getActivity().registerReceiver(mReceiver, filter);
            // Shared service instance through which every command frame and the ID request are
            // sent.
            bleService = LFBluetootService.getInstent();
            // Restores the last vehicle seen, so the layout matches it before the device answers
            // again.
            lastVehicle = preferences.getString("lastVehicle","skate");
            if (lastVehicle.equals("fighter")){
                isOffRoad = false;
                isFighter = true;
                isSkate = false;
                isM1 = false;
            }else if (lastVehicle.equals("offroad")){
                isOffRoad = true;
                isFighter = false;
                isSkate = false;
                isM1 = false;
            }else if (lastVehicle.equals("skate")){
                isOffRoad = false;
                isFighter = false;
                isSkate = true;
                isM1 = false;
            }else if (lastVehicle.equals("m1")){
                isOffRoad = false;
                isFighter = false;
                isSkate = false;
                isM1 = true;
                // Only the m1 key reshapes buttons here, hiding the lights row and turning standby
                // into a location button; the other kinds get their lights styling in onResume or
                // from the ID reply.
                li_lights.setVisibility(View.GONE);
                mButton_standby.setImageResource(R.mipmap.mi_location);
                vehicle_standby_tv.setText(R.string.m1_location);
            }
        }
    }

    /**
     * Dispatches on the tapped view's id. Tapping only sends a frame or opens a screen; the state
     * flags that pick the frame change only when the device reports back.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.vehicle_lights:
                Log.i(TAG,"isFighter="+isFighter+"--------"+isFighterLight);
                Log.i(TAG,"isOffRoad="+isOffRoad);
                // Fighter picks its frame by isFighterLight and off-road by isLight, each choosing
                // one of two fixed frames; skate has no light command and opens the remote screen
                // instead.
                if (isFighter){
                    if (isFighterLight) {
                        bleService.sendHexString("AA3F000ABB");
                    }else {
                        bleService.sendHexString("AA3F0409BB");
                    }
                }
                if (isOffRoad){
                    if (isLight) {
                        bleService.sendHexString("AA3F000ABB");
                    }else {
                        bleService.sendHexString("AA3F0109BB");
                    }
                }
                if (isSkate){
                    startActivity(new Intent(getActivity(),RemoteActivity.class));
                }
                break;
            case R.id.vehicle_standby:
                // For M1 this is the location button set up in initView and the m1 ID branch.
                if (isM1){
                    startActivity(new Intent(getActivity(),LocationActivity.class));
                }else {
                    // isStart comes from 0xe1 or 0xf7 frames and selects one of two fixed frames.
                    if (isStart) {
                        bleService.sendHexString("AA0F000CBB");
                    } else {
                        bleService.sendHexString("AA0F010BBB");
                    }
                }
                break;
            case R.id.vehicle_mode:
                // M1 gets no mode screen, matching mode_select being hidden for it.
                if (!isM1) {
                    startActivity(new Intent(getActivity(), ModeSelectActivity.class));
                }
                break;
            case R.id.vehicle_bluetooth:
                Log.e(TAG,"--show  DiscoverActivity --");
                Intent serverIntent = new Intent(getActivity(),SearchBluetoothActivity.class);
                // Opens the device picker with request code REQUEST_CONNECT_DEVICE (1).
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                break;
            case R.id.vehicle_setting:
                startActivity(new Intent(getActivity(),SettingActivity.class));
                break;
        }
    }
    /**
     * Request codes for the device picker and the enable-Bluetooth prompt.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private BluetoothAdapter mBluetoothAdapter = null;
    private String mConnectedDeviceName;
    BluetoothDevice mDevice;
    private String LastAddress;
    /**
     * Speed in the current unit last computed by a frame handler; the speed text is drawn from it
     * after the vehicle branches.
     */
    private float num_ten = 0;
    /**
     * High hex digit of valueH from the latest 0xf2 frame, prefixed to the fighter odometer in
     * 0xf3; it stays "0" until such a frame arrives.
     */
    private String zuigaowei = "0";
    @Override
    public void onStart() {
        super.onStart();
        // Without an adapter initView has finished the activity.
        if (mBluetoothAdapter == null) {
            return;
        }
        Log.e(TAG, !mBluetoothAdapter.isEnabled()+" + ON START + " + Build.VERSION.SDK_INT);
        // From API 23 onward, Bluetooth LE scan results need a runtime location permission; the
        // request uses code 18.
        if (Build.VERSION.SDK_INT >= 23) {
            Log.e(TAG, "requestPermissions android.permission.ACCESS_COARSE_LOCATION");
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 18);
            }
        }
        // Asks the user to turn Bluetooth on; the answer returns with REQUEST_ENABLE_BT.
        if(!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without an adapter bleService is null. Otherwise a device ID request is sent on every
        // resume, and its reply is handled asynchronously in mReceiver's ID branch.
        if (mBluetoothAdapter == null) {
            return;
        }
        //发送获取设备ID的蓝牙指令
        bleService.sendString("GETDEVID");

        // Rereads the unit on each resume, so a changed preference takes effect when this screen
        // returns.
        unit_state = preferences.getString("unit_state", "Mile");
        //英里  千米比例
        if (unit_state.equals("Mile")) {
            // Example: 30 km/h × 0.6213712 ≈ 18.6 mph.
            num = 0.6213712;
            mText_speed_unit.setText(R.string.vehicle_mph);
            mText_trip_unit.setText(R.string.vehicle_trip_mi);
            mText_odo_unit.setText(R.string.vehicle_odo_mi);
            // Full-scale dial labels per vehicle; they match the divisors that turn speed into
            // needle angle in the 0xa1 and 0xf1 handlers.
            if (isM1){
                mText_speed_num.setText("18");
            }else if(isFighter){
                mText_speed_num.setText("18");
            }else if(isOffRoad){
                mText_speed_num.setText("15");
            }else if(isSkate){
                mText_speed_num.setText("30");
            }
        } else if (unit_state.equals("KM")) {
            num = 1.0f;
            mText_speed_unit.setText(R.string.vehicle_km_h);
            mText_trip_unit.setText(R.string.vehicle_trip_km);
            mText_odo_unit.setText(R.string.vehicle_odo_km);
            if (isM1){
                mText_speed_num.setText("30");
            }else if(isFighter){
                mText_speed_num.setText("30");
            }else if(isOffRoad){
                mText_speed_num.setText("24");
            }else if(isSkate){
                mText_speed_num.setText("50");
            }
        }
        // Only skate and off-road restyle the lights button here; fighter and M1 keep their
        // current styling.
        if (isSkate){
            mButton_lights.setBackgroundResource(R.drawable.selector_remote);
            mText_lights.setText(getString(R.string.remote));
        }
        if (isOffRoad){
            mButton_lights.setBackgroundResource(R.drawable.selector_lights);
            mText_lights.setText(getString(R.string.vehicle_lights));
        }
    }


    private boolean islock = false;
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the registerReceiver call in initView, which needs an adapter.
        if (mBluetoothAdapter != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    /**
     * 设置默认更新View
     **/
    private void setDefautView() {
        // Called from initEvent and on every disconnect; it rereads the unit, zeroes the readouts
        // and pressed states, and swings the needle back to 0°.
        unit_state = preferences.getString("unit_state", "Mile");
        //英里  千米比例
        if (unit_state.equals("Mile")) {
            num = 0.6213712;
            mText_speed_unit.setText(R.string.vehicle_mph);
            mText_trip_unit.setText(R.string.vehicle_trip_mi);
            mText_odo_unit.setText(R.string.vehicle_odo_mi);
        } else if (unit_state.equals("KM")) {
            num = 1.0f;
            mText_speed_unit.setText(R.string.vehicle_km_h);
            mText_trip_unit.setText(R.string.vehicle_trip_km);
            mText_odo_unit.setText(R.string.vehicle_odo_km);
        }


        // Clears the pressed look so no stale lights, standby or mode state remains visible.
        mButton_standby.setSelected(false);
        mButton_lights.setSelected(false);
        mButton_mode.setSelected(false);
        mText_speed_value.setText("0.0");
        mText_trip_value.setText("0");
        mText_odo_value.setText("0");
        // M1 uses its own battery artwork and has no mode selector.
        if (isM1){
            mImage_battery.setImageResource(R.mipmap.m1_battery);
            mode_select.setVisibility(View.GONE);
        }else{
            mImage_battery.setImageResource(R.mipmap.vehicle_battery_0);
            mode_select.setVisibility(View.VISIBLE);
        }

        // Zero degrees is the dial's rest position.
        setSpeedValue(0);
    }
    /**
     * 设置更新速度针的值
     *
     * @param value 速度
     */
    public void setSpeedValue(float value) {
        // value is an absolute rotation in degrees, not a speed; callers scale speed so full scale
        // is 315°. Given one value, the animator runs from the view's current rotation to it.
        indicatorAnimator = ObjectAnimator.ofFloat(mImage_speed, "rotation", value);
        indicatorAnimator.start();
    }



    /**
     * Fighter odometer in tenths, parsed from the five hex digits built in the 0xf3 handler.
     */
    private int ljlc;
    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered without a handler, the receiver runs on the main thread, so it can update
            // views directly.
            final String action = intent.getAction();

            // Bond changes are only logged.
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {//蓝牙绑定状态
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (state) {
                    case BluetoothDevice.BOND_BONDED:
                        Log.e(TAG, "BluetoothDevice bonded");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Log.e(TAG, "BluetoothDevice bonding");
                        break;
                    case BluetoothDevice.BOND_NONE:
                        Log.e(TAG, "BluetoothDevice not bonded");
                        break;
                    default:
                        break;
                }
            } else if ("dyu_cupy.ACTION_GATT_CONNECTED".equals(action)) {//连接成功
                if (D)
                    Log.d(TAG, "dyu_cupy.ACTION_GATT_CONNECTED");
            } else if ("dyu_cupy.ACTION_BLE_CODE_OK".equals(action)) {
                if (D)
                    Log.d(TAG, "dyu_cupy.ACTION_GATT_CONNECTED");
            } else if ("dyu_cupy.ACTION_GATT_DISCONNECTED".equals(action)) {
                // A dropped link resets the readouts but keeps the vehicle flags, so the layout
                // stays on the last vehicle.
                if (D) {
                    Log.d(TAG, "dyu_cupy.ACTION_GATT_DISCONNECTED");
                }
                //界面恢复默认样式
                setDefautView();
            } else if ("dyu_cupy.ACTION_GATT_SERVICES_DISCOVERED"
                    .equals(action)) {
                if (D) {
                    Log.d(TAG, "dyu_cupy.ACTION_GATT_SERVICES_DISCOVERED");
                }
            } else if ("dyu_cupy.ACTION_DATA_AVAILABLE".equals(action)) {//接收到数据
                if (D)
                    Log.d(TAG, "dyu_cupy.ACTION_DATA_AVAILABLE");

                // Payload from the service; ID strings and binary frames both arrive through this
                // extra.
                final byte[] data = intent
                        .getByteArrayExtra("dyu_cupy.EXTRA_DATA");
                String readMessage = "";
                try {
                    // Decoded as GBK only to compare against the ID strings; binary frames decode
                    // to text that matches none of them, and if the charset is unavailable
                    // readMessage stays empty.
                    readMessage = new String(data, "gbk");
                    Log.i(TAG, "readMessage=" + readMessage);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                //接收设备ID
                if (readMessage.equals("imoogoo-doc02")) {
                    // Each ID branch sets one flag, saves the key that initView restores, and
                    // restyles the buttons and the full-scale label using unit_state as last read.
                    isFighter = true;
                    isOffRoad = false;
                    isSkate = false;
                    isM1 = false;
                    // commit writes synchronously, so the key is stored before this branch
                    // finishes.
                    preferences.edit().putString("lastVehicle", "fighter").commit();
                    mButton_lights.setBackgroundResource(R.drawable.selector_lights);
                    mText_lights.setText(getString(R.string.vehicle_lights));
                    if (unit_state.equals("Mile")){
                        mText_speed_num.setText("18");
                    }else if (unit_state.equals("KM")){
                        mText_speed_num.setText("30");
                    }
                    li_lights.setVisibility(View.VISIBLE);
                    mode_select.setVisibility(View.VISIBLE);
                    mButton_standby.setImageResource(R.drawable.selector_standby);
                    vehicle_standby_tv.setText(R.string.vehicle_standby);
                }else if (readMessage.equals("imoogoo-doc01")){
                    isFighter = false;
                    isOffRoad = true;
                    isSkate = false;
                    isM1 = false;
                    preferences.edit().putString("lastVehicle","offroad").commit();
                    mButton_lights.setBackgroundResource(R.drawable.selector_lights);
                    mText_lights.setText(getString(R.string.vehicle_lights));
                    if (unit_state.equals("Mile")){
                        mText_speed_num.setText("15");
                    }else if (unit_state.equals("KM")){
                        mText_speed_num.setText("24");
                    }
                    li_lights.setVisibility(View.VISIBLE);
                    mode_select.setVisibility(View.VISIBLE);
                    mButton_standby.setImageResource(R.drawable.selector_standby);
                    vehicle_standby_tv.setText(R.string.vehicle_standby);
                }else if (readMessage.equals("imoogoo-doc03")){
                    isFighter = false;
                    isOffRoad = false;
                    isSkate = true;
                    isM1 = false;
                    preferences.edit().putString("lastVehicle","skate").commit();
                    mButton_lights.setBackgroundResource(R.drawable.selector_remote);
                    mText_lights.setText(getString(R.string.remote));
                    if (unit_state.equals("Mile")){
                        mText_speed_num.setText("30");
                    }else if (unit_state.equals("KM")){
                        mText_speed_num.setText("50");
                    }
                    li_lights.setVisibility(View.VISIBLE);
                    mode_select.setVisibility(View.VISIBLE);
                    mButton_standby.setImageResource(R.drawable.selector_standby);
                    vehicle_standby_tv.setText(R.string.vehicle_standby);
                }else if (readMessage.equals("imoogoo-doc04")){
                    isFighter = false;
                    isOffRoad = false;
                    isSkate = false;
                    isM1 = true;
                    preferences.edit().putString("lastVehicle","m1").commit();
                    if (unit_state.equals("Mile")){
                        mText_speed_num.setText("18");
                    }else if (unit_state.equals("KM")){
                        mText_speed_num.setText("30");
                    }
                    // M1 hides the lights row and the mode selector, and reuses the standby button
                    // for location.
                    li_lights.setVisibility(View.GONE);
                    mode_select.setVisibility(View.GONE);
                    mButton_standby.setImageResource(R.mipmap.mi_location);
                    vehicle_standby_tv.setText(R.string.m1_location);
                }
                /**M1数据接收**/
                if (data.length==10
                        && ((data[0] & 0xff) == 0xAA)
                        && ((data[9] & 0xff) == 0xBB)) {//解析M1数据信息
                    //ID
                    int command = data[1] & 0xff;
                    //电池
                    int day = data[3] & 0xff;
                    //速度
                    int sudu100 = data[4] & 0xff;
                    //速度
                    int sudu10 = data[5] & 0xff;
                    //行程
                    int hang100 = data[6] & 0xff;
                    // 10-byte layout: [1] command, [3] battery, [3]-[4] trip, [4]-[5] speed,
                    // [5]-[7] odometer; the same bytes are read differently depending on the
                    // command.
                    int hang10 = data[7] & 0xff;
                    // hangcheng is bytes 3 and 4 big-endian, in tenths; for example 0x01,0x2C
                    // gives 300, shown as 30.0 km or 18.6 mi.
                    byte[] sudu = {data[3],data[4]};
                    // d_sudu100 is bytes 4 and 5 big-endian, in tenths; for example 0x00,0xC8
                    // gives 200, i.e. 20.0.
                    byte[] sudud = {data[4],data[5]};
                    //行程
                    int hangcheng = ((sudu[0]&0xFF) << 8) | (sudu[1]&0xFF);
                    float d_sudu100 = ((sudud[0]&0xFF) << 8) | (sudud[1]&0xFF);

                    //总行程里
                    String h100 = Integer.toHexString(sudu10);
                    // Padding each byte to two hex digits makes the joined string a 24-bit
                    // big-endian number: 0x00,0x27,0x10 gives "002710" = 10000, shown as 1000.0
                    // km.
                    if (h100.length() < 2){ h100 = "0"+h100; }
                    String h10 = Integer.toHexString(hang100);
                    if (h10.length() < 2){ h10 = "0"+h10; }
                    String h1 = Integer.toHexString(hang10);
                    if (h1.length() < 2){ h1 = "0"+h1; }
                    String jt = h100+h10+h1;
                    float lichengzongshu = Integer.parseInt(jt,16);
                    switch (command){
                        case 0xa2://行程
                            //行程
                            mText_trip_value.setText(String.format(Locale.CHINA,"%.1f",(hangcheng*num/10)));
                            //总行程
                            mText_odo_value.setText(String.format(Locale.CHINA,"%.1f",(lichengzongshu*num/10)));
                            break;
                        case 0xa1://电池、速度
                            // day is masked to 0–255, so clamping limits it to 100 before one of
                            // five M1 battery icons is chosen, with band limits at 9, 24, 49, 74
                            // and 100.
                            if (day < 0) {
                                day = 0;
                            } else if (day > 100) {
                                day = 100;
                            }
                            //电量
                            if (day <= 9) {
                                mImage_battery.setImageResource(R.mipmap.m1_battery);
                            } else if (day <= 24) {
                                mImage_battery.setImageResource(R.mipmap.m1_battery1);
                            } else if (day <= 49) {
                                mImage_battery.setImageResource(R.mipmap.m1_battery2);
                            } else if (day <= 74) {
                                mImage_battery.setImageResource(R.mipmap.m1_battery3);
                            } else if (day <= 100) {
                                mImage_battery.setImageResource(R.mipmap.m1_battery4);
                            }
                            //速度
                            float sudu_sd;
                            // Speed is capped at 30 in the device's unit before conversion.
                            if ((d_sudu100/10) >= 30){
                                sudu_sd = 30;
                            }else {
                                sudu_sd = d_sudu100/10;
                            }
                            // Only M1 updates num_ten and the needle here. For example, 20.0 km/h
                            // gives 20×315/30 = 210°, while in miles 12.43 mph gives 12.43×315/18
                            // ≈ 217.5°.
                            if (isM1) {
                                num_ten = (float) (sudu_sd * num);//单位换算
                                if (unit_state.equals("KM")){
                                    //KM 最大设定值为30
                                    //速度表表盘是315度一共30个格子 每个格子表示1KM/H
                                    setSpeedValue(num_ten * 315 / 30);//速度表角度旋转
                                }else if (unit_state.equals("Mile")){
                                    //Mile最大设定值为18
                                    //速度表表盘是315度一共18个格子 每个格子表示1Mile/H
                                    setSpeedValue(num_ten * 315 / 18);
                                }
                            }
                            //显示速度
                            mText_speed_value.setText(String.format(Locale.CHINA,"%.1f",num_ten));
                            Log.d("value7_str", "value7_str=" + h1);
                            break;
                        }
                    }
                // 6-byte layout: [1] command, [2] valueH, [3] valueL. Lengths differ from the
                // 10-byte frame, so at most one parser acts on a payload.
                if ((data.length==6) && ((data[0] & 0xff) == 0xAA) && ((data[5] & 0xff) == 0xBB)) {
                    //ID
                    int command = data[1] & 0xff;
                    int valueH = data[2] & 0xff;
                    int valueL = data[3] & 0xff;
                    Log.d(TAG, "command=" + command
                            + "valueH=" + valueH
                            + "valueL=" + valueL);
                    // dian and licheng hold the same 16-bit big-endian value, one built by
                    // shifting and the other by parsing the two padded hex digits.
                    byte[] bval = {data[2],data[3]};
                    //行程
                    int dian = ((bval[0]&0xFF) << 8) | (bval[1]&0xFF);
                    //十进制转换成十六进制
                    String h = Integer.toHexString(valueH);
                    // Two-digit padding lets substring pick nibbles: h.substring(0,1) is valueH's
                    // high nibble and l.substring(1,2) is valueL's low nibble.
                    if (h.length() < 2){ h = "0"+h; }
                    String l = Integer.toHexString(valueL);
                    if (l.length() < 2){ l = "0"+l; }
                    //速度
                    int sudu = Integer.parseInt(l,16);
                    //总行程里
                    String jicheng = h+""+l;
                    Log.d(TAG,"licheng------------"+jicheng);
                    int licheng = Integer.parseInt(jicheng,16);
                    switch (command) {
                        // Acts only for skate: a high nibble of 0 or 1 in valueH sets isStart and
                        // the standby button, and any other nibble changes nothing.
                        case 0xe1:
                            //开机
                            String kaiji = h.substring(0, 1);
                            Log.i(TAG, "kaiji----------" + kaiji);
                            if (isSkate) {
                                if (kaiji.equals("0")) {//遥控板待机状态
                                    isStart = false;
                                    mButton_standby.setSelected(isStart);
                                } else if (kaiji.equals("1")) {//遥控板启动状态
                                    isStart = true;
                                    mButton_standby.setSelected(isStart);
                                }
                            }
                            break;
                        case 0xf1://速度、电池
                            // valueH carries the battery percentage, clamped to 100, and valueL
                            // carries the speed.
                            if (valueH < 0) {
                                valueH = 0;
                            } else if (valueH > 100) {
                                valueH = 100;
                            }
                            // Each vehicle maps the 315-degree dial to its own full speed: fighter
                            // 30 km/h or 18 mph, skate 50 or 30, offroad 24 or 15. Example: a
                            // skate at 25 km/h turns the needle 157.5°.
                            if (isFighter) {//骑行状态
                                // Fighter speed is in whole units: valueL 16 in miles is 9.94 mph,
                                // giving a needle angle of 9.94×315/18 ≈ 174°.
                                num_ten = (float) (sudu * num);//单位换算
                                if (unit_state.equals("KM")) {//千米
                                    //KM /30
                                    setSpeedValue(num_ten * 315 / 30);//速度表角度旋转
                                } else if (unit_state.equals("Mile")) {//英里
                                    //Mile /18
                                    setSpeedValue(num_ten * 315 / 18);
                                }
                            }
                            if (isSkate) {//骑行状态
                                num_ten = (float) (sudu * num);//单位换算
                                if (unit_state.equals("KM")) {//千米
                                    //KM /50
                                    setSpeedValue(num_ten * 315 / 50);//速度表角度旋转
                                } else if (unit_state.equals("Mile")) {//英里
                                    //Mile /30
                                    setSpeedValue(num_ten * 315 / 30);
                                }
                            }
                            if (isOffRoad) {//骑行状态
                                // Off-road reports tenths, hence the /10: valueL 120 is 12.0 km/h,
                                // giving a needle angle of 12×315/24 = 157.5°.
                                num_ten = (float) (sudu/10f * num);//单位换算
                                if (unit_state.equals("KM")) {//千米
                                    //KM /24
                                    setSpeedValue(num_ten * 315 / 24);//速度表角度旋转
                                } else if (unit_state.equals("Mile")) {//英里
                                    //Mile /15
                                    setSpeedValue(num_ten * 315 / 15);
                                }
                            }
                            // Icon bands: below 10 empty, then 10–20, 21–40, 41–60, 61–80 and
                            // 81–100.
                            if (valueH < 10) {
                                mImage_battery.setImageResource(R.mipmap.vehicle_battery_0);
                            } else if (valueH <= 20) {//20%
                                mImage_battery.setImageResource(batteryIconArray[0]);
                            } else if (valueH <= 40) {//40%
                                mImage_battery.setImageResource(batteryIconArray[1]);
                            } else if (valueH <= 60) {//60%
                                mImage_battery.setImageResource(batteryIconArray[2]);
                            } else if (valueH <= 80) {//80%
                                mImage_battery.setImageResource(batteryIconArray[3]);
                            } else if (valueH <= 100) {//100%
                                mImage_battery.setImageResource(batteryIconArray[4]);
                            }
                            // When isM1 is set, none of the branches above runs, so the speed text
                            // shows num_ten as last computed.
                            mText_speed_value.setText(String.format(Locale.CHINA,"%.1f",num_ten));
                            Log.d(TAG,"num_ten="+num_ten+"sudu="+String.format(Locale.CHINA,"%.1f",(valueL/10f))+"valueL="+valueL);
                            break;
                        // Trip is the 16-bit value in tenths, so 0x12,0x34 gives 4660, shown as
                        // 466.0; valueH's high nibble is also saved for the next 0xf3 frame.
                        case 0xf2://行程、最大的速度
                            //行程
                            mText_trip_value.setText(String.format(Locale.CHINA,"%.1f",(dian*num/10)));
                            zuigaowei = h.substring(0,1);
                            break;
                        case 0xf3://总行程
                            // The fighter odometer is the saved nibble plus this frame's four hex
                            // digits, e.g. "1"+"00"+"10" = 0x10010 = 65552, shown as 6555.2. Other
                            // vehicles use the 16-bit value alone.
                            if(isFighter){
                                leiji = h+""+l;
                                leiji = zuigaowei+leiji;
                                ljlc = Integer.parseInt(leiji,16);
                                mText_odo_value.setText(String.format(Locale.CHINA,"%.1f",(ljlc*num/10)));
                            }else {
                                mText_odo_value.setText(String.format(Locale.CHINA,"%.1f",(licheng*num/10)));
                            }
                            Log.v("licheng=", "licheng=" + licheng);
                            break;
                        // Three states packed into nibbles: valueL's high nibble sets isLight (0
                        // false, 1 true), valueL's low nibble sets isStart (2 false, 1 true), and
                        // valueH's high nibble sets isFighterLight; any other digit leaves that
                        // flag as it was.
                        case 0xf7:
                            //开关灯
                            String kaideng = l.substring(0, 1);
                            if (kaideng.equals("0")) {
                                isLight = false;
                                mButton_lights.setSelected(isLight);
                            } else if (kaideng.equals("1")) {
                                isLight = true;
                                mButton_lights.setSelected(isLight);
                            }
                            String kaiguanji = l.substring(1, 2);
                            Log.d(TAG, "kaiguanji==" + kaiguanji);
                            if ("2".equals(kaiguanji)) {//遥控板待机
                                mButton_standby.setSelected(false);
                                isStart = false;
                            } else if ("1".equals(kaiguanji)) {//遥控板启动
                                mButton_standby.setSelected(true);
                                isStart = true;
                            }
                            //战士灯
                            String zhaomingdeng = h.substring(0, 1);
                            Log.i(TAG, "zhaomingdeng--" + zhaomingdeng + "----" + l);
                            if (zhaomingdeng.equals("1")) {
                                isFighterLight = true;
                            } else if (zhaomingdeng.equals("0")) {
                                isFighterLight = false;
                            }
                            break;
                    }
                }
            }
        }
    };
    /**
     * When bound, takes the service from its local binder and finishes the activity if initialize
     * fails; on disconnect bleService is cleared.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            bleService = ((LFBluetootService.LocalBinder) service)
                    .getService();
            if (!bleService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                getActivity().finish();
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bleService = null;
        }
    };
}
