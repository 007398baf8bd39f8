// Stands in for the vehicle: a Bluetooth LE serial device, played through Robolectric's Bluetooth shadows.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;

/**
 * A vehicle on the serial service (FFE0, characteristic FFE1 with notifications). Use it on the
 * main thread after Host.prepare(), and idle the main looper after each step:
 * <pre>
 * Vehicle v = new Vehicle(Vehicle.Kind.SKATE, "DOC SKATE", "00:11:22:33:44:55", "1234");
 * v.powerOn();   // advertises to LE scans once a second, accepts the GATT connection
 * v.bond();      // optional: among the phone's bonded devices (ConnectActivity reconnects those)
 * v.speed = 12.5; v.battery = 80; v.report();   // state frames now; also every second while connected
 * v.send(bytes); // any notification
 * v.commands;    // what the app wrote: text as text, frames as upper-case hex ("AA3F0409BB")
 * v.drop();      // the link drops, the app sees a disconnect
 * v.powerOff();
 * </pre>
 * To have the app connect by itself at start, save its address under LastDeviceAddress and its
 * password under oldPassword in MyApplication.preferences before Host.launch().
 * It answers CODE=&lt;pwd&gt; with CODE=OK or CODE=ERROR, SC+&lt;new&gt; sets the password, GETDEVID
 * gets the kind's id; 3F (lights), 0F (1 started, 0 standby) and 0E (direction nibble 1/2, speed
 * step nibble 2..a) change the state and report it, 8F 01 gets the self-check frame, 9F 01 the
 * version frame (f9). Telemetry: M1 sends a1, a2, a3; the others e1, f1, f2, f3, f7. The
 * self-check frame is a3 (byte 3 the fault bits, bytes 4 and 5 software and hardware version in
 * tenths); an off-road's is AA, ten row bytes (1: fault), check, BB.
 */
public class Vehicle {
    public enum Kind {
        OFFROAD("imoogoo-doc01"), FIGHTER("imoogoo-doc02"), SKATE("imoogoo-doc03"), M1("imoogoo-doc04");
        public final String id;

        Kind(String id) {
            this.id = id;
        }
    }

