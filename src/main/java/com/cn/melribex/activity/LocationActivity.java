/*
 * Shows a Google map centred on a latitude and longitude read as strings from the app's shared
 * preferences, with a marker at that point. onCreate reads the stored coordinates, builds the
 * location services client, asks for the map asynchronously and connects the client. onMapReady
 * then sets the map up only when fine-location permission is already granted. Otherwise it
 * requests the permission, and onRequestPermissionsResult calls onMapReady again when the
 * permission is granted. onDestroy disconnects the client that onCreate connected.
 */
package com.cn.melribex.activity;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cn.melribex.MyApplication;
import com.cn.melribex.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The activity registers itself as the map-ready callback and as the client's connection
 * listeners, so every callback works on the same fields below.
 */
public class LocationActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnMyLocationButtonClickListener,
        LocationSource.OnLocationChangedListener, LocationSource {

    //title
    @BindView(R.id.normal_top_bar_back)
    ImageView normalTopBarBack;
    @BindView(R.id.normal_top_bar_title)
    TextView normalTopBarTitle;
    @BindView(R.id.m1_location_help_btn)
    TextView m1LocationHelpBtn;
    @BindView(R.id.rl_bar)
    RelativeLayout rlBar;
    @BindView(R.id.m1_location_help_content)
    TextView m1LocationHelpContent;

    /**
     * Tag for the log lines written by onMapReady.
     */
    private static String TAG = LocationActivity.class.getName();
    /**
     * Stays null until getMapAsync delivers the map to onMapReady; drawMarker checks it before
     * use.
     */
    private GoogleMap mMap;
    // Fused (GPS + Network) Location Provider
    private GoogleApiClient mGoogleApiClient;
    private LocationManager mLocationManager;
    private String latitude, longitude;
    private MarkerOptions markerOptions;
    private Marker marker;
    private Criteria criteria;
    private SupportMapFragment mapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        MyApplication.addActivity(this);
        // Must follow setContentView so the bound views exist; it fills the @BindView fields and
        // wires the @OnClick handler.
        ButterKnife.bind(this);

        SharedPreferences preferences=  MyApplication.preferences;
        // A missing key yields an empty string, which makes onMapReady skip both the camera move
        // and the marker.
        latitude = preferences.getString("latitude","");
        longitude = preferences.getString("longitude","");

        // Must run before the connect call below, because it is what creates mGoogleApiClient.
        initMyLocation();
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        mapFragment =(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later, once the map is ready, so mMap is not usable anywhere in
        // onCreate.
        mapFragment.getMapAsync(LocationActivity.this);
        mGoogleApiClient.connect();
    }


    /**
     * Back closes the screen; the help button only makes the help text visible, and nothing here
     * hides it again.
     */
    @OnClick({R.id.normal_top_bar_back, R.id.m1_location_help_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.normal_top_bar_back:
                this.finish();
                break;
            case R.id.m1_location_help_btn:
                m1LocationHelpContent.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    /**
     * Builds the client with the location services API and this activity as both connection
     * listeners; connecting is left to onCreate.
     */
    private void initMyLocation() {
        // Get location manager
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
    }

    @Override
    public void deactivate() {
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // 普通地图
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The result decides between requesting the permission and configuring the map, so a
        // single call never does both.
        int checkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        // Without the grant this call only requests the permission and leaves the map unconfigured.
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            Log.d(TAG, "申请权限！--onClick");
        } else if (mMap != null) {
            Log.d(TAG, "有权限--onClick");
            checkPermission();
            // 设置是否响应地图上所有的手势操作，默认为true。
            mMap.getUiSettings().setAllGesturesEnabled(true);
            // 设置地图支持的最大缩放级别
            mMap.setMaxZoomPreference(20.0f);
            // Example: stored "31.2" and "121.5" give LatLng(31.2, 121.5) at zoom 13; a stored
            // string that is not a number makes Double.valueOf throw NumberFormatException.
            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                LatLng latLngMy = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
                // moveCamera jumps straight to the point; drawMarker then clears the map, adds the
                // marker and animates to the same point and zoom.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngMy, 13f)); // 缩放
                drawMarker(Double.valueOf(latitude), Double.valueOf(longitude), R.mipmap.help_location);
            }
        }

    }

    /** A grant of onMapReady's request sets the map up as onMapReady does with the permission. */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the request in onMapReady; a cancelled request returns an empty
        // grantResults array, which the length check skips.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Reuses the map that the first onMapReady call stored in mMap.
            onMapReady(mMap);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the connect call in onCreate.
        mGoogleApiClient.disconnect();
    }

    public void checkPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        }
    }

    /**
     * Clearing the map first keeps only one marker on it; pic is a drawable resource ID used as
     * the marker icon.
     */
    private void drawMarker(double latitude, double longitude, int pic) {
        // 在地图上添加Marker，并显示
        if (mMap != null) {
            mMap.clear();
            LatLng latLng = new LatLng(latitude, longitude);
            markerOptions = new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(pic));
            marker = mMap.addMarker(markerOptions);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13f)); // 缩放
        }
    }

}
