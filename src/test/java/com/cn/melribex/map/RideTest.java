/*
 * Runs rides on the Sport tab of a launched app, with a powered vehicle it reconnects to, and
 * checks what each ride records. The helpers here build GPS readings on a grid along latitude,
 * feed them through the location manager shadow and read the resulting Google map; MapTest and
 * HistoryTest reuse them. A ride goes through start, readings, an optional pause and resume, and
 * finish. Finishing writes one GPSInfo row and opens the summary screen, and when the user is
 * logged in it also posts the ride to the account server.
 */
package com.cn.melribex.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cn.melribex.Host;
import com.cn.melribex.MyApplication;
import com.cn.melribex.R;
import com.cn.melribex.activity.FragmentSport;
import com.cn.melribex.database.GPSInfo;
import com.cn.melribex.database.GPSInfoService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AccountServer;
import standin.Vehicle;

/**
 * A ride on the Sport tab, from the app's start: GPS fixes, a speed frame, pause, resume, finish.
 */
@RunWith(RobolectricTestRunner.class)
public class RideTest {

    /** About 4.4 m of latitude. */
    static final double STEP = 0.00004;
    /**
     * at(n) is built from this origin by n steps north, with the longitude kept at 9.0.
     */
    static final double LAT = 45.0, LNG = 9.0;
    /**
     * Static and only ever increased, so each new reading is stamped 2 s of elapsed time after the
     * previous one.
     */
    private static long nanos;

    Vehicle vehicle;
    Activity main;
    FragmentSport sport;

