/*
 * Builds the state each vehicle test starts from and reads the screens back. vehicle() stores the
 * preferences the app reconnects with: not first launch, last address, password and unit. It then
 * creates and powers a Vehicle with the same address and password, and the tests launch the app
 * after it. The other helpers click, touch or advance the main looper, then read text or image
 * resource ids from views.
 */
package com.cn.melribex.vehicle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.melribex.Host;
import com.cn.melribex.MyApplication;
import com.cn.melribex.utils.Constants;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.Vehicle;

/** A saved, powered vehicle the app reconnects to on its start, and the screens' readings. */
final class Rig {
    private Rig() {
    }

    static Vehicle vehicle(Vehicle.Kind kind, String unit) throws Exception {
        Host.prepare();
        // The address and password stored here match those given to the Vehicle below, so the
        // saved entry points at it.
        MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_FIRST_LAUNCHING, false)
                .putString(Constants.PREFENCES_LAST_DEVICE_ADDRESS, "00:11:22:AA:BB:04")
                .putString(Constants.PREFERENCES_OLD_PASSWORD, "1234")
                .putString(Constants.PREFERENCES_UNIT_STATE, unit).commit();
        Vehicle vehicle = new Vehicle(kind, "DOC", "00:11:22:AA:BB:04", "1234");
        vehicle.powerOn();
        return vehicle;
    }

    /** Host.follow, keeping the controller for the screen's later lifecycle. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // Builds the activity from the intent the previous screen started and runs it up to
        // resumed, returning the controller for later lifecycle steps.
        ActivityController<T> next = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
        Host.idle();
        return next;
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms, running every task due in that span, delayed
        // ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static int image(Activity screen, int id) {
        // Returns the resource id the drawable was loaded from, so tests can compare it with
        // R.mipmap ids.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Runs whatever the click posted before the caller asserts.
        Host.idle();
    }

    static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0, and the coordinates are in the view's
        // own space.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        Host.idle();
    }

    static String last(Vehicle vehicle) {
        // Last command the vehicle received; fails with an index error if none was sent.
        return vehicle.commands.get(vehicle.commands.size() - 1);
    }
}
