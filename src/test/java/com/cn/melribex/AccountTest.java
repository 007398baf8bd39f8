package com.cn.melribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.cn.melribex.activity.ConnectActivity;
import com.cn.melribex.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Activity main;

    @Before
    public void setUp() throws Exception {
        AccountServer.start();
        Host.prepare();
        MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_FIRST_LAUNCHING, false).commit();
        main = Host.launch();
        main.findViewById(R.id.main_bottom_more).performClick();
        Host.idle();
    }

    private Activity open(int id) {
        main.findViewById(id).performClick();
        return Host.follow(main);
    }

    private static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Clicks and waits for the server's answer: a toast or the screen closing. */
    private static void submit(Activity screen, int id) throws InterruptedException {
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(id).performClick();
        for (int i = 0; i < 400 && ShadowToast.shownToastCount() == toasts && !screen.isFinishing(); i++) {
            Thread.sleep(25);
            Host.idle();
        }
    }

    private static String mail() {
        return "rider" + System.nanoTime() + "@example.com";
    }

    @Test
    public void signUpChecksItsFieldsRegistersOnceAndSkips() throws Exception {
        String mail = mail();
        Activity signUp = open(R.id.more_signup);
        fill(signUp, R.id.sign_edit_name, "Ann");
        fill(signUp, R.id.sign_edit_email, mail);
        submit(signUp, R.id.sign_up);
        assertEquals(signUp.getString(R.string.sign_up_email_empty), ShadowToast.getTextOfLatestToast());
        fill(signUp, R.id.sign_edit_password, "secret");
        fill(signUp, R.id.sign_edit_email, "rider.example.com");
        submit(signUp, R.id.sign_up);
        assertEquals(signUp.getString(R.string.sign_up_email_error), ShadowToast.getTextOfLatestToast());
        assertFalse(AccountServer.users().containsKey("rider.example.com"));

        fill(signUp, R.id.sign_edit_email, mail);
        submit(signUp, R.id.sign_up);
        assertTrue(signUp.isFinishing());
        assertEquals(ConnectActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences preferences = MyApplication.preferences;
        assertTrue(preferences.getBoolean(Constants.PREFERENCES_ISLOGIN, false));
        assertEquals(mail, preferences.getString("name", ""));
        assertEquals("secret", preferences.getString("password", ""));
        assertEquals("Ann", AccountServer.users().get(mail).get("firstName"));

        Activity again = open(R.id.more_signup);
        fill(again, R.id.sign_edit_name, "Bob");
        fill(again, R.id.sign_edit_email, mail);
        fill(again, R.id.sign_edit_password, "other");
        submit(again, R.id.sign_up);
        assertEquals("This email is already registered", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        assertEquals("Ann", AccountServer.users().get(mail).get("firstName"));
        again.findViewById(R.id.skip).performClick();
        assertTrue(again.isFinishing());
    }
}
