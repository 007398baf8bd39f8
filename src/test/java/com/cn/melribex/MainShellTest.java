/*
 * Robolectric test of MainActivity's bottom tabs and its double back press. It launches past the
 * first run and checks that each tab button shows its fragment in the container. It then presses
 * back once for the exit toast and a second time, where the process exit is caught by a
 * SecurityManager that turns System.exit into an exception.
 */
package com.cn.melribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cn.melribex.activity.FragmentMore;
import com.cn.melribex.activity.FragmentSport;
import com.cn.melribex.activity.FragmentVehicle;
import com.cn.melribex.activity.LauncherActivity;
import com.cn.melribex.activity.MainActivity;

import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    @Test
    public void tabsSwitchTheFragmentsAndBackTwiceClosesEveryScreen() throws Exception {
        Host.prepare();
        // With first_launcher false, the launcher goes straight to MainActivity instead of the
        // vehicle picker.
        MyApplication.preferences.edit().putBoolean("first_launcher", false).commit();
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Activity main = Host.follow(launcher);
        assertTrue(main instanceof MainActivity);
        assertTrue(shown(main) instanceof FragmentVehicle);

        main.findViewById(R.id.main_bottom_sport).performClick();
        Host.idle();
        assertTrue(shown(main) instanceof FragmentSport);
        main.findViewById(R.id.main_bottom_more).performClick();
        Host.idle();
        assertTrue(shown(main) instanceof FragmentMore);
        main.findViewById(R.id.main_bottom_vehicle).performClick();
        Host.idle();
        assertTrue(shown(main) instanceof FragmentVehicle);

        // The first back press only shows the exit warning and leaves the screen open.
        main.onBackPressed();
        assertEquals(main.getString(R.string.toast_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, so installing and later removing this manager
        // succeeds. checkExit throws with the status, so the exit call comes back as an exception
        // the test can inspect.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onBackPressed();
            fail("the second back press within 2 s exits the process");
        } catch (SecurityException expected) {
            // The exit status must be 0, and by then both MainActivity and the launcher must be
            // finishing.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored in finally, so the previous manager is back even when the assertion fails.
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing());
        assertTrue(launcher.isFinishing());
    }

    /** The one tab fragment the user sees. */
    private static Fragment shown(Activity main) {
        // Fails if more than one visible fragment sits in the container, and returns null if none
        // does.
        Fragment visible = null;
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible() && fragment.getId() == R.id.fragment_container) {
                assertEquals(null, visible);
                visible = fragment;
            }
        }
        return visible;
    }
}
