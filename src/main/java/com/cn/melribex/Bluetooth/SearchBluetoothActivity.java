/*
 * Lets the user scan for Bluetooth Low Energy devices, pick one to connect and enter its password,
 * then returns the connected device's address and name to the caller. initData checks BLE support,
 * registers a receiver for LFBluetootService broadcasts, attaches the service's device list
 * adapter to the RecyclerView and starts a scan. A tap on a list row calls connect on the service,
 * and the service answers with broadcasts that refresh the list or open the password dialog. A
 * code-accepted broadcast ends the activity with RESULT_OK.
 */
package com.cn.melribex.Bluetooth;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cn.melribex.MyApplication;
import com.cn.melribex.R;
import com.cn.melribex.utils.BaseActivity;
import com.cn.melribex.utils.Constants;

public class SearchBluetoothActivity extends BaseActivity implements MyBluetoothAdapter.onItemClickListener {
    /**
     * Request code for the system enable-Bluetooth prompt; onActivityResult matches it to close
     * the screen when the user declines.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final String TAG = "SearchBluetoothActivity";
    private MyBluetoothAdapter adapter;
    private BluetoothAdapter bluetoothAdapter;
    private LFBluetootService lfBluetootService;
    private Animation operatingAnim;
    private EditText passwordText;
    private SharedPreferences preferences;
    @BindView(R.id.search_bluetooth_recycleview)
    RecyclerView searchBluetoothRecycleview;
    @BindView(R.id.top_action_back)
    ImageView topActionBack;
    @BindView(R.id.top_action_jiazai)
    ImageView topActionJiazai;
    @BindView(R.id.top_action_title)
    TextView topActionTitle;
    @BindView(R.id.top_action_tv)
    TextView topActionTv;
    /**
     * Keys under which the result intent carries the connected device's address and the last
     * stored device name.
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    public static String EXTRA_DEVICE_NAME = "device_name";
    /**
     * Reacts to the service's broadcasts by action string; filtered actions that no branch
     * matches, such as the bond-state, scan and services-discovered actions, are ignored.
     */
    @SuppressLint({"NewApi"})
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("dyu_cupy.ACTION_GATT_CONNECTED".equals(action)) {
                SearchBluetoothActivity.this.adapter.notifyDataSetChanged();
            } else if ("dyu_cupy.ACTION_BLE_CODE_OK".equals(action)) {
                // Records that a first connection has succeeded, then puts the address and stored
                // name in the result before finishing, so a caller that started this screen for a
                // result receives them.
                SearchBluetoothActivity.this.preferences.edit().putBoolean(Constants.PREFERENCES_FIRST_CONNECT, false).commit();
                SearchBluetoothActivity.this.setResult(RESULT_OK, new Intent()
                        .putExtra(EXTRA_DEVICE_ADDRESS, SearchBluetoothActivity.this.lfBluetootService.getConnectedAddress())
                        .putExtra(EXTRA_DEVICE_NAME, SearchBluetoothActivity.this.preferences.getString(Constants.PREFENCES_LAST_DEVICE_NAME, "")));
                SearchBluetoothActivity.this.finish();
            } else if ("dyu_cupy.ACTION_GATT_DISCONNECTED".equals(action)) {
                // Clearing currentDeviceAddress before the refresh lets the rows redraw without a
                // current device.
                SearchBluetoothActivity.this.adapter.currentDeviceAddress = null;
                SearchBluetoothActivity.this.adapter.notifyDataSetChanged();
            } else if ("dyu_cupy.ACTION_DATA_AVAILABLE".equals(action)) {
                // Passes the devices that the service's BluetoothManager reports as connected over
                // GATT to the adapter, then redraws.
                SearchBluetoothActivity.this.adapter.clearButDevices(SearchBluetoothActivity.this.lfBluetootService.bluetoothManager.getConnectedDevices(BluetoothProfile.GATT));
                SearchBluetoothActivity.this.adapter.notifyDataSetChanged();
            } else if ("dyu_cupy.ACTION_BLE_REQUEST_PASSWORD".equals(action)) {
                SearchBluetoothActivity.this.requestPassword(true);
            } else if ("dyu_cupy.ACTION_BLE_REQUEST_PASSWORD_AGAIN".equals(action)) {
                // A rejected code shows the error toast and reopens the same dialog for another
                // attempt.
                Toast.makeText(SearchBluetoothActivity.this, SearchBluetoothActivity.this.getString(R.string.bluetooth_alert_connect_error1_message), Toast.LENGTH_SHORT).show();
                SearchBluetoothActivity.this.requestPassword(true);
            }
        }
    };

    @Override
    @RequiresApi(api = 18)
    protected void initData() {
        // Without the BLE feature, or without a Bluetooth adapter below, the screen closes before
        // the receiver is registered, which is why onDestroy checks bluetoothAdapter.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        this.bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (this.bluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Obtained through getInstent, which the password dialog also calls when it sends the
        // code.
        this.lfBluetootService = LFBluetootService.getInstent();
        this.passwordText = new EditText(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction("dyu_cupy.ACTION_GATT_CONNECTED");
        intentFilter.addAction("dyu_cupy.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("dyu_cupy.ACTION_START_SCAN");
        intentFilter.addAction("dyu_cupy.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("dyu_cupy.ACTION_BLE_REQUEST_PASSWORD");
        intentFilter.addAction("dyu_cupy.ACTION_BLE_REQUEST_PASSWORD_AGAIN");
        intentFilter.addAction("dyu_cupy.ACTION_BLE_CODE_OK");
        registerReceiver(this.mReceiver, intentFilter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.searchBluetoothRecycleview.setLayoutManager(linearLayoutManager);
        // If Bluetooth is off, the system prompt is shown while setup continues and the scan below
        // still starts; declining the prompt closes the screen in onActivityResult.
        if (!this.bluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
        // The list adapter comes from the service rather than being created here; it gets this
        // context and click listener and is attached only when this activity has none yet.
        if (this.adapter == null) {
            this.adapter = this.lfBluetootService.getBleDevicesAdapter();
            this.adapter.setContext(this);
            Log.i(TAG, "adapter---size----" + this.adapter.getItemCount());
            this.adapter.clearButDevices(this.lfBluetootService.bluetoothManager.getConnectedDevices(BluetoothProfile.GATT));
            this.adapter.addItemClickListener(this);
            this.searchBluetoothRecycleview.setAdapter(this.adapter);
        }
        this.lfBluetootService.startScan();
        this.preferences = MyApplication.preferences;
        // The animation must be loaded before the null check below, otherwise the loading icon
        // would show without spinning.
        setXuanZhuan();
        this.topActionTv.setText(R.string.label_common_scanning);
        this.topActionJiazai.setVisibility(View.VISIBLE);
        if (this.operatingAnim != null) {
            this.topActionJiazai.startAnimation(this.operatingAnim);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initData, which happens only once bluetoothAdapter is
        // non-null.
        if (this.bluetoothAdapter != null) {
            unregisterReceiver(this.mReceiver);
        }
    }

    @Override
    protected void initEvent() {
        this.topActionTitle.setText(R.string.search_bluetooth_title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_bluetooth;
    }

    /**
     * The scan label toggles: while scanning it stops the scan and hides the spinner, otherwise it
     * starts a scan if Bluetooth is on or asks the user to turn it on.
     */
    @OnClick({R.id.top_action_back, R.id.top_action_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_action_back:
                finish();
                return;
            case R.id.top_action_tv:
                if (this.lfBluetootService.isScanning()) {
                    this.lfBluetootService.stopScan();
                    this.topActionTv.setText(R.string.label_common_scan);
                    this.topActionJiazai.clearAnimation();
                    this.topActionJiazai.setVisibility(View.GONE);
                    this.adapter.notifyDataSetChanged();
                    Log.i(TAG, "adapter=" + this.adapter);
                    return;
                } else if (this.bluetoothAdapter.isEnabled()) {
                    this.lfBluetootService.startScan();
                    this.topActionTv.setText(R.string.label_common_scanning);
                    this.topActionJiazai.setVisibility(View.VISIBLE);
                    if (this.operatingAnim != null) {
                        this.topActionJiazai.startAnimation(this.operatingAnim);
                    }
                    this.adapter.notifyDataSetChanged();
                    Log.i(TAG, "adapter=" + this.adapter);
                    return;
                } else {
                    Toast.makeText(this, R.string.label_warning_turn_on_bluetooth, Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Loads the rotation animation and gives it a linear interpolator so the icon turns at
     * constant speed.
     */
    private void setXuanZhuan() {
        this.operatingAnim = AnimationUtils.loadAnimation(this, R.anim.bluetooth_jiazai);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        this.operatingAnim.setInterpolator(linearInterpolator);
    }

    /**
     * Shows a dialog with a password field; isFirstTime only picks the title, the size prompt for
     * true and the error message for false.
     */
    public void requestPassword(boolean isFirstTime) {
        Resources resources = getResources();
        int titleId = R.string.bluetooth_alert_connect_password_size;
        if (!isFirstTime) {
            titleId = R.string.bluetooth_alert_connect_error1_message;
        }
        // A fresh EditText for each dialog, since a view that still has a parent cannot be added
        // to a second dialog.
        this.passwordText = new EditText(this);
        // Limits entry to six characters.
        this.passwordText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        new AlertDialog.Builder(this).setTitle(resources.getText(titleId)).setView(this.passwordText).setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String input = SearchBluetoothActivity.this.passwordText.getText().toString();
                // Empty input shows a toast and sends nothing; the dialog still closes when the
                // button is pressed.
                if (TextUtils.isEmpty(input)) {
                    Toast.makeText(SearchBluetoothActivity.this.getApplicationContext(), "password can not be empty." + input, Toast.LENGTH_LONG).show();
                    return;
                }
                // Stores the code on the service and sends it as text, e.g. input 123456 becomes
                // CODE=123456; success or rejection comes back as a broadcast.
                LFBluetootService.getInstent().password = input;
                LFBluetootService.getInstent().sendString("CODE=" + input);
            }
        }).setNeutralButton(resources.getText(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Cancelling drops the connection to the currently connected address.
                SearchBluetoothActivity.this.lfBluetootService.disconnect(SearchBluetoothActivity.this.lfBluetootService.getConnectedAddress());
            }
        }).show();
    }

    @Override
    public void onItemClick(int position, View itemView) {
        // Rows whose device lookup returns null are removed instead of connected.
        BluetoothDevice device = this.adapter.getDevice(position);
        if (device == null) {
            this.adapter.removeDevice(position);
            this.adapter.notifyDataSetChanged();
            return;
        }
        Log.i(TAG, "select " + device.getAddress() + device.getName());
        // Both branches call connect with the tapped address; they differ only in the log message,
        // which flags a tap on the already connected device.
        if (!device.getAddress().equals(this.lfBluetootService.getConnectedAddress())) {
            Log.d(TAG, "selecting " + device.getAddress() + device.getName());
            this.lfBluetootService.connect(device.getAddress());
            return;
        }
        this.lfBluetootService.connect(device.getAddress());
        Log.e(TAG, "select a connected device " + device.getAddress() + device.getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated view fields and the onClick handler to this activity.
        ButterKnife.bind(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // Declining the enable prompt closes the screen; any other result keeps it open.
                if (resultCode == RESULT_CANCELED) {
                    finish();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
