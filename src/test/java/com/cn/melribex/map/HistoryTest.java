/*
 * Checks the ride history reached from the Sport tab's top icon, the detail screen that one row
 * opens, and the seconds-to-clock formatting. Rides are written straight into the database through
 * GPSInfoService before the app starts, and the unit is set to Mile. Every value on screen is
 * therefore a conversion of the stored numbers, and the expected strings below trace each
 * conversion.
 */
package com.cn.melribex.map;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.melribex.Host;
import com.cn.melribex.MyApplication;
import com.cn.melribex.R;
import com.cn.melribex.database.GPSInfo;
import com.cn.melribex.database.GPSInfoService;
import com.google.android.gms.maps.SupportMapFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ride history, opened by the Sport tab's top icon.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Two points 0.0001° of latitude apart; the detail map's track must keep both of them.
     */
    private static final String TRACK = "[{\"altitude\":0,\"longitude\":9,\"latitude\":45},{\"altitude\":0,\"longitude\":9,\"latitude\":45.0001}]";

    private ActivitiesAcvitity openHistory() throws Exception {
        Host.prepare();
        MyApplication.preferences.edit().putBoolean("first_launcher", false).putString("unit_state", "Mile").commit();
        Activity main = Host.launch();
        main.findViewById(R.id.main_bottom_sport).performClick();
        Host.idle();
        main.findViewById(R.id.sport_top_iv).performClick();
        return (ActivitiesAcvitity) Host.follow(main);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void emptyHistorySaysSo() throws Exception {
        ActivitiesAcvitity history = openHistory();
        assertEquals(View.VISIBLE, history.findViewById(R.id.rides_empty).getVisibility());
        assertEquals(0, ((ListView) history.findViewById(R.id.rides_list)).getCount());
    }

    @Test
    public void historyListsRidesNewestFirstAndOpensOne() throws Exception {
        // Host.prepare returns the application context, which the database service is built on.
        GPSInfoService service = new GPSInfoService(Host.prepare());
        service.insert(new GPSInfo(TRACK, "1700000000", "1.5", "600", "18.0", "9.0"));
        // The arguments line up with the asserts below: track, time in seconds, distance, duration
        // in seconds, top speed, average speed. This row has the later time, so it must appear
        // first.
        service.insert(new GPSInfo(TRACK, "1700086400", "3.0", "3725", "20.0", "2.9"));
        ActivitiesAcvitity history = openHistory();
        ListView list = (ListView) history.findViewById(R.id.rides_list);
        // Laying the list out creates its row views; without this, getChildAt(0) has no row to
        // read.
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getCount());
        assertEquals(View.GONE, history.findViewById(R.id.rides_empty).getVisibility());
        View newest = list.getChildAt(0);
        // The stored time is in seconds, so 1700086400 becomes 1700086400000 ms before it is
        // formatted.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(1700086400000L));
        assertEquals(date, ((TextView) newest.findViewById(android.R.id.text1)).getText().toString());
        // The stored 3.0 becomes 3.0 × 0.6214 ≈ 1.86 Mile, and 3725 s is 1 h 2 min 5 s.
        assertEquals("1.86 Mile   01:02:05", ((TextView) newest.findViewById(android.R.id.text2)).getText().toString());

        list.performItemClick(newest, 0, 0);
        ActivitiesToHistory ride = (ActivitiesToHistory) Host.follow(history);
        assertEquals(date, text(ride, R.id.history_date));
        assertEquals("Time: 01:02:05", text(ride, R.id.history_time));
        assertEquals("Distance: 1.86 Mile", text(ride, R.id.history_distance));
        // 20.0 × 0.6214 ≈ 12.4 and 2.9 × 0.6214 ≈ 1.8, each shown to one decimal.
        assertEquals("Top speed: 12.4 MPH", text(ride, R.id.history_top_speed));
        assertEquals("Avg speed: 1.8 MPH", text(ride, R.id.history_avg_speed));
        assertEquals(2, RideTest.track(RideTest.mapOf((SupportMapFragment) ride.getSupportFragmentManager().findFragmentById(R.id.map))).size());
    }

    @Test
    public void clockTextIsHoursMinutesSeconds() {
        assertEquals("00:00:00", ChangeToHour.changeTomin(0));
        assertEquals("00:00:59", ChangeToHour.changeTomin(59));
        assertEquals("00:01:00", ChangeToHour.changeTomin(60));
        assertEquals("01:02:05", ChangeToHour.changeTomin(3725));
        // Hours do not wrap at 24: 100000 s = 27 × 3600 + 46 × 60 + 40.
        assertEquals("27:46:40", ChangeToHour.changeTomin(100000));
    }
}