    private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID SERIAL = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final Kind kind;
    public final BluetoothDevice device;
    public String password;
    public final List<String> commands = new ArrayList<>();
    /** km/h, %, km. */
    public double speed;
    public int battery = 100;
    public double trip;
    public double odometer;
    public boolean lights;
    /** false: standby. */
    public boolean started;
    public boolean forward = true;
    /** 1..5, sent as 2, 4, 6, 8, a. */
    public int speedStep = 1;
    /** The last 1E value; 0x7F is neutral. */
    public int throttle = 0x7F;
    /** Bit i set: self-check row i+1 is at fault. */
    public int selfCheck;
    public double hardware = 1.2;
    public double software = 2.3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic serial = new BluetoothGattCharacteristic(SERIAL,
            BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final BluetoothGattDescriptor config = new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE);
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean powered;
    private boolean connected;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (connected) {
                report();
            } else {
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks())) {
                    scan.onLeScan(device, -60, new byte[0]);
                }
            }
            handler.postDelayed(this, 1000);
        }
    };

    public Vehicle(Kind kind, String name, String address, String password) {
        this.kind = kind;
        this.password = password;
        serial.addDescriptor(config);
        service.addCharacteristic(serial);
        device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    private static BluetoothManager manager() {
        return (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
    }

    public void powerOn() {
        if (!powered) {
            powered = true;
            handler.post(tick);
        }
    }

    public void powerOff() {
        powered = false;
        handler.removeCallbacks(tick);
        drop();
    }

    public boolean connected() {
        return connected;
    }

    public void bond() {
        Set<BluetoothDevice> bonded = new HashSet<>();
        if (adapter().getBondedDevices() != null) {
            bonded.addAll(adapter().getBondedDevices());
        }
        bonded.add(device);
        shadowOf(adapter()).setBondedDevices(bonded);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
    }

    public void drop() {
        if (connected) {
            shadowOf(gatt).notifyDisconnection(device.getAddress());
        }
    }

    /** Delivers a notification, once the app has enabled them on this link. */
    public void send(final byte[] bytes) {
        handler.post(() -> {
            if (connected && Arrays.equals(config.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                serial.setValue(bytes);
                app.onCharacteristicChanged(gatt, serial, bytes);
            }
        });
    }

    /** Sends the kind's state frames. */
    public void report() {
        int speed10 = (int) Math.round(speed * 10);
        int trip10 = (int) Math.round(trip * 10);
        int odo10 = (int) Math.round(odometer * 10);
        if (kind == Kind.M1) {
            send(frame(0xA1, 0, battery, speed10 >> 8, speed10, 0, 0));
            send(frame(0xA2, 0, trip10 >> 8, trip10, odo10 >> 16, odo10 >> 8, odo10));
            send(selfCheckFrame());
            return;
        }
        // a fighter's f2 carries the fifth hex digit of its odometer in its top nibble
        int f2 = kind == Kind.FIGHTER ? (odo10 >> 16 & 0xF) << 12 | trip10 & 0xFFF : trip10;
        send(frame(0xE1, (started ? 0x10 : 0) | (forward ? 1 : 2), 2 * speedStep));
        send(frame(0xF1, battery, kind == Kind.OFFROAD ? speed10 : (int) Math.round(speed)));
        send(frame(0xF2, f2 >> 8, f2));
        send(frame(0xF3, odo10 >> 8, odo10));
        send(frame(0xF7, lights ? 0x10 : 0, (lights ? 0x10 : 0) | (started ? 1 : 2)));
    }

    private byte[] selfCheckFrame() {
        if (kind != Kind.OFFROAD) {
            return frame(0xA3, 0, selfCheck, (int) Math.round(software * 10), (int) Math.round(hardware * 10), 0, 0);
        }
        int[] rows = new int[10];
        for (int i = 0; i < 10; i++) {
            rows[i] = selfCheck >> i & 1;
        }
        return frame(rows);
    }

    /** AA, the bytes, the count of their zero bits, BB. */
    private static byte[] frame(int... values) {
        byte[] frame = new byte[values.length + 3];
        frame[0] = (byte) 0xAA;
        int ones = 0;
        for (int i = 0; i < values.length; i++) {
            frame[i + 1] = (byte) values[i];
            ones += Integer.bitCount(values[i] & 0xFF);
        }
        frame[values.length + 1] = (byte) (values.length * 8 - ones);
        frame[values.length + 2] = (byte) 0xBB;
        return frame;
    }

    private void accept(final BluetoothGatt g) {
        ShadowBluetoothGatt shadow = shadowOf(g);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(serial);
        final BluetoothGattCallback appCallback = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gg, int status, int state) {
                linked(gg, appCallback, state == BluetoothProfile.STATE_CONNECTED);
                appCallback.onConnectionStateChange(gg, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gg, int status) {
                appCallback.onServicesDiscovered(gg, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gg, BluetoothGattDescriptor descriptor, int status) {
                appCallback.onDescriptorWrite(gg, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gg, BluetoothGattCharacteristic ch, int status) {
                received(ch.getValue());
                appCallback.onCharacteristicWrite(gg, ch, status);
            }
        });
        if (powered) {
            handler.post(g::connect);
        } else {
            // a direct connection to a silent device times out with status 133
            handler.postDelayed(() -> appCallback.onConnectionStateChange(g, 133, BluetoothProfile.STATE_DISCONNECTED), 30000);
        }
    }

    private void linked(BluetoothGatt g, BluetoothGattCallback appCallback, boolean up) {
        if (up) {
            gatt = g;
            app = appCallback;
            connected = true;
            shadowOf(manager()).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        } else if (g == gatt && connected) {
            connected = false;
            config.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            // the manager's list has no remove: rebuild it without this device
            List<BluetoothDevice> others = new ArrayList<>(manager().getConnectedDevices(BluetoothProfile.GATT));
            others.removeAll(Collections.singleton(device));
            ShadowBluetoothManager.reset();
            for (BluetoothDevice other : others) {
                shadowOf(manager()).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, other);
            }
        }
    }

    private void received(byte[] bytes) {
        if (bytes.length == 0 || (bytes[0] & 0xFF) != 0xAA) {
            String text = new String(bytes);
            commands.add(text);
            if (text.startsWith("CODE=")) {
                send((text.substring(5).equals(password) ? "CODE=OK" : "CODE=ERROR").getBytes());
            } else if (text.startsWith("SC+")) {
                password = text.substring(3);
            } else if (text.equals("GETDEVID")) {
                send(kind.id.getBytes());
            }
            return;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        commands.add(hex.toString());
        if (bytes.length != 5) {
            return;
        }
        int value = bytes[2] & 0xFF;
        switch (bytes[1] & 0xFF) {
            case 0x3F:
                lights = value != 0;
                break;
            case 0x0F:
                started = value == 1;
                break;
            case 0x0E:
                forward = value >> 4 != 2;
                speedStep = (value & 0xF) / 2;
                break;
            case 0x1E:
                throttle = value;
                return;
            case 0x8F:
                if (value == 1) {
                    send(selfCheckFrame());
                }
                return;
            case 0x9F:
                if (value == 1) {
                    send(frame(0xF9, (int) Math.round(hardware * 10), (int) Math.round(software * 10)));
                }
                return;
            default:
                return;
        }
        report();
    }
}
