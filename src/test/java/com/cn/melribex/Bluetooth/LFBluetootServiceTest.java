/*
 * Robolectric tests of LFBluetootService as it comes up when the app starts with a saved vehicle
 * address and password. restart prepares the host, stores both values, powers on a Vehicle with
 * the same address and password, and launches the app, which leaves the service linked to it. The
 * tests then inspect the commands the vehicle received and the broadcasts the service sent to the
 * application.
 */
package com.cn.melribex.Bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.cn.melribex.Host;
import com.cn.melribex.MyApplication;
import com.cn.melribex.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Vehicle;

/** The service as the app starts it: a restart reconnects to the saved vehicle with the saved password. */
@RunWith(RobolectricTestRunner.class)
public class LFBluetootServiceTest {
    /**
     * Must match both the saved last-device address and the Vehicle's address, so that the restart
     * finds this vehicle.
     */
    private static final String ADDRESS = "00:11:22:AA:BB:02";
    private Application app;
    private Vehicle vehicle;
    private LFBluetootService service;

    @Before
    public void restart() throws Exception {
        app = Host.prepare();
        MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_FIRST_LAUNCHING, false)
                .putString(Constants.PREFENCES_LAST_DEVICE_ADDRESS, ADDRESS)
                .putString(Constants.PREFERENCES_OLD_PASSWORD, "4321").commit();
        vehicle = new Vehicle(Vehicle.Kind.OFFROAD, "DOC OFF ROAD", ADDRESS, "4321");
        vehicle.powerOn();
        Host.launch();
        // Read after launch, because the service instance exists only once a screen has bound it.
        service = LFBluetootService.getInstent();
    }

    /**
     * Filters every broadcast sent since the test began by action, so the counts are totals, not
     * only the newest ones.
     */
    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /**
     * Payload of the newest data broadcast; it throws an index error if no data broadcast was
     * sent.
     */
    private byte[] lastData() {
        List<Intent> data = broadcasts("dyu_cupy.ACTION_DATA_AVAILABLE");
        return data.get(data.size() - 1).getByteArrayExtra("dyu_cupy.EXTRA_DATA");
    }

    @Test
    public void passwordRepliesAreEventsOtherNotificationsAreData() {
        // The first command the vehicle saw is the saved password, sent without any screen asking
        // for it.
        assertEquals("CODE=4321", vehicle.commands.get(0));
        assertEquals(1, broadcasts("dyu_cupy.ACTION_BLE_CODE_OK").size());
        // Password replies are reported only as the code events, never as data.
        for (Intent data : broadcasts("dyu_cupy.ACTION_DATA_AVAILABLE")) {
            assertTrue(!new String(data.getByteArrayExtra("dyu_cupy.EXTRA_DATA")).startsWith("CODE="));
        }
        service.sendString("GETDEVID");
        Host.idle();
        assertEquals("imoogoo-doc01", new String(lastData()));
        // Binary notifications arrive as data unchanged, byte for byte.
        vehicle.send(new byte[]{(byte) 0xAA, (byte) 0xF1, 80, 120, 5, (byte) 0xBB});
        Host.idle();
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xF1, 80, 120, 5, (byte) 0xBB}, lastData());
        // An error reply to the password turns into the request-again broadcast.
        vehicle.send("CODE=ERROR".getBytes());
        Host.idle();
        assertEquals(1, broadcasts("dyu_cupy.ACTION_BLE_REQUEST_PASSWORD_AGAIN").size());
    }

    @Test
    public void hexIsWrittenInEitherCaseAndNothingOnceTheLinkDrops() {
        // Hex is accepted in either case. The lower-case string appears among the vehicle's
        // commands as AA0F010BBB, and the second string leaves the vehicle started with its lights
        // on.
        service.sendHexString("aa0f010bbb");
        service.sendHexString("AA3F0109BB");
        Host.idle();
        assertTrue(vehicle.commands.contains("AA0F010BBB"));
        assertTrue(vehicle.started && vehicle.lights);
        // Once the link drops, the service forgets the address and the system lists no devices for
        // profile 7, BluetoothProfile.GATT.
        vehicle.drop();
        Host.idle();
        assertEquals(1, broadcasts("dyu_cupy.ACTION_GATT_DISCONNECTED").size());
        assertNull(service.getConnectedAddress());
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        assertTrue(manager.getConnectedDevices(7).isEmpty());
        // A write after the drop reaches nothing, so the vehicle's command count stays the same.
        int written = vehicle.commands.size();
        service.sendString("GETDEVID");
        assertEquals(written, vehicle.commands.size());
    }
}
