/*
 * Tests the first tab of MainActivity as frames from a saved Vehicle arrive: readings, units, the
 * speed needle, the battery image and the reset on disconnect. Each test builds a powered vehicle
 * through Rig and launches the app. It then sets the vehicle's fields, calls report to send them
 * and advances the main looper with Rig.idle before reading the views. Buttons are checked by the
 * frame they send, read back from the vehicle's command list, and by the screen they open.
 */
package com.cn.melribex.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cn.melribex.Host;
import com.cn.melribex.MyApplication;
import com.cn.melribex.R;
import com.cn.melribex.activity.LocationActivity;
import com.cn.melribex.activity.MainActivity;
import com.cn.melribex.activity.ModeSelectActivity;
import com.cn.melribex.activity.SettingActivity;
import com.cn.melribex.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import standin.Vehicle;

/** FragmentVehicle, the first tab of MainActivity, fed by the vehicle's frames. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void skateInKmShowsItsFramesAndResetsOnDisconnect() throws Exception {
        Vehicle skate = Rig.vehicle(Vehicle.Kind.SKATE, "KM");
        Activity main = Host.launch();
        // The second command the app sends after reconnecting is the device id request.
        assertEquals("GETDEVID", skate.commands.get(1));
        assertEquals("skate", MyApplication.preferences.getString("lastVehicle", ""));
        // In km/h the dial's top mark reads 50, and the needle turns 315 degrees across that
        // range, so 25 gives 25 * 315 / 50 = 157.5.
        assertEquals("50", Rig.text(main, R.id.vehicle_speed_num));
        // For a skate the lights button is labelled as the remote, which it opens.
        assertEquals(main.getString(R.string.remote), Rig.text(main, R.id.vehicle_lights_tv));

        skate.speed = 25;
        skate.battery = 90;
        skate.trip = 12.3;
        skate.odometer = 456.7;
        skate.report();
        Rig.idle(500);
        assertEquals("25.0", Rig.text(main, R.id.vehicle_speed_value));
        assertEquals(main.getString(R.string.vehicle_km_h), Rig.text(main, R.id.vehicle_speed_unit));
        assertEquals(157.5f, main.findViewById(R.id.vehicle_speed_pin).getRotation(), 0.01f);
        assertEquals(R.mipmap.vehicle_battery_100, Rig.image(main, R.id.vehicle_battery));
        assertEquals("12.3", Rig.text(main, R.id.vehicle_trip_value));
        assertEquals("456.7", Rig.text(main, R.id.vehicle_odo_value));

        // After the vehicle drops the link, every reading returns to zero and the needle returns
        // to rest.
        skate.drop();
        Rig.idle(500);
        assertEquals("0.0", Rig.text(main, R.id.vehicle_speed_value));
        assertEquals("0", Rig.text(main, R.id.vehicle_trip_value));
        assertEquals("0", Rig.text(main, R.id.vehicle_odo_value));
        assertEquals(R.mipmap.vehicle_battery_0, Rig.image(main, R.id.vehicle_battery));
        assertEquals(0f, main.findViewById(R.id.vehicle_speed_pin).getRotation(), 0.01f);
    }

    @Test
    public void fighterAfterASkateShowsLightsAndItsFramesInMile() throws Exception {
        Vehicle fighter = Rig.vehicle(Vehicle.Kind.FIGHTER, "Mile");
        Activity main = Host.launch();
        assertEquals("fighter", MyApplication.preferences.getString("lastVehicle", ""));
        assertEquals(main.getString(R.string.vehicle_lights), Rig.text(main, R.id.vehicle_lights_tv));

        fighter.speed = 20;
        fighter.battery = 50;
        fighter.trip = 12.3;
        fighter.odometer = 1000;
        fighter.report();
        Rig.idle(500);
        // In miles the reported 20 km/h shows as 20 * 0.6213712 = 12.43, rounded to 12.4; trip
        // 12.3 becomes 7.6 and odometer 1000 becomes 621.4.
        assertEquals("12.4", Rig.text(main, R.id.vehicle_speed_value));
        assertEquals(main.getString(R.string.vehicle_mph), Rig.text(main, R.id.vehicle_speed_unit));
        // For the fighter in miles the expected angle is the converted speed times 315 over 18,
        // about 217.5 degrees.
        assertEquals(20 * 0.6213712 * 315 / 18, main.findViewById(R.id.vehicle_speed_pin).getRotation(), 0.01);
        assertEquals(R.mipmap.vehicle_battery_50, Rig.image(main, R.id.vehicle_battery));
        assertEquals("7.6", Rig.text(main, R.id.vehicle_trip_value));
        assertEquals("621.4", Rig.text(main, R.id.vehicle_odo_value));
    }

    @Test
    public void withoutBluetoothTheDashboardClosesItsScreen() throws Exception {
        Host.prepare();
        MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_FIRST_LAUNCHING, false).commit();
        // With no Bluetooth adapter the main screen must finish itself during setup.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(main.get().isFinishing());
        // Takes the finishing activity through the rest of its lifecycle.
        main.pause().stop().destroy();
    }

    @Test
    public void lightsAndStandbySendByTheStateLastReportedOtherButtonsOpenTheirScreens() throws Exception {
        Vehicle offroad = Rig.vehicle(Vehicle.Kind.OFFROAD, "KM");
        Activity main = Host.launch();
        Rig.click(main, R.id.vehicle_lights);
        // Lights on sends payload 3F01, whose bits hold 2 + 7 = 9 zeros, so the checksum byte is
        // 09.
        assertEquals("AA3F0109BB", Rig.last(offroad));
        Rig.idle(100);
        // By now the vehicle has reported its lights on, and the button shows as selected.
        assertTrue(offroad.lights && main.findViewById(R.id.vehicle_lights).isSelected());
        Rig.click(main, R.id.vehicle_lights);
        // The second click sends off, 3F00 with 10 zeros and checksum 0A, because the last report
        // said the lights were on.
        assertEquals("AA3F000ABB", Rig.last(offroad));

        Rig.click(main, R.id.vehicle_standby);
        assertEquals("AA0F010BBB", Rig.last(offroad));
        Rig.idle(100);
        Rig.click(main, R.id.vehicle_standby);
        // The vehicle reported itself started after the first frame, so the second click sends the
        // stop frame 0F00, with 12 zeros and checksum 0C.
        assertEquals("AA0F000CBB", Rig.last(offroad));
        offroad.started = true;
        offroad.report();
        Rig.idle(100);
        Rig.click(main, R.id.vehicle_standby);
        // With started reported true, the click again sends stop, and both the vehicle and the
        // button end up off.
        assertEquals("AA0F000CBB", Rig.last(offroad));
        assertTrue(!offroad.started && !main.findViewById(R.id.vehicle_standby).isSelected());

        Rig.click(main, R.id.vehicle_mode);
        assertTrue(Host.follow(main) instanceof ModeSelectActivity);
        Rig.click(main, R.id.vehicle_setting);
        assertTrue(Host.follow(main) instanceof SettingActivity);
    }
}
