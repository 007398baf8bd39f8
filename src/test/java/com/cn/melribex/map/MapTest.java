/*
 * Checks when the main screen's map and the vehicle location screen set themselves up from
 * location data. Each test controls permissions and the last known or simulated GPS reading
 * through the location shadow. It then reads the map held by the activity's R.id.map fragment.
 * Positions are compared against RideTest.at, so a reading made by fixAt(n) is expected back as
 * at(n).
 */
package com.cn.melribex.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;

import com.cn.melribex.Host;
import com.cn.melribex.MyApplication;
import com.cn.melribex.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Vehicle;

/**
 * MainActivity's map and the m1's vehicle location screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * Works for any activity whose layout holds a SupportMapFragment under R.id.map.
     */
    private static GoogleMap mapOf(Activity activity) {
        return RideTest.mapOf((SupportMapFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.map));
    }

    private static Activity openLocation(Activity main) {
        // The standby view on the main screen opens the location screen, which Host.follow then
        // hands back.
        main.findViewById(R.id.vehicle_standby).performClick();
        return Host.follow(main);
    }

    @Test
    public void mainMapCentresOnTheCurrentFix() throws Exception {
        LocationManager manager = (LocationManager) Host.prepare().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, RideTest.fixAt(0));
        MyApplication.preferences.edit().putBoolean("first_launcher", false).commit();
        // With the first-launch flag off, the camera starts at the last known GPS position.
        assertEquals(RideTest.at(0), mapOf(Host.launch()).getCameraPosition().target);
    }

    @Test
    public void grantingTheFirstLaunchRequestSetsUpTheMainMap() throws Exception {
        Application app = Host.prepare();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, RideTest.fixAt(0));
        MyApplication.preferences.edit().putBoolean("first_launcher", false).commit();
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // Both location permissions are denied before the launch, so the map has nothing to set up
        // until they are granted.
        shadowOf(app).denyPermissions(location);
        Activity main = Host.launch();
        GoogleMap map = mapOf(main);
        // the system cancels the map's request, made while onCreate's is showing
        main.onRequestPermissionsResult(1, new String[0], new int[0]);
        // Still no camera position, because the cancelled request set nothing up.
        assertNull(map.getCameraPosition());
        shadowOf(app).grantPermissions(location);
        // A granted result under request code 123 for both permissions centres the camera on the
        // last known position and registers location listeners.
        main.onRequestPermissionsResult(123, location, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(RideTest.at(0), map.getCameraPosition().target);
        assertFalse(shadowOf(manager).getRequestLocationUpdateListeners().isEmpty());
    }

    @Test
    public void locationSetsUpItsMapOnceFineLocationIsGranted() throws Exception {
        RideTest.connect(Vehicle.Kind.M1, "KM");
        // The saved latitude and longitude equal at(0), which is the position the marker shows
        // once the permission arrives.
        MyApplication.preferences.edit().putString("latitude", String.valueOf(RideTest.LAT))
                .putString("longitude", String.valueOf(RideTest.LNG)).commit();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity location = openLocation(Host.launch());
        GoogleMap map = mapOf(location);
        // Without fine location, the map gets no marker.
        assertTrue(map.getMarkers().isEmpty());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        location.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(RideTest.at(0), map.getMarkers().get(0).getPosition());
    }

    @Test
    public void locationShowsTheFixSavedAfterADisconnectOnly() throws Exception {
        Vehicle vehicle = RideTest.connect(Vehicle.Kind.M1, "KM");
        Activity main = Host.launch();
        RideTest.simulate(RideTest.fixAt(1));
        // A reading taken while the vehicle is still connected puts no marker on the location
        // screen.
        assertTrue(mapOf(openLocation(main)).getMarkers().isEmpty());

        vehicle.drop();
        // Dropping the connection and idling lets the app handle the disconnect before the next
        // reading arrives. That reading, at(3), then becomes both the marker and the camera
        // target.
        Host.idle();
        RideTest.simulate(RideTest.fixAt(3));
        GoogleMap map = mapOf(openLocation(main));
        assertEquals(1, map.getMarkers().size());
        assertEquals(RideTest.at(3), map.getMarkers().get(0).getPosition());
        assertEquals(RideTest.at(3), map.getCameraPosition().target);
    }
}
