/*
 * Robolectric tests of SearchBluetoothActivity, the screen that lists nearby vehicles, links to
 * one and asks for its password. openSearch powers on a skateboard Vehicle, launches the app past
 * the first run, taps the vehicle's Bluetooth entry and lets two seconds of scanning pass. row
 * checks that the list holds exactly that vehicle, and answer types into the latest password
 * dialog and confirms it. The tests cover a right, a wrong and an empty password, and what the
 * screen does when Bluetooth is off or the phone lacks LE support.
 */
package com.cn.melribex.Bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.melribex.Host;
import com.cn.melribex.MyApplication;
import com.cn.melribex.R;
import com.cn.melribex.utils.Constants;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Vehicle;

@RunWith(RobolectricTestRunner.class)
public class SearchBluetoothTest {
    private static final String ADDRESS = "00:11:22:AA:BB:01";
    private Vehicle vehicle;
    private SearchBluetoothActivity search;

    @Before
    public void openSearch() throws Exception {
        Host.prepare();
        MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_FIRST_LAUNCHING, false).commit();
        vehicle = new Vehicle(Vehicle.Kind.SKATE, "DOC SKATE", ADDRESS, "1234");
        vehicle.powerOn();
        Activity main = Host.launch();
        main.findViewById(R.id.vehicle_bluetooth).performClick();
        search = (SearchBluetoothActivity) Host.follow(main);
        // Advances the main looper's clock by two seconds, so the scan can find the powered
        // vehicle before any test reads the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private View row() {
        RecyclerView list = search.findViewById(R.id.search_bluetooth_recycleview);
        // Exactly one row is expected, the single powered vehicle, and child 0 is its view.
        assertEquals(1, list.getAdapter().getItemCount());
        return list.getChildAt(0);
    }

    private void answer(String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    @Test
    public void rightPasswordConnectsAndClosesWithTheAddress() {
        assertEquals("DOC SKATE", ((TextView) row().findViewById(R.id.item_device_name)).getText().toString());
        // Tapping the row links to the vehicle first; the state marker then shows and the password
        // dialog opens.
        row().performClick();
        Host.idle();
        assertTrue(vehicle.connected());
        assertEquals(View.VISIBLE, row().findViewById(R.id.item_device_state).getVisibility());
        // The right password is written as CODE=1234. The screen returns the address and name as
        // its result and saves the password for later restarts.
        answer("1234");
        assertTrue(vehicle.commands.contains("CODE=1234"));
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals(ADDRESS, shadowOf(search).getResultIntent().getStringExtra(SearchBluetoothActivity.EXTRA_DEVICE_ADDRESS));
        assertEquals("DOC SKATE", shadowOf(search).getResultIntent().getStringExtra(SearchBluetoothActivity.EXTRA_DEVICE_NAME));
        assertEquals("1234", MyApplication.preferences.getString(Constants.PREFERENCES_OLD_PASSWORD, null));
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        // The system's GATT connection list still holds the linked vehicle after the screen
        // closes.
        assertEquals(vehicle.device, manager.getConnectedDevices(7).get(0));
    }

    @Test
    public void bluetoothOffAsksToTurnItOnARefusalClosesAndNoBleClosesCleanly() {
        // With the radio off, creating the screen asks to enable it. Accepting keeps that instance
        // open, while a fresh instance whose request is cancelled finishes.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        SearchBluetoothActivity accepted = Robolectric.buildActivity(SearchBluetoothActivity.class).setup().get();
        Intent ask = shadowOf(accepted).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(accepted).receiveResult(ask, Activity.RESULT_OK, null);
        assertFalse(accepted.isFinishing());
        SearchBluetoothActivity refused = Robolectric.buildActivity(SearchBluetoothActivity.class).setup().get();
        shadowOf(refused).receiveResult(shadowOf(refused).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(refused.isFinishing());

        // Without the LE feature the screen finishes during setup, and the full teardown must
        // still run without throwing.
        shadowOf(search.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        ActivityController<SearchBluetoothActivity> noBle = Robolectric.buildActivity(SearchBluetoothActivity.class).setup();
        assertTrue(noBle.get().isFinishing());
        noBle.pause().stop().destroy();
    }

    @Test
    public void wrongPasswordAsksAgainAndEmptyIsRefused() {
        row().performClick();
        Host.idle();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // A wrong password reaches the vehicle; the screen then shows the error message and opens
        // a new dialog.
        answer("9999");
        assertEquals(search.getString(R.string.bluetooth_alert_connect_error1_message), ShadowToast.getTextOfLatestToast());
        assertTrue(first != ShadowAlertDialog.getLatestAlertDialog());
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // An empty entry is refused inside the app, so the vehicle's command list still holds only
        // CODE=9999.
        answer("");
        assertEquals("password can not be empty.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, vehicle.commands.size());
        assertEquals("CODE=9999", vehicle.commands.get(0));
        assertFalse(search.isFinishing());
        // a second tap on the still linked vehicle asks again
        row().performClick();
        Host.idle();
        // The still-linked row opens a fresh dialog, and the right password then closes the
        // screen.
        assertTrue(second != ShadowAlertDialog.getLatestAlertDialog());
        answer("1234");
        assertTrue(search.isFinishing());
    }
}