    /**
     * Runs before each test: a SKATE vehicle with km units, the launched app and the opened Sport
     * tab. It then picks the FragmentSport out of the activity's fragments so tests can call its
     * helpers directly; if none is attached, sport stays null.
     */
    @Before
    public void openSport() throws Exception {
        vehicle = connect(Vehicle.Kind.SKATE, "KM");
        main = Host.launch();
        click(R.id.main_bottom_sport);
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentSport) {
                sport = (FragmentSport) f;
            }
        }
    }

    /** Prepares the host and a powered vehicle of this kind that Host.launch() reconnects to. */
    static Vehicle connect(Vehicle.Kind kind, String unit) throws Exception {
        Host.prepare();
        // The saved address and password equal those of the vehicle made below, and the vehicle
        // kind is stored in lower case.
        MyApplication.preferences.edit().putBoolean("first_launcher", false).putString("unit_state", unit)
                .putString("lastVehicle", kind.name().toLowerCase(Locale.ROOT))
                .putString("LastDeviceAddress", "00:11:22:33:44:55").putString("oldPassword", "1234").commit();
        Vehicle vehicle = new Vehicle(kind, "DOC", "00:11:22:33:44:55", "1234");
        vehicle.powerOn();
        return vehicle;
    }

    /**
     * Clicks on the main activity and drains the looper, so the click's effects are visible to the
     * next line.
     */
    void click(int id) {
        main.findViewById(id).performClick();
        Host.idle();
    }

    static Location fix(double lat, double lng, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(nanos += 2_000_000_000L);
        return location;
    }

    /** Fixes through the location shadow, as the GPS provider delivers them. */
    static void simulate(Location... fixes) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (Location location : fixes) {
            shadowOf(manager).simulateLocation(location);
            // Idling after every reading makes the app process each one before the next arrives.
            Host.idle();
        }
    }

    /**
     * getMapAsync may deliver its callback later, so idling the looper lets it run. The
     * one-element array carries the map out of the callback, and null is returned if the callback
     * has not run.
     */
    static GoogleMap mapOf(SupportMapFragment fragment) {
        final GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        Host.idle();
        return map[0];
    }

    static List<LatLng> track(GoogleMap map) {
        List<Polyline> lines = map.getPolylines();
        // Only the last polyline in the map's list is read.
        return lines.get(lines.size() - 1).getPoints();
    }

    static LatLng at(int steps) {
        // For example, at(3) is (45.00012, 9.0), about 13.3 m north of at(0).
        return new LatLng(LAT + steps * STEP, LNG);
    }

    static Location fixAt(int steps) {
        // An accuracy of 5 m is close enough for the reading to count, unlike the 150 m reading
        // used further down.
        return fix(LAT + steps * STEP, LNG, 5);
    }

    @Test
    public void rideSavesDrawsAndOpensTheSummary() throws Exception {
        click(R.id.sport_button_start);
        simulate(fixAt(0), fixAt(1), fixAt(2));
        GoogleMap sportMap = mapOf((SupportMapFragment) sport.getChildFragmentManager().findFragmentById(R.id.map));
        // The first reading only seeds the track, so the drawn line starts at at(1).
        assertEquals(Arrays.asList(at(1), at(2)), track(sportMap));
        vehicle.speed = 20;
        // The vehicle's speed of 20 shows unchanged in KMH and becomes the ride's top speed.
        vehicle.report();
        Host.idle();
        assertEquals("Speed: 20.0 KMH", ((TextView) main.findViewById(R.id.sport_text_speed)).getText().toString());
        click(R.id.sport_button_pause);
        assertEquals("Resume", ((Button) main.findViewById(R.id.sport_button_pause)).getText().toString());
        click(R.id.sport_button_pause);
        // A reading after resume joins the same ride, which gives the three saved points at(1),
        // at(2) and at(3).
        simulate(fixAt(3));
        click(R.id.sport_button_finish);

        List<GPSInfo> rows = new GPSInfoService(main).findAll();
        assertEquals(1, rows.size());
        GPSInfo row = rows.get(0);
        JSONArray saved = new JSONArray(row.getLocation());
        assertEquals(3, saved.length());
        assertEquals(LAT + 3 * STEP, saved.getJSONObject(2).getDouble("latitude"), 1e-9);
        assertEquals("20.0", row.getTopSpeed());

        Intent summary = shadowOf(main).peekNextStartedActivity();
        assertEquals(ActivitiesToHistory.class.getName(), summary.getComponent().getClassName());
        assertEquals(row.getLocation(), summary.getStringExtra("location"));
        assertEquals(row.getTimeInterval(), summary.getStringExtra("timeInterval"));
        assertEquals(row.getTime(), summary.getStringExtra("time"));
        // The summary gets the distance rounded to two decimals in the default locale, while the
        // row keeps the unrounded value.
        assertEquals(String.format("%.2f", Double.parseDouble(row.getDistance())), summary.getStringExtra("distance"));
        assertEquals(row.getAvgSpeed(), summary.getStringExtra("avgSpeed"));
        assertEquals("20.0", summary.getStringExtra("topSpeed"));

        ActivitiesToHistory history = (ActivitiesToHistory) Host.follow(main);
        GoogleMap map = mapOf((SupportMapFragment) history.getSupportFragmentManager().findFragmentById(R.id.map));
        assertEquals(Arrays.asList(at(1), at(2), at(3)), track(map));
        // The start marker sits at the first saved point and the end marker at the last.
        assertEquals(at(1), map.getMarkers().get(0).getPosition());
        assertEquals(at(3), map.getMarkers().get(1).getPosition());
        assertEquals("Top speed: 20.0 KMH", ((TextView) history.findViewById(R.id.history_top_speed)).getText().toString());
    }

    @Test
    public void aSecondRideSavesOnlyItsOwnTrack() throws Exception {
        click(R.id.sport_button_start);
        simulate(fixAt(0), fixAt(1), fixAt(2));
        // finished while paused: the next ride starts unpaused
        click(R.id.sport_button_pause);
        click(R.id.sport_button_finish);
        assertEquals("Pause", ((Button) main.findViewById(R.id.sport_button_pause)).getText().toString());
        click(R.id.sport_button_start);
        // Both readings are saved as the second ride. At 45° one longitude step is about 3.1 m, so
        // the ride's distance stays far below 0.01.
        simulate(fix(LAT + 2 * STEP, LNG + STEP, 5), fix(LAT + 2 * STEP, LNG + 2 * STEP, 5));
        click(R.id.sport_button_finish);
        List<GPSInfo> rows = new GPSInfoService(main).findAll();
        assertEquals(2, rows.size());
        // newest first
        JSONArray second = new JSONArray(rows.get(0).getLocation());
        assertEquals(2, second.length());
        assertEquals(LNG + STEP, second.getJSONObject(0).getDouble("longitude"), 1e-9);
        assertTrue(Double.parseDouble(rows.get(0).getDistance()) < 0.01);
    }

    @Test
    public void closingTheAppDuringARideStopsItsClockAndTheLocationUpdates() throws Exception {
        click(R.id.sport_button_start);
        TextView time = (TextView) main.findViewById(R.id.sport_text_time);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause, stop and destroy run in the order the system uses when the activity is closed.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        instrumentation.callActivityOnDestroy(main);
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // After destroy, no location listener may remain registered.
        assertTrue(shadowOf(manager).getRequestLocationUpdateListeners().isEmpty());
        Host.idle();
        String shown = time.getText().toString();
        // If the ride clock still ticked, waiting 1.5 s and idling again would change the shown
        // text.
        Thread.sleep(1500);
        Host.idle();
        assertEquals(shown, time.getText().toString());
    }

    @Test
    public void finishingWithoutAFixSavesNothingAndSaysSo() {
        click(R.id.sport_button_start);
        // Finishing with no reading writes no row and shows the toast, but it still opens a
        // summary whose map has no markers.
        click(R.id.sport_button_finish);
        assertTrue(new GPSInfoService(main).findAll().isEmpty());
        assertEquals("no location!", ShadowToast.getTextOfLatestToast());
        Activity summary = Host.follow(main);
        assertTrue(mapOf((SupportMapFragment) ((FragmentActivity) summary).getSupportFragmentManager().findFragmentById(R.id.map)).getMarkers().isEmpty());
    }

    @Test
    public void onlyFixesOneToTenMetresApartAndAccurateCountWhileRiding() throws Exception {
        click(R.id.sport_button_start);
        // This reading is 0.000004° past fixAt(7), about 0.4 m, and it comes from the network
        // provider.
        Location jitter = fix(LAT + 7 * STEP + 0.000004, LNG, 5);
        jitter.setProvider(LocationManager.NETWORK_PROVIDER);
        // seed, a 22 m jump, a 4 m step at 150 m accuracy, a good step, 0.4 m of jitter
        simulate(fixAt(0), fixAt(5), fix(LAT + 6 * STEP, LNG, 150), fixAt(7), jitter);
        click(R.id.sport_button_pause);
        // A reading taken while paused is not saved.
        simulate(fixAt(8));
        click(R.id.sport_button_pause);
        // at(9) is two steps, about 8.9 m, from the saved at(7). That lies inside the 1 to 10 m
        // band, so this reading is kept.
        simulate(fixAt(9));
        click(R.id.sport_button_finish);
        JSONArray saved = new JSONArray(new GPSInfoService(main).findAll().get(0).getLocation());
        assertEquals(2, saved.length());
        assertEquals(LAT + 7 * STEP, saved.getJSONObject(0).getDouble("latitude"), 1e-9);
        assertEquals(LAT + 9 * STEP, saved.getJSONObject(1).getDouble("latitude"), 1e-9);
    }

    @Test
    public void distanceIsInMetresOnTheEarthSphere() {
        // Both expected values match a great-circle distance on a sphere of radius 6371 km. For
        // example, 0.00004° is 6.98e-7 rad, and 6.98e-7 × 6371000 m ≈ 4.448 m; one degree of
        // longitude at 60° N gives 55596.93 m.
        assertEquals(4.448, sport.getDistance(at(0), at(1)), 0.005);
        assertEquals(55596.93, sport.getDistance(new LatLng(60, 0), new LatLng(60, 1)), 0.1);
    }

    @Test
    public void trackJsonKeepsEveryPointInOrder() throws Exception {
        JSONArray points = new JSONArray();
        // The arguments go in as altitude, longitude and latitude, as the read-back keys show, and
        // the zero deltas below require every digit to survive the round trip.
        points.put(sport.changeDataToJson(120.5, 9.123456789, 45.987654321));
        points.put(sport.changeDataToJson(0, -0.5, -33.25));
        JSONArray back = new JSONArray(sport.changeJsonToData(points));
        assertEquals(2, back.length());
        assertEquals(120.5, back.getJSONObject(0).getDouble("altitude"), 0);
        assertEquals(9.123456789, back.getJSONObject(0).getDouble("longitude"), 0);
        assertEquals(45.987654321, back.getJSONObject(0).getDouble("latitude"), 0);
        assertEquals(-33.25, back.getJSONObject(1).getDouble("latitude"), 0);
        // An empty array converts to "[]".
        assertEquals("[]", sport.changeJsonToData(new JSONArray()));
    }

    @Test
    public void rideFinishedWhileLoggedInReachesTheServer() throws Exception {
        AccountServer.start();
        // nanoTime makes the email unique, so a ride already on the server cannot match it.
        String mail = "rider" + System.nanoTime() + "@example.com";
        // logged in on another screen while the Sport tab is kept
        MyApplication.preferences.edit().putBoolean("is_login", true).putString("name", mail).commit();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The pause and resume pair runs the activity through onResume with the login preferences
        // already written.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        click(R.id.sport_button_start);
        simulate(fixAt(0), fixAt(1), fixAt(2));
        click(R.id.sport_button_finish);
        GPSInfo row = new GPSInfoService(main).findAll().get(0);
        Map<String, String> posted = null;
        // Polls up to 400 times at 25 ms each, about 10 s in all, idling every time so main-thread
        // callbacks can run. If several rides match, the last one found is kept.
        for (int i = 0; i < 400 && posted == null; i++) {
            Thread.sleep(25);
            Host.idle();
            for (Map<String, String> ride : AccountServer.rides()) {
                posted = mail.equals(ride.get("email")) ? ride : posted;
            }
        }
        assertNotNull(posted);
        assertEquals(row.getLocation(), posted.get("location"));
        assertEquals(row.getTimeInterval(), posted.get("timeInterval"));
        assertEquals(row.getTime(), posted.get("time"));
        assertEquals(row.getTopSpeed(), posted.get("topSpeed"));
        // The posted distance is the row's value rounded to two decimals.
        assertEquals(String.format("%.2f", Double.parseDouble(row.getDistance())), posted.get("distance"));
    }
}
