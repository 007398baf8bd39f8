package com.cn.melribex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cn.melribex.Host;
import com.cn.melribex.MyApplication;
import com.cn.melribex.R;
import com.cn.melribex.utils.Constants;

import java.time.Duration;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Vehicle;

@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {
    private static final String ADDRESS = "00:11:22:AA:BB:03";
    private Vehicle vehicle;

    @Before
    public void vehicleOn() throws Exception {
        Host.prepare();
        vehicle = new Vehicle(Vehicle.Kind.FIGHTER, "DOC FIGHTER", ADDRESS, "1234");
        vehicle.powerOn();
    }

    @Test
    public void reconnectsToTheSavedBondedVehicleAndSwipesItsPages() {
        MyApplication.preferences.edit().putString(Constants.PREFENCES_LAST_DEVICE_ADDRESS, ADDRESS)
                .putString(Constants.PREFERENCES_OLD_PASSWORD, "1234").commit();
        vehicle.bond();
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        Host.idle();
        assertTrue(vehicle.connected());
        assertEquals(1, shadowOf(vehicle.device).getBluetoothGatts().size());
        assertEquals("CODE=1234", vehicle.commands.get(0));

        ViewFlipper flipper = connect.findViewById(R.id.viewFlipper);
        flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 100, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals("DOC+ SKATE", ((TextView) connect.findViewById(R.id.connect_num)).getText().toString());
    }

    @Test
    public void takesTheSearchResultWithoutASecondConnection() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>());
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        connect.findViewById(R.id.connect).performClick();
        Activity search = Host.follow(connect);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((RecyclerView) search.findViewById(R.id.search_bluetooth_recycleview)).getChildAt(0).performClick();
        Host.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("1234");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        shadowOf(connect).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        Host.idle();
        assertTrue(vehicle.connected());
        assertEquals(1, shadowOf(vehicle.device).getBluetoothGatts().size());
    }
}
