package com.cn.melribex.Bluetooth;
// SKELETON: compiles only; issue 3 replaces it.

import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class LFBluetootService extends Service {
    private static LFBluetootService instent;
    public BluetoothManager bluetoothManager;
    public int connectionState;
    public String password;
    private final IBinder mBinder = new LocalBinder();
    private MyBluetoothAdapter adapter = new MyBluetoothAdapter();

    public class LocalBinder extends Binder {
        public LFBluetootService getService() {
            return LFBluetootService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instent = this;
    }

    public static LFBluetootService getInstent() {
        return instent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public boolean initialize() {
        bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        return bluetoothManager != null;
    }

    public MyBluetoothAdapter getBleDevicesAdapter() { return adapter; }
    public void startScan() {}
    public void stopScan() {}
    public boolean isScanning() { return false; }
    public boolean connect(String address) { return false; }
    public void disconnect(String address) {}
    public String getConnectedAddress() { return null; }
    public void sendString(String text) {}
    public void sendHexString(String hex) {}
}
