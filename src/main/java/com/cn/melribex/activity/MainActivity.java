/*
 * Hosts a three-tab bottom bar that swaps fragments in one container, alongside a Google map that
 * follows the device position and draws a red track. onCreate asks for location permissions, pairs
 * the tab buttons with their fragments, and picks the first tab from the "personal_mode" extra.
 * initMap then registers a broadcast receiver for bond and GATT actions, builds the
 * GoogleApiClient and requests the map. When the map is ready, or a permission is granted later,
 * getCurrentLocation subscribes mLocationListener to the enabled providers. Each fix updates the
 * shared latitude and longitude; short, accurate moves are added to pointList, the polyline and
 * mLocationArray. The receiver's isConnect flag decides whether fixes are also saved to shared
 * preferences.
 */
package com.cn.melribex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cn.melribex.MyApplication;
import com.cn.melribex.R;
import com.cn.melribex.utils.CheckAppUpdataUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener,
        OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMyLocationButtonClickListener,
        LocationSource.OnLocationChangedListener, LocationSource {
    private static final String TAG = "MainActivity";
    private RadioButton button_vehicle;
    private RadioButton button_sport;
    private RadioButton button_more;
    private RadioGroup mRadig_group;
    private List<RadioButton> tabButtonList;
    private List<Fragment> fragmentList;
    /**
     * Time of the last back press that showed the exit toast; 0 makes the first press always fall
     * outside the 2000 ms window.
     */
    private long exittime = 0;
    private FragmentTransaction transaction;
    private LinearLayout rootview;
    private SharedPreferences preferences;
    /**
     * True only when onCreate found a "personal_mode" extra; in that mode the vehicle tab opens
     * ConnectActivity instead of switching fragments.
     */
    private boolean isFromConnect = false;
    /**
     * Last known position, 0.0 until getCurrentLocation or mLocationListener sets it; used as the
     * camera target and as the previous point for distance checks.
     */
    private Double latitude = 0.0, longitude = 0.0, altitude = 0.0;
    /**
     * Cleared by a GATT-disconnected broadcast and set by a data-available broadcast; while it is
     * false, every fix is written to preferences.
     */
    private boolean isConnect = true;
    private Location mLocation;//定位
    private LatLng startLat,lalng;
    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    private Marker marker;
    private LocationManager mLocationManager;
    private Criteria criteria;
    private GoogleApiClient mGoogleApiClient;
    private LocationSource.OnLocationChangedListener mListener;
    private CameraPosition cameraPosition;
    private MarkerOptions markerOptions;
    /**
     * JSON records of accepted track points, appended only inside mLocationListener when a fix
     * passes the distance and accuracy filter.
     */
    private JSONArray mLocationArray;
    private JSONObject mLocationObject;
    private Polyline polyline;
    /**
     * Whole accepted track; it is reassigned in full to each new polyline, so the newest line
     * shows every accepted point.
     */
    private List<LatLng> pointList;
    private PolylineOptions rectOptions;
    private double distance;
    /**
     * Request code for the permission batch in onCreate; onRequestPermissionsResult accepts it
     * together with code 1 from onMapReady.
     */
    private static int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 123;
    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // A missing extra yields -1, which matches no case, so nothing is logged.
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (state) {
                    case BluetoothDevice.BOND_BONDING:
                        Log.e(TAG, "BluetoothDevice bonding");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.e(TAG, "BluetoothDevice bonded");
                        break;
                    case BluetoothDevice.BOND_NONE:
                        Log.e(TAG, "BluetoothDevice not bonded");
                        break;
                }
            } else if ("dyu_cupy.ACTION_GATT_CONNECTED".equals(action)) {
                Log.d(TAG, "dyu_cupy.ACTION_GATT_CONNECTED");

            } else if ("dyu_cupy.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.d(TAG, "dyu_cupy.ACTION_GATT_DISCONNECTED");
                isConnect = false;
            } else if ("dyu_cupy.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.d(TAG, "dyu_cupy.ACTION_GATT_SERVICES_DISCOVERED");
            } else if ("dyu_cupy.ACTION_DATA_AVAILABLE".equals(action)) {
                Log.d(TAG, "dyu_cupy.ACTION_DATA_AVAILABLE");
                isConnect = true;
            }
        }
    };

    /**
     * Order matters here: the tab buttons must be found before initializeFragments copies their
     * references into tabButtonList, and switchBarItem needs both lists filled.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MyApplication.addActivity(this);
        checkUpdateApp();
        rootview = (LinearLayout) findViewById(R.id.linearlyout);
        preferences = MyApplication.preferences;
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            //申请定位等权限
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION
                    , Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.GET_TASKS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
            ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                    Manifest.permission.BLUETOOTH);
        }
        // 底部Tab按钮
        button_vehicle = (RadioButton) findViewById(R.id.main_bottom_vehicle);
        button_sport = (RadioButton) findViewById(R.id.main_bottom_sport);
        button_more = (RadioButton) findViewById(R.id.main_bottom_more);
        mRadig_group = (RadioGroup) findViewById(R.id.main_bottom_group);
        mRadig_group.setOnCheckedChangeListener(this);
        initializeFragments();
        Intent i = getIntent();
        if (i != null) {
            // A value of -1 means the extra is absent; 0, 1 and 2 select the vehicle, sport and
            // more tabs.
            int fragmentPage = i.getIntExtra("personal_mode", -1);// 加载第几个fragment
            if (fragmentPage != -1) {
                isFromConnect = true;
                switch (fragmentPage) {
                    case 0:
                        tabButtonList.get(0).setSelected(true);
                        tabButtonList.get(1).setSelected(false);
                        tabButtonList.get(2).setSelected(false);
                        break;
                    case 1:
                        tabButtonList.get(0).setSelected(false);
                        tabButtonList.get(1).setSelected(true);
                        tabButtonList.get(2).setSelected(false);
                        break;
                    case 2:
                        tabButtonList.get(0).setSelected(false);
                        tabButtonList.get(1).setSelected(false);
                        tabButtonList.get(2).setSelected(true);
                        break;
                }
                // Any other value still reaches switchBarItem; for example, 5 matches no index, so
                // the loop only hides already-added fragments and commits.
                switchBarItem(fragmentPage);
            } else {
                isFromConnect = false;
                switchBarItem(0);// 默认显示第一个界面
            }
        }
        // Runs after the tabs are set up; the map lives in its own fragment (R.id.map), separate
        // from fragment_container.
        initMap();
    }

    //谷歌地图初始化
    private void initMap() {
        // 绑定广播接收器
        IntentFilter intentFilter = new IntentFilter();
        // The filter covers bond-state changes plus the four custom GATT actions that mReceiver
        // handles.
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction("dyu_cupy.ACTION_GATT_CONNECTED");
        intentFilter.addAction("dyu_cupy.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("dyu_cupy.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("dyu_cupy.ACTION_DATA_AVAILABLE");
        registerReceiver(mReceiver, intentFilter);
        // Both collections must exist before the map becomes ready, because mLocationListener
        // appends to them on the first accepted fix.
        pointList = new ArrayList<LatLng>();
        mLocationArray = new JSONArray();
        // Must run before connect() below, since it is what builds mGoogleApiClient.
        initMyLocation();
        //谷歌地图初始化
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called back later, once the map is available.
        mapFragment.getMapAsync(this);
        mGoogleApiClient.connect();
    }
    /**
     * Gets the LocationManager that supplies fixes and builds a client with this activity as its
     * connection callbacks; the client is connected in initMap and disconnected in onDestroy.
     */
    private void initMyLocation() {
        //获取位置管理者
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }
    private void checkUpdateApp() {
        // The store details address is built by appending this app's package name as the id query
        // parameter.
        String url = "https://play.google.com/store/apps/details" + "?id=" + getPackageName();
        CheckAppUpdataUtils.checkUpdate(this, url);
    }

    /**
     * Index i in fragmentList pairs with index i in tabButtonList (0 vehicle, 1 sport, 2 more);
     * switchBarItem and onCheckedChanged both rely on this pairing.
     */
    private void initializeFragments() {
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new FragmentVehicle());
        fragmentList.add(new FragmentSport());
        fragmentList.add(new FragmentMore());
        tabButtonList = new ArrayList<RadioButton>(fragmentList.size());
        tabButtonList.add(button_vehicle);
        tabButtonList.add(button_sport);
        tabButtonList.add(button_more);
    }

    /**
     * Uses one transaction per call. The target fragment is added the first time it is shown;
     * after that, its onResume is called directly. Every other fragment that is already added is
     * paused and hidden but stays added, so its state is kept. For example, going from 0 to 1
     * hides and pauses vehicle, adds and shows sport, then commits.
     */
    public void switchBarItem(int position) {
        transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragmentList.size(); i++) {
            Fragment fragment = fragmentList.get(i);
            RadioButton radioButton = tabButtonList.get(i);
            if (position == i) {
                if (fragment.isAdded()) {
                    fragment.onResume();
                    radioButton.setSelected(true);
                } else {
                    transaction.add(R.id.fragment_container, fragment);
                    radioButton.setSelected(true);
                }
                transaction.show(fragment);
            } else {
                if (fragment.isAdded()) {
                    fragment.onPause();
                    transaction.hide(fragment);
                    radioButton.setChecked(false);
                }
            }
        }
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestory");
        unregisterReceiver(mReceiver);
        mGoogleApiClient.disconnect();
        mLocationManager.removeUpdates(mLocationListener);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int position) {
        int index = -1;
        switch (position) {
            case R.id.main_bottom_vehicle:
                // In this mode index stays -1, so the guard below skips switchBarItem and the
                // vehicle fragment is not shown.
                if (isFromConnect) {
                    startActivity(new Intent(MainActivity.this, ConnectActivity.class));
                } else {
                    index = 0;
                    tabButtonList.get(0).setSelected(true);
                    tabButtonList.get(1).setSelected(false);
                    tabButtonList.get(2).setSelected(false);
                }
                break;
            case R.id.main_bottom_sport:
                index = 1;
                tabButtonList.get(0).setSelected(false);
                tabButtonList.get(1).setSelected(true);
                tabButtonList.get(2).setSelected(false);
                break;
            case R.id.main_bottom_more:
                index = 2;
                tabButtonList.get(0).setSelected(false);
                tabButtonList.get(1).setSelected(false);
                tabButtonList.get(2).setSelected(true);
                break;
        }

        // Drops -1 (and any unmatched id), so only the three known tab ids trigger a fragment
        // switch.
        if (index > -1 && index < tabButtonList.size()) {
            tabButtonList.get(index).setSelected(true);
            switchBarItem(index);
        }
    }

    @Override
    public void onBackPressed() {
        if ((System.currentTimeMillis() - exittime) > 2000) {
            Toast.makeText(this, R.string.toast_exit, Toast.LENGTH_SHORT).show();
            exittime = System.currentTimeMillis();
        } else {
            MyApplication.exit();
            finish();
            onDestroy();
            System.exit(0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent" + intent.getFlags());
        if ((Intent.FLAG_ACTIVITY_CLEAR_TOP & intent.getFlags()) != 0) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    public void checkPermission() {
        // Check if the Bluetooth permission has been granted
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH)
                != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission
                (this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)) {
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onMapReady(GoogleMap gMap) {
        mMap = gMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        int hasFineLocationPermission = ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        //检查权限 高版本 6.0
        if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
            // onRequestPermissionsResult handles request code 1 and onCreate's request. On a grant
            // there, the map is set up the same way as in the else-branch below.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            Log.d(TAG, "申请权限！--onClick");
        } else if (mMap != null) {
            Log.d(TAG, "有权限--onClick");
            checkPermission();
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            mMap.getUiSettings().setAllGesturesEnabled(true);
            mMap.setMaxZoomPreference(20);
            getCurrentLocation();
            LatLng latLng = new LatLng(latitude, longitude);
            Log.d("latLng", "latLng=" + latLng);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode=" + requestCode);
        // Only the first grant result is checked; for onCreate's batch that entry is coarse
        // location.
        if ((requestCode == 1 || requestCode == MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION) && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意授予定位权限
                if (mMap != null) {
                    checkPermission();
                    mMap.setMyLocationEnabled(true);
                    mMap.getUiSettings().setAllGesturesEnabled(true);
                    getCurrentLocation();
                    LatLng latLng = new LatLng(latitude, longitude);
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
                }
            } else {
                //用户拒绝授予定位权限
                Log.d(TAG, "权限被拒绝--onRequestPermissionsResult");
            }
        }
    }

    @SuppressWarnings({"MissingPermission"})
    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {

        mLocationListener = null;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    /**
     * Receives fixes from both providers at 1000 ms / 1 m intervals, as requested in
     * getCurrentLocation.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                // Captured before the fields are overwritten, so the distance is measured from the
                // previous fix, or from 0.0, 0.0 on the first one.
                startLat = new LatLng(latitude, longitude);
                Log.d(TAG, "onLocationChanged2---latitude2=" + latitude  + "longitude=" + longitude);
                mLocation = location;
                latitude = mLocation.getLatitude();
                longitude = mLocation.getLongitude();
                altitude = mLocation.getAltitude();
                lalng = new LatLng(latitude, longitude);
                Log.d(TAG, "onLocationChanged2---latitude3=" + latitude  + "longitude=" + longitude);
                distance = getDistance(startLat, lalng);
                Log.d(TAG, "distance=" +distance);
                // Accepts a point only for a move of at least 1 m and under 10 m with accuracy
                // below 100 m. A 5 m step at 20 m accuracy is added to the track; a first fix far
                // from 0.0, 0.0 is rejected and only seeds the position.
                if(distance < 10 && distance >= 1 && mLocation.getAccuracy() < 100) {
                    cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(latitude, longitude)).zoom(17f).bearing(0).tilt(30).build();
                    mLocationObject = changeDataToJson(altitude, longitude, latitude);
                    mLocationArray.put(mLocationObject);
                    // Each accepted fix creates a new red geodesic polyline and gives it the full
                    // pointList, so the track grows one point at a time.
                    rectOptions = new PolylineOptions();
                    rectOptions.add(lalng);
                    polyline = mMap.addPolyline(rectOptions);
                    polyline.setWidth(15);
                    polyline.setColor(Color.RED);
                    polyline.setGeodesic(true);
                    pointList.add(lalng);
                    polyline.setPoints(pointList);
                }
                // While disconnected, each fix overwrites the saved coordinates, stored as decimal
                // strings under "latitude" and "longitude".
                if(!isConnect){
                    preferences.edit().putString("latitude", String.valueOf(latitude)).commit();
                    preferences.edit().putString("longitude", String.valueOf(longitude)).commit();
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };
    @Override
    public boolean onMyLocationButtonClick() {
        boolean istrue = true;
        if(mLocation==null){
            istrue = false;
        }else{
            LatLng latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
            istrue = true;
        }
        return istrue;
    }


    /**
     * 获取当前位置
     */
    private void getCurrentLocation() {
        //获取当前可用的位置控制器
        boolean isGpsEnable = mLocationManager.isProviderEnabled (LocationManager.GPS_PROVIDER);
        boolean isNetWorkEnable = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Requests updates from each enabled provider. GPS is handled first and network second, so
        // a network last-known fix overrides GPS, and a null network result also clears mLocation.
        // If neither provider is enabled, mLocation keeps its earlier value.
        if (isGpsEnable || isNetWorkEnable) {
            if (isGpsEnable) {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, mLocationListener);
                mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (mLocation != null) {
                    Log.d(TAG, mLocation.getLatitude() + "--gps--" + mLocation.getLongitude());
                    longitude = mLocation.getLongitude();
                    latitude = mLocation.getLatitude();
                }
            }
            if (isNetWorkEnable) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, mLocationListener);
                checkPermission();
                mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (mLocation != null) {
                    Log.d(TAG, mLocation.getLatitude() + "--wifi--" + mLocation.getLongitude());
                    longitude = mLocation.getLongitude();
                    latitude = mLocation.getLatitude();
                }
            }
        }
        if (mLocation != null) {
            // The marker and the zoom 17, tilt 30 camera are applied only for a fix with accuracy
            // below 100 m; a less accurate fix still updated latitude/longitude above.
            if(mLocation.getAccuracy() < 100) {
                drawMarker(mLocation, R.mipmap.location_green);
                cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(mLocation.getLatitude(), mLocation
                                .getLongitude())).zoom(17f).bearing(0).tilt(30).build();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    /**
     * mMap.clear() removes every marker and polyline on the map, including the drawn track, before
     * the single position marker is added and the camera moves to zoom 13.
     */
    private void drawMarker(Location location, int pic) {
        //清除地图
        if (mMap != null) {
            mMap.clear();
            //地图更新位置
            LatLng gps = new LatLng(location.getLatitude(), location.getLongitude());
            markerOptions = new MarkerOptions().position(gps)
                    .icon(BitmapDescriptorFactory.fromResource(pic))
                    .title(getString(R.string.current_position));
            marker = mMap.addMarker(markerOptions);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(gps, 13));
        }
    }

    /**
     * Builds one track record with the keys altitude, longitude and latitude. org.json rejects NaN
     * or infinite doubles; in that case the exception is printed and the object is returned
     * without the remaining keys.
     */
    public JSONObject changeDataToJson(double altitude, double longitude, double latitude) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("altitude", altitude);
            jsonObject.put("longitude", longitude);
            jsonObject.put("latitude", latitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Rebuilds the array text by hand from each record's string values, adding a trailing comma to
     * every element except the last. Two records give "[{...},{...}]", and an empty array gives
     * "[]". A record that throws is skipped.
     */
    public String changeJsonToData(JSONArray jsonArray) {
        StringBuilder builder = new StringBuilder();
        JSONObject jsonObject;
        String altitude, longitude, latitude;
        LatLng startLatLng = null;
        builder.append("[");
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                jsonObject = (JSONObject) jsonArray.get(i);
                altitude = jsonObject.getString("altitude");
                longitude = jsonObject.getString("longitude");
                latitude = jsonObject.getString("latitude");
                if (i == jsonArray.length() - 1) {
                    builder.append("{\"altitude\":" + altitude + ","
                            + "\"longitude\":" + longitude + "," + "\"latitude\":" + latitude + "}");
                    new LatLng(Double.valueOf(jsonObject.getString("latitude")),
                            Double.valueOf(jsonObject.getString("longitude")));
                } else {
                    builder.append("{\"altitude\":" + altitude + ","
                            + "\"longitude\":" + longitude + "," + "\"latitude\":" + latitude + "},");
                }
                if(i == 0){
                    startLatLng = new LatLng(Double.valueOf(jsonObject.getString("latitude")),
                            Double.valueOf(jsonObject.getString("longitude")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Uses the spherical law of cosines with a 6371 km radius and converts the result to metres.
     * Two points 0.0001° of latitude apart on the same longitude come out at about 11.1 m, just
     * outside the listener's under-10 m band.
     */
    public double getDistance(LatLng StartPosition, LatLng EndPosition) {
        final double EARTH_RADIUS = 6371.0;
        double lat1 = (Math.PI / 180) * StartPosition.latitude;
        double lat2 = (Math.PI / 180) * EndPosition.latitude;
        double lon1 = (Math.PI / 180) * StartPosition.longitude;
        double lon2 = (Math.PI / 180) * EndPosition.longitude;
        //两点间距离 千米
        double distance = EARTH_RADIUS * Math.acos((Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1)));  //乘上地球半径后，单位为千米
        distance *= 1000;//乘上1000，单位为米
        return distance;
    }
}
