/*
 * Robolectric tests of the app's first start and of returning to the splash. The first test
 * follows a fresh install from the vehicle picker, through the swiped welcome pages, to
 * MainActivity, and checks that a later launch skips both. The second checks that the splash
 * finishes when resumed after starting its screen, and that destroying a launcher which bound
 * nothing calls no unbind.
 */
package com.cn.melribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cn.melribex.activity.LauncherActivity;
import com.cn.melribex.activity.MainActivity;
import com.cn.melribex.activity.SelectVichelActivity;
import com.cn.melribex.activity.WelcomeIntroductionActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void firstRunPicksTheVehicleShowsItsIntroAndLaterLaunchesGoStraightToMain() throws Exception {
        Host.prepare();
        Activity select = Host.launch();
        assertTrue(select instanceof SelectVichelActivity);

        // The third picker button, once confirmed, stores m1 as the last vehicle and finishes the
        // picker.
        select.findViewById(R.id.selector_car3_btn).performClick();
        Host.idle();
        select.findViewById(R.id.confirm_btn).performClick();
        assertEquals("m1", MyApplication.preferences.getString("lastVehicle", ""));
        assertTrue(select.isFinishing());

        Activity welcome = Host.follow(select);
        assertTrue(welcome instanceof WelcomeIntroductionActivity);
        // The welcome texts are the m1 variants, matching the stored vehicle.
        assertEquals(welcome.getString(R.string.m1_wel_text1), text(welcome, R.id.wel_text1));
        assertEquals(welcome.getString(R.string.m1_wel_content2), text(welcome, R.id.wel_content2));

        View flipper = welcome.findViewById(R.id.viewFlipper);
        // A 50-pixel swipe from x 500 to 450 starts nothing. Of the two 400-pixel swipes from 500
        // to 100, the first starts nothing and the second starts MainActivity.
        swipe(flipper, 500, 450);
        assertEquals(null, Host.follow(welcome));
        swipe(flipper, 500, 100);
        assertEquals(null, Host.follow(welcome));
        swipe(flipper, 500, 100);
        Activity main = Host.follow(welcome);
        assertTrue(main instanceof MainActivity);
        // Reaching main clears first_launcher, so the launch below goes straight to MainActivity.
        assertFalse(MyApplication.preferences.getBoolean("first_launcher", true));

        assertTrue(Host.launch() instanceof MainActivity);
    }

    @Test
    public void backFromTheScreenAfterTheSplashLeavesTheApp() throws Exception {
        Application app = Host.prepare();
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNotNull(shadowOf(launcher.get()).getNextStartedActivity());
        // Leaving and re-entering the splash after it has started its screen: on resume it
        // finishes instead of starting another one.
        launcher.pause().stop();
        launcher.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(launcher.get().isFinishing());
        assertNull(shadowOf(launcher.get()).getNextStartedActivity());

        // a launcher that found the service running bound nothing, so it unbinds nothing
        ActivityController<LauncherActivity> again = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Makes any unbindService call throw, so the destroy below passes only if this launcher
        // unbinds nothing.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        again.pause().stop().destroy();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A down and an up 100 ms apart at height 300; only the x positions differ between calls.
     */
    private static void swipe(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 300, 0));
        Host.idle();
    }
}
