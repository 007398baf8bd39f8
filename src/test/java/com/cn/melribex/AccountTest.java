/*
 * Robolectric tests of the account flows reached from the More tab: sign-up, log-in, forgotten
 * password, the info screens, and the account screen with logout. setUp starts the in-process
 * AccountServer, prepares the host and clears the first-launch flag. Each test then drives real
 * screens: open clicks an entry on MainActivity and builds the activity it started, fill sets
 * EditText fields, and submit clicks and polls until a toast appears or the screen finishes. The
 * assertions read the latest toast, MyApplication.preferences and the user map the server keeps.
 */
package com.cn.melribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cn.melribex.activity.ConnectActivity;
import com.cn.melribex.activity.ForgotPasswordActivity;
import com.cn.melribex.activity.LoginRegisterActivity;
import com.cn.melribex.more.AccountSettingActivity;
import com.cn.melribex.more.AppVersionActivity;
import com.cn.melribex.more.IntroductionActivity;
import com.cn.melribex.more.ProblemsActivity;
import com.cn.melribex.more.ServiceActivity;
import com.cn.melribex.more.TermsActivity;
import com.cn.melribex.more.UserManualActivity;
import com.cn.melribex.more.VideoActivity;
import com.cn.melribex.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * MainActivity as returned by launch. Every helper that clicks or reads views goes through it,
     * so launch must run first in each test.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        // Started before the app so that requests the screens send during the test reach
        // AccountServer. Its users() map is what register writes into and what the assertions
        // read.
        AccountServer.start();
        Host.prepare();
        // With the first-launch flag false, Host.launch lands on MainActivity instead of the
        // vehicle picker. commit writes synchronously, so the value is in place before the
        // launcher reads it.
        MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_FIRST_LAUNCHING, false).commit();
    }

    /** Starts the app on its More tab. */
    private void launch() {
        main = Host.launch();
        // The More tab holds the account entries and the name and avatar views that text and the
        // tests read.
        main.findViewById(R.id.main_bottom_more).performClick();
        // Runs the fragment switch that the click posted, before any view of the More tab is
        // looked up.
        Host.idle();
    }

    /** What the system does when a screen over MainActivity closes. */
    private void backToMain() {
        // Pausing then resuming MainActivity is the lifecycle a closed screen on top would cause.
        // The tests then check that the More tab shows the state now stored in preferences.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        Host.idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Puts a user straight into AccountServer's map, skipping the sign-up screen. The fresh mail
     * is both the key and the name field, and it is returned so the test can log in with it.
     */
    private static String register(String firstName, String password) {
        String mail = mail();
        Map<String, String> user = new HashMap<>();
        user.put("name", mail);
        user.put("password", password);
        user.put("firstName", firstName);
        AccountServer.users().put(mail, user);
        return mail;
    }

    /**
     * Clicks an entry on MainActivity and returns the screen that the click started, or null if it
     * started none.
     */
    private Activity open(int id) {
        main.findViewById(id).performClick();
        return Host.follow(main);
    }

    private static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Clicks and waits for the server's answer: a toast or the screen closing. */
    private static void submit(Activity screen, int id) throws InterruptedException {
        // Toast count before the click; a change in it is one of the two signs that the server has
        // answered.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(id).performClick();
        // Polls every 25 ms for at most 800 rounds, about 20 s, and runs the main looper each
        // round so the response can post its toast or finish the screen. The loop stops early on
        // either sign. If neither happens it simply returns, and the assertion after it fails.
        for (int i = 0; i < 800 && ShadowToast.shownToastCount() == toasts && !screen.isFinishing(); i++) {
            Thread.sleep(25);
            Host.idle();
        }
    }

    private static String mail() {
        return "rider" + System.nanoTime() + "@example.com";
    }

    @Test
    public void signUpChecksItsFieldsRegistersOnceAndSkips() throws Exception {
        launch();
        String mail = mail();
        Activity signUp = open(R.id.more_signup);
        fill(signUp, R.id.sign_edit_name, "Ann");
        fill(signUp, R.id.sign_edit_email, mail);
        // Name and mail but no password: the screen refuses with the sign_up_email_empty message.
        submit(signUp, R.id.sign_up);
        assertEquals(signUp.getString(R.string.sign_up_email_empty), ShadowToast.getTextOfLatestToast());
        fill(signUp, R.id.sign_edit_password, "secret");
        // A mail without an @ gets the format error and, as the next assertion shows, never
        // reaches the server's map.
        fill(signUp, R.id.sign_edit_email, "rider.example.com");
        submit(signUp, R.id.sign_up);
        assertEquals(signUp.getString(R.string.sign_up_email_error), ShadowToast.getTextOfLatestToast());
        assertFalse(AccountServer.users().containsKey("rider.example.com"));

        // With valid fields the server registers the user, the screen finishes and starts
        // ConnectActivity, and the credentials are saved with the login flag set.
        fill(signUp, R.id.sign_edit_email, mail);
        submit(signUp, R.id.sign_up);
        assertTrue(signUp.isFinishing());
        assertEquals(ConnectActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences preferences = MyApplication.preferences;
        assertTrue(preferences.getBoolean(Constants.PREFERENCES_ISLOGIN, false));
        assertEquals(mail, preferences.getString("name", ""));
        assertEquals("secret", preferences.getString("password", ""));
        assertEquals("Ann", AccountServer.users().get(mail).get("firstName"));
        // AccountServer records the scheme per path, and the register request must have used
        // https.
        assertEquals("https", AccountServer.scheme("/DOC/register.php"));

        // The same mail a second time: the server's refusal text becomes the toast, the screen
        // stays open and the first user's name is left untouched.
        Activity again = open(R.id.more_signup);
        fill(again, R.id.sign_edit_name, "Bob");
        fill(again, R.id.sign_edit_email, mail);
        fill(again, R.id.sign_edit_password, "other");
        submit(again, R.id.sign_up);
        assertEquals("This email is already registered", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        assertEquals("Ann", AccountServer.users().get(mail).get("firstName"));
        // Skip closes the screen without a new registration.
        again.findViewById(R.id.skip).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void logInChecksItsFieldsRefusesAWrongPasswordAndFillsTheMoreTab() throws Exception {
        // Registered directly in the server map with a picture URL, so the log-in response can
        // carry that URL into preferences.
        String mail = register("Cleo", "right");
        AccountServer.users().get(mail).put("picture", "http://203.0.113.10/DOC/upload/1.png");
        launch();
        Activity login = open(R.id.more_login);
        fill(login, R.id.login_edit_email, mail);
        // A mail with no password gives the same empty-field message as on sign-up.
        submit(login, R.id.login_button);
        assertEquals(login.getString(R.string.sign_up_email_empty), ShadowToast.getTextOfLatestToast());
        // The format check fires even though a password is now present.
        fill(login, R.id.login_edit_email, "cleo.example.com");
        fill(login, R.id.login_edit_password, "wrong");
        submit(login, R.id.login_button);
        assertEquals(login.getString(R.string.sign_up_email_error), ShadowToast.getTextOfLatestToast());
        // A well-formed mail with a wrong password: the server refuses, the screen stays open and
        // the login flag stays false.
        fill(login, R.id.login_edit_email, mail);
        submit(login, R.id.login_button);
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(MyApplication.preferences.getBoolean(Constants.PREFERENCES_ISLOGIN, false));

        // With the right password, the credentials and the server's picture URL are stored and the
        // screen closes.
        fill(login, R.id.login_edit_password, "right");
        submit(login, R.id.login_button);
        assertTrue(login.isFinishing());
        SharedPreferences preferences = MyApplication.preferences;
        assertEquals(mail, preferences.getString("name", ""));
        assertEquals("right", preferences.getString("password", ""));
        assertEquals("https", AccountServer.scheme("/DOC/login.php"));
        assertEquals("http://203.0.113.10/DOC/upload/1.png", preferences.getString(Constants.PREFENCES_PICTURE_PATH_INTERNET, ""));
        // Back on MainActivity, the More tab shows the first name from the server and hides its
        // login entry.
        backToMain();
        assertEquals("Cleo", text(R.id.more_name));
        assertEquals(View.GONE, main.findViewById(R.id.more_login).getVisibility());
    }

    @Test
    public void forgottenPasswordIsSentForAKnownMailOnly() throws Exception {
        String mail = register("Dan", "pw");
        launch();
        Activity login = open(R.id.more_login);
        login.findViewById(R.id.login_forgot).performClick();
        // The forgot link is started from the login screen, so it is followed from login, not from
        // main.
        Activity forgot = Host.follow(login);
        assertTrue(forgot instanceof ForgotPasswordActivity);
        // A fresh, unregistered mail gets the server's refusal text.
        fill(forgot, R.id.forgot_edit_email, mail());
        submit(forgot, R.id.send_email);
        assertEquals("This email is not registered", ShadowToast.getTextOfLatestToast());
        // The registered mail gets the app's own sent message.
        fill(forgot, R.id.forgot_edit_email, mail);
        submit(forgot, R.id.send_email);
        assertEquals(forgot.getString(R.string.forgot_password_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreTabEntriesOpenTheirScreens() {
        launch();
        // With nobody logged in, the account entry leads to LoginRegisterActivity rather than the
        // account screen.
        assertTrue(open(R.id.more_account) instanceof LoginRegisterActivity);
        // entries, screens and titles line up index by index; for example, index 0 is the
        // introduction entry, IntroductionActivity and introduction_title.
        int[] entries = {R.id.more_introduction, R.id.more_manual, R.id.more_videos, R.id.more_problems,
                R.id.more_service, R.id.more_terms, R.id.more_version};
        Class<?>[] screens = {IntroductionActivity.class, UserManualActivity.class, VideoActivity.class,
                ProblemsActivity.class, ServiceActivity.class, TermsActivity.class, AppVersionActivity.class};
        int[] titles = {R.string.introduction_title, R.string.manual_title, R.string.videos_title,
                R.string.problems_title, R.string.service_title, R.string.terms_title, R.string.version_title};
        // texts stops one short of entries. The version screen, index 6, has no text resource, so
        // the loop expects the literal Version 1.0 there.
        int[] texts = {R.string.introduction_text, R.string.manual_text, R.string.videos_text,
                R.string.problems_text, R.string.service_text, R.string.terms_text};
        for (int i = 0; i < entries.length; i++) {
            Activity screen = open(entries[i]);
            assertEquals(screens[i], screen.getClass());
            // Every info screen shares a top bar whose title is set per screen.
            assertEquals(main.getString(titles[i]), ((TextView) screen.findViewById(R.id.normal_top_bar_title)).getText().toString());
            String shown = ((TextView) screen.findViewById(R.id.more_info_text)).getText().toString();
            assertEquals(i < texts.length ? main.getString(texts[i]) : "Version 1.0", shown);
            // Back in the top bar finishes the screen. The next entry is still clicked on main,
            // which stayed created.
            screen.findViewById(R.id.normal_top_bar_back).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void accountShowsTheUserAndLogsOut() throws Exception {
        // A real 4x4 PNG on disk, so the More tab can load an avatar from the stored path instead
        // of the mipmap.
        File picture = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The logged-in state is written to preferences before launch, so no server call is
        // involved.
        MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_ISLOGIN, true)
                .putString("firstName", "Eve").putString("name", "eve@example.com")
                .putString(Constants.PREFENCES_PICTURE_PATH, picture.getPath())
                .putString(Constants.PREFENCES_PICTURE_PATH_INTERNET, "http://203.0.113.10/DOC/upload/2.png").commit();
        launch();
        assertEquals("Eve", text(R.id.more_name));
        ImageView avatar = (ImageView) main.findViewById(R.id.more_touxiang);
        // The avatar must come from the file, not from the default mipmap resource.
        assertNotEquals(R.mipmap.more_touxiang, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        Activity account = open(R.id.more_account);
        assertTrue(account instanceof AccountSettingActivity);
        assertEquals("Eve", ((TextView) account.findViewById(R.id.account_name)).getText().toString());
        assertEquals("eve@example.com", ((TextView) account.findViewById(R.id.account_email)).getText().toString());
        // Logout closes the screen and clears both the login flag and the stored picture URL.
        account.findViewById(R.id.account_logout).performClick();
        assertTrue(account.isFinishing());
        assertFalse(MyApplication.preferences.getBoolean(Constants.PREFERENCES_ISLOGIN, true));
        assertFalse(MyApplication.preferences.contains(Constants.PREFENCES_PICTURE_PATH_INTERNET));
        backToMain();
        // The name view falls back to the default name string, and the login entry shows again.
        assertEquals(main.getString(R.string.name), text(R.id.more_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.more_login).getVisibility());
        // the next user logs in on another screen and gets the default picture
        MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_ISLOGIN, true).putString("firstName", "Finn").commit();
        backToMain();
        // With the flag set but no picture URL stored, the resumed tab shows Finn with the default
        // mipmap avatar.
        assertEquals("Finn", text(R.id.more_name));
        assertEquals(R.mipmap.more_touxiang, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }
}
