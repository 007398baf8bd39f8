/*
 * Keeps at most one GATT link to a vehicle and turns its traffic into app-wide broadcasts.
 * initialize() has to run first, because it fetches the adapter that startScan() and connect()
 * need, and it may reconnect to the saved address. Scan results go through the main-thread handler
 * into the shared MyBluetoothAdapter. After connect(), the GATT callback discovers the serial
 * service, enables notifications through the config descriptor, then sends CODE= with the known
 * password or asks the screens for one. Notifications are either the CODE=OK or CODE=ERROR
 * replies, which set codeAccepted or ask again, or raw frames passed on as ACTION_DATA_AVAILABLE.
 */
package com.cn.melribex.Bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cn.melribex.MyApplication;
import com.cn.melribex.utils.Constants;

import java.util.UUID;

/**
 * The link to the vehicle: LE scan, one GATT connection on the serial service, the CODE= password
 * step, and the "dyu_cupy." broadcasts every screen listens to.
 */
public class LFBluetootService extends Service {
    private static final String TAG = "LFBluetootService";
    /**
     * The serial service and its single characteristic, used both for writes and for
     * notifications; onServicesDiscovered looks both up by these UUIDs.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * Client characteristic configuration descriptor; writing ENABLE_NOTIFICATION_VALUE to it
     * makes the vehicle push data.
     */
    private static final UUID CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Static handle set in onCreate and cleared in onDestroy, so getInstent() returns null while
     * the service is not running.
     */
    private static LFBluetootService instent;
    public BluetoothManager bluetoothManager;
    /** BluetoothProfile.STATE_*: 0 disconnected, 1 connecting, 2 connected. */
    public int connectionState;
    /**
     * Password sent as CODE=. It starts as the saved PREFERENCES_OLD_PASSWORD, an SC+ command
     * replaces it, and CODE=OK saves whatever value it holds at that moment.
     */
    public String password;
    /**
     * True only after the vehicle answered CODE=OK on the current link; closeGatt resets it.
     */
    private boolean codeAccepted;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The open GATT, or null when there is no link. The callbacks compare against it so that they
     * ignore events from a link that connect() has replaced.
     */
    private BluetoothGatt gatt;
    /**
     * Set only once service discovery finds the serial service; write() drops data while it is
     * null.
     */
    private BluetoothGattCharacteristic characteristic;
    /**
     * Holds startLeScan's result, so stopScan only stops a scan that actually started.
     */
    private boolean scanning;
    private final IBinder mBinder = new LocalBinder();
    /**
     * Device list handed to screens by getBleDevicesAdapter(); the service adds found devices to
     * it and marks the connected one.
     */
    private final MyBluetoothAdapter adapter = new MyBluetoothAdapter();
    /**
     * Main-looper handler, so scan results arriving on a Bluetooth thread update the RecyclerView
     * adapter on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Returned from onBind so a bound component in the same process can call getService() and use
     * the service directly.
     */
    public class LocalBinder extends Binder {
        public LFBluetootService getService() {
            return LFBluetootService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instent = this;
        // A null or empty value here makes requestCode ask the screens for a password instead of
        // sending one.
        password = MyApplication.preferences.getString(Constants.PREFERENCES_OLD_PASSWORD, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running scan and releases the GATT before the static handle is cleared.
        stopScan();
        if (gatt != null) {
            gatt.close();
        }
        instent = null;
    }

    public static LFBluetootService getInstent() {
        return instent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Takes the system's Bluetooth and reconnects to the last saved vehicle, unless a connection
     * is already open or being opened.
     */
    public boolean initialize() {
        bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        String last = MyApplication.preferences.getString(Constants.PREFENCES_LAST_DEVICE_ADDRESS, "");
        // On a first run no address is saved, and the empty default fails checkBluetoothAddress,
        // so no connect is tried.
        if (gatt == null && BluetoothAdapter.checkBluetoothAddress(last)) {
            connect(last);
        }
        return true;
    }

    public MyBluetoothAdapter getBleDevicesAdapter() {
        return adapter;
    }

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // notifyDataSetChanged runs only when addDevice reports a new device, so repeated
            // advertisements from one device don't redraw the list.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter.addDevice(device)) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    public void startScan() {
        // Before initialize() there is no adapter, and a scan that is already running is not
        // started twice.
        if (bluetoothAdapter == null || scanning) {
            return;
        }
        // If startLeScan fails, scanning stays false; the ACTION_START_SCAN broadcast goes out
        // either way.
        scanning = bluetoothAdapter.startLeScan(scanCallback);
        broadcast("dyu_cupy.ACTION_START_SCAN");
    }

    public void stopScan() {
        if (scanning) {
            bluetoothAdapter.stopLeScan(scanCallback);
            scanning = false;
        }
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Returns false only for a missing adapter or a malformed address. True means a link to that
     * address exists or has been requested, not that it is up.
     */
    public boolean connect(String address) {
        if (bluetoothAdapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        stopScan();
        if (gatt != null) {
            // For the same address the current link is reused rather than reopened.
            if (address.equals(gatt.getDevice().getAddress())) {
                // A link whose password has not been accepted yet asks for it again.
                if (characteristic != null && !codeAccepted) {
                    broadcast("dyu_cupy.ACTION_BLE_REQUEST_PASSWORD");
                }
                return true;
            }
            // For a different device the old link is disconnected and closed at once, which also
            // broadcasts ACTION_GATT_DISCONNECTED, before the new link opens.
            gatt.disconnect();
            if (gatt != null) {
                closeGatt();
            }
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // The address and name are saved so that initialize() can reconnect after a restart;
        // commit writes them synchronously.
        MyApplication.preferences.edit().putString(Constants.PREFENCES_LAST_DEVICE_ADDRESS, address)
                .putString(Constants.PREFENCES_LAST_DEVICE_NAME, device.getName()).commit();
        Log.d(TAG, "connecting " + address);
        // The state stays CONNECTING until the callback reports CONNECTED, and write() refuses
        // data until then.
        connectionState = BluetoothProfile.STATE_CONNECTING;
        // autoConnect false requests a direct attempt; the outcome arrives in gattCallback.
        gatt = device.connectGatt(this, false, gattCallback);
        return true;
    }

    /** The disconnect is reported by the GATT callback as ACTION_GATT_DISCONNECTED. */
    public void disconnect(String address) {
        // Only the current link's address matches; any other address is ignored.
        if (gatt != null && gatt.getDevice().getAddress().equals(address)) {
            gatt.disconnect();
        }
    }

    public String getConnectedAddress() {
        // closeGatt clears the state and gatt together, so gatt is non-null whenever the state
        // reads CONNECTED.
        return connectionState == BluetoothProfile.STATE_CONNECTED ? gatt.getDevice().getAddress() : null;
    }

    public void sendString(String text) {
        write(text.getBytes());
        // "SC+" gives the vehicle a new password, which from then on is the one the app knows.
        if (text.startsWith("SC+") && getConnectedAddress() != null) {
            // For "SC+1234" the stored password becomes "1234". It is saved only while a link is
            // up, although write() has already run either way.
            password = text.substring(3);
            MyApplication.preferences.edit().putString(Constants.PREFERENCES_OLD_PASSWORD, password).commit();
        }
    }

    /** Two hex digits a byte, upper or lower case: "aa1e7f05bb". */
    public void sendHexString(String hex) {
        // Each pair of digits becomes one byte, so "AA1E" gives {0xAA, 0x1E}. With an odd length
        // the last digit is dropped, so "AA1" gives only {0xAA}. Non-hex text throws
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        write(bytes);
    }

    private void write(byte[] bytes) {
        // Frames sent before discovery finishes, or after a disconnect, are logged and dropped,
        // not queued.
        if (characteristic == null || connectionState != BluetoothProfile.STATE_CONNECTED) {
            Log.w(TAG, "not connected, dropped " + BytesUtils.BytesToString(bytes));
            return;
        }
        // The value is stored on the shared characteristic object, and the following
        // writeCharacteristic sends it.
        characteristic.setValue(bytes);
        gatt.writeCharacteristic(characteristic);
    }

    private void closeGatt() {
        // Resets all link state together, so connect(), write() and the device list all see the
        // link as gone. It is called from connect() when switching devices and from the callback
        // on disconnect.
        gatt.close();
        gatt = null;
        characteristic = null;
        codeAccepted = false;
        connectionState = BluetoothProfile.STATE_DISCONNECTED;
        adapter.currentDeviceAddress = null;
        broadcast("dyu_cupy.ACTION_GATT_DISCONNECTED");
    }

    private void broadcast(String action) {
        sendBroadcast(new Intent(action));
    }

    /** Sends the known password, or asks the screens for one. */
    private void requestCode() {
        // CODE= goes out through sendString, which does not save it, since the text does not start
        // with SC+.
        if (TextUtils.isEmpty(password)) {
            broadcast("dyu_cupy.ACTION_BLE_REQUEST_PASSWORD");
        } else {
            sendString("CODE=" + password);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            Log.i(TAG, "connection state " + newState + " status " + status);
            // g == gatt filters out a CONNECTED event from a link that connect() has already
            // replaced.
            if (newState == BluetoothProfile.STATE_CONNECTED && g == gatt) {
                connectionState = newState;
                // Marks this device in the list, so its row shows the connected mark when rebound.
                adapter.currentDeviceAddress = g.getDevice().getAddress();
                broadcast("dyu_cupy.ACTION_GATT_CONNECTED");
                // The handshake continues in onServicesDiscovered.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The current link goes through closeGatt, which resets the state and broadcasts;
                // a stale link is only closed.
                if (g == gatt) {
                    closeGatt();
                } else {
                    g.close();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE_UUID);
            // Without the serial service no password is requested and the characteristic is not
            // set, so write() keeps dropping data on this link.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                Log.e(TAG, "no serial service, status " + status);
                return;
            }
            characteristic = service.getCharacteristic(CHARACTERISTIC_UUID);
            // The local flag routes changes to onCharacteristicChanged; the descriptor write below
            // tells the vehicle to send them.
            g.setCharacteristicNotification(characteristic, true);
            broadcast("dyu_cupy.ACTION_GATT_SERVICES_DISCOVERED");
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CONFIG_DESCRIPTOR_UUID);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // When the descriptor write starts, the password waits for onDescriptorWrite so
                // the two GATT operations don't overlap. With no descriptor, or if the write can't
                // start, the password is sent now.
                if (g.writeDescriptor(descriptor)) {
                    return;
                }
            }
            requestCode();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // Runs whatever the write status is, so a failed descriptor write still leads to the
            // password step.
            requestCode();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            byte[] data = ch.getValue();
            // The text form is used only to compare with the CODE replies; data frames are passed
            // on as the raw bytes.
            String text = new String(data);
            Log.d(TAG, "received " + BytesUtils.BytesToString(data));
            if ("CODE=OK".equals(text)) {
                codeAccepted = true;
                // The accepted password becomes the known one for later connections.
                MyApplication.preferences.edit().putString(Constants.PREFERENCES_OLD_PASSWORD, password).commit();
                broadcast("dyu_cupy.ACTION_BLE_CODE_OK");
            } else if ("CODE=ERROR".equals(text)) {
                // The password is left unchanged, and the screens are asked for another.
                broadcast("dyu_cupy.ACTION_BLE_REQUEST_PASSWORD_AGAIN");
            } else {
                sendBroadcast(new Intent("dyu_cupy.ACTION_DATA_AVAILABLE").putExtra("dyu_cupy.EXTRA_DATA", data));
            }
        }
    };
}
