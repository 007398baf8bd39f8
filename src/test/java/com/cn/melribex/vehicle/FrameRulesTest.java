/*
 * Tests frame rules the vehicle screens depend on: the zero-bit checksum, the padding of a
 * one-digit hex byte, the clamping of battery values and the ten-byte frames of the M1. Each
 * vehicle test saves and powers a Vehicle through Rig, launches the app, idles the main looper so
 * reports arrive, and reads the dashboard or remote views.
 */
package com.cn.melribex.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.cn.melribex.Host;
import com.cn.melribex.R;
import com.cn.melribex.activity.DirectionActivity;
import com.cn.melribex.activity.LocationActivity;
import com.cn.melribex.activity.RemoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Vehicle;

/** The frame rules the vehicle screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {

    @Test
    public void checksumsCountZeroBitsAndOneDigitHexIsPadded() throws Exception {
        // Each checksum is the count of zero bits in the payload: 1E7F has 4 + 1 = 5, 0E23 has 5 +
        // 5 = 10, and FF has none.
        String[] values = {"1E7F", "0E23", "2F03", "00", "FF", "8F01"};
        int[] zeros = {5, 10, 9, 8, 0, 10};
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], zeros[i], RemoteActivity.getZeroOfTime(values[i]));
            // The remote and direction screens each hold their own count, so both are checked
            // against the same table.
            assertEquals(values[i], zeros[i], DirectionActivity.getZeroOfTime(values[i]));
        }

        Vehicle skate = Rig.vehicle(Vehicle.Kind.SKATE, "KM");
        Activity main = Host.launch();
        Rig.click(main, R.id.vehicle_lights);
        Activity remote = Host.follow(main);
        View throttle = remote.findViewById(R.id.remote_seek);
        // Touching the bottom of the vertical throttle sets it to zero; payload 1E00 has 4 + 8 =
        // 12 zeros, sent as 0C in two digits.
        Rig.touch(throttle, MotionEvent.ACTION_DOWN, 1, throttle.getHeight());
        assertEquals("AA1E000CBB", Rig.last(skate));
        // no direction reported yet: the speed step alone is padded to a byte
        View speed = remote.findViewById(R.id.remote_bottom_seek);
        Rig.touch(speed, MotionEvent.ACTION_DOWN, 0, 1);
        Rig.touch(speed, MotionEvent.ACTION_UP, 0, 1);
        assertEquals("AA0E020CBB", Rig.last(skate));
    }

    @Test
    public void batteryValuesAreClampedToOneHundred() throws Exception {
        Vehicle skate = Rig.vehicle(Vehicle.Kind.SKATE, "KM");
        // Set above 100 before launch, so the first report already carries the out-of-range value.
        skate.battery = 200;
        Activity main = Host.launch();
        Rig.idle(1000);
        assertEquals(R.mipmap.vehicle_battery_100, Rig.image(main, R.id.vehicle_battery));
        Rig.click(main, R.id.vehicle_lights);
        Activity remote = Host.follow(main);
        Rig.idle(1000);
        assertEquals("100%", Rig.text(remote, R.id.remote_battery_text));
        assertEquals(R.mipmap.remote_battery_100, Rig.image(remote, R.id.remote_battery_image));
    }

    @Test
    public void m1TenByteFramesCarryBatterySpeedTripAndOdometer() throws Exception {
        Vehicle m1 = Rig.vehicle(Vehicle.Kind.M1, "KM");
        m1.battery = 30;
        m1.speed = 25;
        m1.trip = 12.3;
        m1.odometer = 6605.1;
        Activity main = Host.launch();
        Rig.idle(1000);
        // An M1 has no lights row and no mode button on the dashboard.
        assertEquals(View.GONE, main.findViewById(R.id.li_lights).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mode_select).getVisibility());
        assertEquals(R.mipmap.m1_battery2, Rig.image(main, R.id.vehicle_battery));
        assertEquals("25.0", Rig.text(main, R.id.vehicle_speed_value));
        // The M1 needle is expected at 25 * 315 / 30 = 262.5 degrees for 25 km/h.
        assertEquals(262.5f, main.findViewById(R.id.vehicle_speed_pin).getRotation(), 0.01f);
        assertEquals("12.3", Rig.text(main, R.id.vehicle_trip_value));
        assertEquals("6605.1", Rig.text(main, R.id.vehicle_odo_value));

        m1.speed = 35;
        m1.battery = 255;
        Rig.idle(1000);
        // A reported 35 shows as 30.0, and battery 255 maps to the m1_battery4 image.
        assertEquals("30.0", Rig.text(main, R.id.vehicle_speed_value));
        assertEquals(R.mipmap.m1_battery4, Rig.image(main, R.id.vehicle_battery));
        Rig.click(main, R.id.vehicle_standby);
        // For an M1 the standby button opens LocationActivity.
        assertTrue(Host.follow(main) instanceof LocationActivity);
    }
}
