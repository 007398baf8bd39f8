/*
 * Tests RemoteActivity, reached from a skate dashboard's lights button, and DirectionActivity,
 * reached from the remote. openRemote saves and powers a skate, launches the app and follows the
 * started screen. It keeps the vehicle in a field so each test can read its state and command
 * list. The throttle, speed bar and direction button are driven by touches and clicks, and each is
 * checked by the frame sent and by the vehicle's resulting state.
 */
package com.cn.melribex.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.cn.melribex.Host;
import com.cn.melribex.R;
import com.cn.melribex.activity.DirectionActivity;
import com.cn.melribex.activity.RemoteActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Vehicle;

/** The skate's remote, opened by the dashboard's lights button, and its direction screen. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {
    private Vehicle skate;

    private Activity openRemote() throws Exception {
        skate = Rig.vehicle(Vehicle.Kind.SKATE, "KM");
        Activity main = Host.launch();
        Rig.click(main, R.id.vehicle_lights);
        Activity remote = Host.follow(main);
        assertTrue(remote instanceof RemoteActivity);
        return remote;
    }

    @Test
    public void throttleSnapsBackToNeutralAndTheSpeedBarSendsItsStep() throws Exception {
        Activity remote = openRemote();
        SeekBar throttle = (SeekBar) remote.findViewById(R.id.remote_seek);
        // The throttle is drawn vertically, so the touches below move along y, with y = 0 at the
        // top for full throttle.
        assertTrue(throttle.getHeight() > throttle.getWidth());
        Rig.touch(throttle, MotionEvent.ACTION_DOWN, 1, throttle.getHeight() / 2f);
        // Dragging to the top gives progress 255, which the vehicle receives as throttle 0xFF.
        Rig.touch(throttle, MotionEvent.ACTION_MOVE, 1, 0);
        assertEquals(255, throttle.getProgress());
        assertEquals(0xFF, skate.throttle);
        int before = Collections.frequency(skate.commands, "AA1E7F05BB");
        Rig.touch(throttle, MotionEvent.ACTION_UP, 1, 0);
        // Releasing returns the bar to 127, the neutral value.
        assertEquals(127, throttle.getProgress());
        assertEquals(0x7F, skate.throttle);
        Rig.idle(1000);
        // Neutral keeps being resent: five more 1E7F frames arrive within one simulated second.
        assertEquals(before + 5, Collections.frequency(skate.commands, "AA1E7F05BB"));

        skate.battery = 60;
        skate.speedStep = 2;
        Rig.idle(1000);
        assertEquals("60%", Rig.text(remote, R.id.remote_battery_text));
        SeekBar speed = (SeekBar) remote.findViewById(R.id.remote_bottom_seek);
        // The bar shows the reported step minus one, so step 2 is progress 1.
        assertEquals(1, speed.getProgress());
        // A tap at the right end picks the last position, progress 4, which the vehicle stores as
        // step 5.
        Rig.touch(speed, MotionEvent.ACTION_DOWN, speed.getWidth() - 1, 1);
        Rig.touch(speed, MotionEvent.ACTION_UP, speed.getWidth() - 1, 1);
        Rig.idle(100);
        assertEquals(4, speed.getProgress());
        assertEquals("AA0E1A0ABB", Rig.last(skate));
        assertEquals(5, skate.speedStep);
    }

    @Test
    public void directionShowsTheReportedOneAndSwitchesIt() throws Exception {
        Activity remote = openRemote();
        Rig.click(remote, R.id.remote_direction);
        Activity direction = Host.follow(remote);
        assertTrue(direction instanceof DirectionActivity);
        Rig.idle(1000);
        // The direction the skate reports, forward, is shown once reports have arrived.
        assertEquals(direction.getString(R.string.forward), Rig.text(direction, R.id.direction_text));

        Rig.click(direction, R.id.direction_image_button);
        // Switching to back sends 0E22 (5 + 6 = 11 zeros, checksum 0B), and switching forward
        // again sends 0E12.
        assertEquals("AA0E220BBB", Rig.last(skate));
        assertTrue(!skate.forward);
        Rig.idle(100);
        assertEquals(direction.getString(R.string.back), Rig.text(direction, R.id.direction_text));
        assertEquals(R.mipmap.direction_back, Rig.image(direction, R.id.direction_image));
        Rig.click(direction, R.id.direction_image_button);
        assertEquals("AA0E120BBB", Rig.last(skate));
        assertTrue(skate.forward);
    }
}
