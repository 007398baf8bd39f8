/*
 * Tests the settings screen reached from the dashboard, the screens it opens, and the riding-mode
 * screen. open saves and powers a vehicle of a given kind, launches the app, follows into
 * SettingActivity and clicks one entry, keeping the vehicle in a field. Several tests keep an
 * ActivityController from Rig.follow to pause, stop and resume a screen. They need it because
 * opening and stopping a screen send start and end commands, and resuming rereads the saved
 * settings.
 */
package com.cn.melribex.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cn.melribex.Host;
import com.cn.melribex.MyApplication;
import com.cn.melribex.R;
import com.cn.melribex.activity.CheckInfoActivity;
import com.cn.melribex.activity.CyclocomputerActivity;
import com.cn.melribex.activity.LauncherActivity;
import com.cn.melribex.activity.MainActivity;
import com.cn.melribex.activity.ModeSelectActivity;
import com.cn.melribex.activity.ModityBluePwdActivity;
import com.cn.melribex.activity.SettingActivity;
import com.cn.melribex.activity.SystemInfoActivity;
import com.cn.melribex.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.Vehicle;

/** The dashboard's settings and riding mode screens and the screens the settings open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Vehicle vehicle;

    private Activity open(Vehicle.Kind kind, int entry) throws Exception {
        vehicle = Rig.vehicle(kind, "KM");
        Activity main = Host.launch();
        Rig.click(main, R.id.vehicle_setting);
        Activity setting = Host.follow(main);
        assertTrue(setting instanceof SettingActivity);
        Rig.click(setting, entry);
        return setting;
    }

    @Test
    public void theUnitChosenShowsOnTheDashboardOnItsResume() throws Exception {
        vehicle = Rig.vehicle(Vehicle.Kind.SKATE, "KM");
        // Starts from LauncherActivity instead of Host.launch so the dashboard's controller can be
        // kept.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Four simulated seconds let the launcher move on to the main screen.
        Rig.idle(4000);
        ActivityController<MainActivity> main = Rig.follow(launcher, MainActivity.class);
        Rig.click(main.get(), R.id.vehicle_setting);
        Activity setting = Host.follow(main.get());
        assertEquals(setting.getString(R.string.setting_title), Rig.text(setting, R.id.normal_top_bar_title));
        assertTrue(((RadioButton) setting.findViewById(R.id.setting_unit_km)).isChecked());
        // The dashboard is paused and stopped while settings is in front, so returning below goes
        // through its resume.
        main.pause().stop();

        Rig.click(setting, R.id.setting_unit_mile);
        // The choice is written to preferences at once, before settings closes.
        assertEquals("Mile", MyApplication.preferences.getString("unit_state", ""));
        Rig.click(setting, R.id.normal_top_bar_back);
        assertTrue(setting.isFinishing());
        main.start().resume();
        Host.idle();
        assertEquals(setting.getString(R.string.vehicle_mph), Rig.text(main.get(), R.id.vehicle_speed_unit));
        // On resume the dashboard picks up the unit without a restart; the mile dial's top mark
        // reads 30.
        assertEquals("30", Rig.text(main.get(), R.id.vehicle_speed_num));
        vehicle.speed = 20;
        Rig.idle(1000);
        // A later report of 20 km/h shows as 12.4 mph.
        assertEquals("12.4", Rig.text(main.get(), R.id.vehicle_speed_value));
    }

    @Test
    public void selfCheckMarksTheFaultOfEachReport() throws Exception {
        vehicle = Rig.vehicle(Vehicle.Kind.OFFROAD, "KM");
        // Bit 2 set, so row 3 should read as faulty; bit n maps to row n + 1.
        vehicle.selfCheck = 1 << 2;
        Activity main = Host.launch();
        Rig.click(main, R.id.vehicle_setting);
        Activity setting = Host.follow(main);
        Rig.click(setting, R.id.setting_check);
        ActivityController<CheckInfoActivity> check = Rig.follow(setting, CheckInfoActivity.class);
        // Opening the check screen sends the start frame 8F01 (3 + 7 = 10 zeros, checksum 0A).
        assertTrue(vehicle.commands.contains("AA8F010ABB"));
        TextView row3 = (TextView) check.get().findViewById(R.id.resul3);
        assertEquals(check.get().getString(R.string.fault), row3.getText().toString());
        assertEquals(Color.RED, row3.getCurrentTextColor());
        assertEquals(check.get().getString(R.string.ok), Rig.text(check.get(), R.id.resul1));
        // a dialog over the screen leaves the check on
        check.pause().resume();
        // Pausing and resuming sends nothing new, so the check stays running.
        assertEquals("AA8F010ABB", Rig.last(vehicle));

        vehicle.selfCheck = 1 << 9;
        check.pause().stop();
        // Stopping the screen ends the check with 8F00.
        assertEquals("AA8F000BBB", Rig.last(vehicle));
        check.start().resume();
        Host.idle();
        // On restart the rows are rebuilt from the new report: row 3 is clear again and row 10,
        // for bit 9, shows the fault.
        assertEquals(check.get().getString(R.string.ok), row3.getText().toString());
        assertFalse(row3.getCurrentTextColor() == Color.RED);
        assertEquals(check.get().getString(R.string.fault), Rig.text(check.get(), R.id.resul10));
        // a ten-byte a3 report (fault bit 2: row 3) reaches an off-road's rows too
        vehicle.send(new byte[]{(byte) 0xAA, (byte) 0xA3, 0, 0x04, 0, 0, 0, 0, 0x1D, (byte) 0xBB});
        Host.idle();
        assertEquals(check.get().getString(R.string.fault), row3.getText().toString());
    }

    @Test
    public void systemInfoAsksForAndShowsTheVersions() throws Exception {
        Activity setting = open(Vehicle.Kind.OFFROAD, R.id.setting_system_info);
        ActivityController<SystemInfoActivity> info = Rig.follow(setting, SystemInfoActivity.class);
        // Opening the screen asks for the versions with 9F01, and the hardware and software fields
        // show the reported 1.2 and 2.3.
        assertTrue(vehicle.commands.contains("AA9F0109BB"));
        assertEquals("1.2", Rig.text(info.get(), R.id.setting_system_info_hard));
        assertEquals("2.3", Rig.text(info.get(), R.id.setting_system_info_soft));
        info.pause().stop();
        // Stopping the screen sends 9F00 (2 + 8 = 10 zeros, checksum 0A).
        assertEquals("AA9F000ABB", Rig.last(vehicle));
    }

    @Test
    public void passwordChangeRefusesAMismatchThenSendsScAndRc() throws Exception {
        Activity setting = open(Vehicle.Kind.SKATE, R.id.setting_password);
        Activity pwd = Host.follow(setting);
        assertTrue(pwd instanceof ModityBluePwdActivity);
        ((EditText) pwd.findViewById(R.id.edit_old_password)).setText("1234");
        ((EditText) pwd.findViewById(R.id.edit_new_password)).setText("5678");
        ((EditText) pwd.findViewById(R.id.edit_re_new_password)).setText("5679");
        int sent = vehicle.commands.size();
        Rig.click(pwd, R.id.modity_pwd_btn);
        // When the two new entries differ, a toast names the mismatch and no command is sent.
        assertEquals(pwd.getString(R.string.password_new_pwd_not_match), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, vehicle.commands.size());

        ((EditText) pwd.findViewById(R.id.edit_re_new_password)).setText("5678");
        Rig.click(pwd, R.id.modity_pwd_btn);
        // A matching pair sends SC+ with the new password, and the vehicle takes it.
        assertEquals("SC+5678", Rig.last(vehicle));
        assertEquals("5678", vehicle.password);
        Rig.idle(300);
        // RC follows 300 ms later.
        assertEquals("RC", Rig.last(vehicle));
        // the new password is the one the app knows now, for a second change and the next start
        ((EditText) pwd.findViewById(R.id.edit_old_password)).setText("5678");
        ((EditText) pwd.findViewById(R.id.edit_new_password)).setText("9753");
        ((EditText) pwd.findViewById(R.id.edit_re_new_password)).setText("9753");
        Rig.click(pwd, R.id.modity_pwd_btn);
        assertEquals("SC+9753", Rig.last(vehicle));
        // Checked in preferences, where Rig.vehicle stored the password the app started with.
        assertEquals("9753", MyApplication.preferences.getString(Constants.PREFERENCES_OLD_PASSWORD, null));
    }

    @Test
    public void lightModeIsKeptAndResentOnOpen() throws Exception {
        Activity setting = open(Vehicle.Kind.M1, R.id.setting_light_mode);
        Activity light = Host.follow(setting);
        assertTrue(light instanceof CyclocomputerActivity);
        // Opening the light screen sends a mode at once, L3 here.
        assertEquals("+TIM=L3", Rig.last(vehicle));
        Rig.click(light, R.id.cyclo_high_btn);
        assertEquals("+TIM=L7", Rig.last(vehicle));
        // The high button sends L7 and saves mode_3 under m1_light_mode.
        assertEquals("mode_3", MyApplication.preferences.getString("m1_light_mode", ""));
        Rig.click(light, R.id.normal_top_bar_back);
        assertTrue(light.isFinishing());

        Rig.click(setting, R.id.setting_light_mode);
        light = Host.follow(setting);
        // Reopening resends the saved L7 and selects the high button, not the low one.
        assertEquals("+TIM=L7", Rig.last(vehicle));
        assertTrue(light.findViewById(R.id.cyclo_high_btn).isSelected());
        assertFalse(light.findViewById(R.id.cyclo_low_btn).isSelected());
    }

    @Test
    public void ridingModeShowsTheSavedOneAndSendsTheChoice() throws Exception {
        vehicle = Rig.vehicle(Vehicle.Kind.OFFROAD, "KM");
        // Saved before launch, so the mode screen opens with intermediate checked.
        MyApplication.preferences.edit().putString("mode_select", "intermediate").commit();
        Activity main = Host.launch();
        Rig.click(main, R.id.vehicle_mode);
        Activity mode = Host.follow(main);
        assertTrue(mode instanceof ModeSelectActivity);
        assertTrue(((RadioButton) mode.findViewById(R.id.mode_intermediate)).isChecked());
        int sent = vehicle.commands.size();
        Rig.click(mode, R.id.mode_beginner);
        // Exactly one frame per choice: beginner sends 2F01 (3 + 7 = 10 zeros, checksum 0A), and
        // the choice is saved.
        assertEquals(sent + 1, vehicle.commands.size());
        assertEquals("AA2F010ABB", Rig.last(vehicle));
        assertEquals("beginner", MyApplication.preferences.getString("mode_select", ""));
        Rig.click(mode, R.id.mode_advanced);
        // Advanced sends 2F03, whose 3 + 6 = 9 zeros give checksum 09.
        assertEquals("AA2F0309BB", Rig.last(vehicle));
    }
}
