/*
 * Records a ride on a map screen. A one-second timer posts ticks that count seconds and turn the
 * latest speed in num_ten into distance and average speed. num_ten is set by byte frames that
 * arrive as broadcasts. Location fixes meanwhile extend a drawn track and a JSON list of points.
 * Start registers location updates and the timer, pause and resume cancel and recreate the timer,
 * and finish stops it, hands the totals to a history screen, stores them locally, posts them when
 * logged in, then zeroes them for the next ride. Totals stay in km and km/h and are multiplied by
 * num only for display.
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
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.arsy.maps_library.MapRipple;
import com.cn.melribex.Bluetooth.BytesUtils;
import com.cn.melribex.Bluetooth.LFBluetootService;
import com.cn.melribex.MyApplication;
import com.cn.melribex.R;
import com.cn.melribex.database.GPSInfo;
import com.cn.melribex.database.GPSInfoService;
import com.cn.melribex.map.ActivitiesAcvitity;
import com.cn.melribex.map.ActivitiesToHistory;
import com.cn.melribex.map.ChangeToHour;
import com.cn.melribex.map.VolleySingleton;
import com.cn.melribex.utils.Constants;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click, map-ready, API-client and location-source callback, so these callbacks,
 * the timer ticks and the broadcast receiver all share state through the fields below.
 */
public class FragmentSport extends Fragment implements View.OnClickListener,OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMyLocationButtonClickListener, LocationSource.OnLocationChangedListener,LocationSource {

    private static final String TAG = "SportFragment";
    private MapRipple mapRipple;
    private View rootview;
    private ImageView mImage_top,mImage_music;
    private TextView mText_speed,mText_avg_speed,mText_time,mText_distance;
    private Button mButton_start,mButton_finish,mButton_pause;
    private RelativeLayout mRl_unstart;
    private GoogleMap mMap;
    private GoogleApiClient mGoogleApiClient;
    private Criteria criteria;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private LatLng lalng ;
    private CameraPosition cameraPosition;
    private List<LatLng> pointList;
    private PolylineOptions rectOptions;
    private Polyline polyline;
    private Location mLocation;
    private LocationSource.OnLocationChangedListener mListener;
    private MarkerOptions markerOptions;
    private Marker marker;
    private String unit_danwwei;
    /**
     * Factor from km to the shown unit: 0.6213712 for miles and 1 for km, set by initEvent and
     * onResume from the unit preference.
     */
    private double num=1 ;
    private float mSpeed=0.0f;
    private boolean myConnected;
    /**
     * Last known position; it stays 0,0 until a fix or a last-known location arrives, and the
     * location listener uses it as the previous point.
     */
    private Double longitude=0.0, latitude=0.0,altitude=0.0;
    /**
     * True from the end of startRide until finish; gates both new track points and the 0xf1 speed
     * frames.
     */
    private boolean isStartLocation=false;
    private SupportMapFragment mapFragment;
    /**
     * Seconds of the current ride, raised once per handler tick and zeroed after each finished
     * ride.
     */
    private int current_time=0;
    /**
     * Built with the default constructor on the thread that creates the fragment, so messages the
     * timer thread sends here update the views on that thread.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 10:
                    // The count is shown before it is raised, so the first tick shows 0 seconds
                    // and avg_speed below never divides by zero.
                    mText_time.setText(ChangeToHour.changeTomin(current_time));
                    current_time++;
                    // num_ten is in km/h, so dividing by 3600 gives the km covered in one
                    // one-second tick; at 18 km/h each tick adds 0.005 km and 60 ticks add 0.3 km.
                    totalDistance=totalDistance+num_ten/3600;
                    // km per elapsed second times 3600 gives km/h; 0.3 km over 60 ticks gives
                    // 0.3*3600/60 = 18 km/h.
                    avg_speed=totalDistance*3600/current_time;
                    // A unit preference other than "Mile" or "KM" updates nothing; with miles 0.3
                    // km shows as 0.3*0.6213712, printed as "0.19 Mile".
                    if (unit_danwwei.equals("Mile")){
                        mText_distance.setText(String.format(Locale.CHINA,"%.2f", totalDistance*num)+" Mile");
                        mText_avg_speed.setText(getActivity().getString(R.string.avg_speed)+String.format(Locale.CHINA,"%.1f", avg_speed*num)+" MPH");
                    }else if (unit_danwwei.equals("KM")){
                        mText_distance.setText(String.format(Locale.CHINA,"%.2f", totalDistance*num)+" KM");
                        mText_avg_speed.setText(getActivity().getString(R.string.avg_speed)+String.format(Locale.CHINA,"%.1f", avg_speed*num)+" KMH");
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * True while paused, when the button offers resume; while true no track points are taken, and
     * finish clears it.
     */
    private boolean isResume=false;
    /**
     * Highest speed of the ride in km/h, raised both by GPS speeds and by the byte frames.
     */
    private double topSpeed;
    /**
     * timeInterval is the ride start in epoch seconds, set by startRide; timeInterval_start is its
     * copy that post sends.
     */
    private long timeInterval,timeInterval_start,timeInterval_stop;
    private double totalDistance=0;
    /**
     * Set by finish; the next location fix then redraws the position marker in red and clears the
     * flag.
     */
    private boolean isStop=false;
    private double avg_speed=0;
    private LocationManager mLocationManager;
    private JSONObject mLocationObject;
    /**
     * Track points as JSON objects with altitude, longitude and latitude; a new empty array
     * replaces it after each ride.
     */
    private JSONArray mLocationArray;
    Map<String,String> map;
    String url;
    double v_start=0;
    double v_end=0;
    double v_pause=0;
    double v_pause_sum=0;
    double v_pause_start=0;
    private long time;
    private boolean isLogin=false;
    private String email="",location="";
    private Timer locationTime;
    private TimerTask locationTask;
    private GPSInfoService gpsinfoService;
    /**
     * sudu and licheng come from the 6-byte frames: sudu is byte 3 and licheng the 16-bit value of
     * bytes 2 and 3.
     */
    private  int sudu=0;
    private int licheng=0;
    /**
     * Latest speed in km/h from the byte frames; every tick reads it even when no new frame came,
     * so the last speed keeps adding distance until another frame changes it.
     */
    private float num_ten=0;
    private LatLng  startLat;
    private LFBluetootService lfBluetootService;
    /**
     * Receives fixes from both providers that getCurrentLocation registers, GPS and network alike.
     */
    private LocationListener mLocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            if (location!=null){
                // Built from the fields before they are overwritten below, so it is the previous
                // fix, or the last-known location, or 0,0.
                startLat=new LatLng(latitude,longitude);
                Log.d(TAG, "onLocationChanged2---latitude2="+String.valueOf(latitude)+"longitude="+ String.valueOf(longitude));
                mLocation=location;
                latitude = mLocation.getLatitude();
                longitude = mLocation.getLongitude();
                altitude=mLocation.getAltitude();
                lalng=new LatLng(latitude,longitude);
                Log.d(TAG, "onLocationChanged2---latitude3="+String.valueOf(latitude)+"longitude="+ String.valueOf(longitude));
                // Distance in metres between the previous and the new fix.
                distance=getDistance(startLat, lalng);
                Log.d(TAG, "distance="+distance);
                // A point is kept only when it lies at least 1 m and under 10 m from the previous
                // fix, the ride is recording and not paused, and accuracy is better than 100 m. A
                // larger jump, such as the first fix after 0,0, is not added but still becomes the
                // previous point. For example 0.00005 degrees of latitude is about 5.6 m and is
                // kept, while 0.0001 degrees is about 11.1 m and is not.
                if (distance<10&&distance>=1&&isStartLocation&&!isResume&&mLocation.getAccuracy()<100){
                    cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(17f).bearing(0f).tilt(30f).build();
                    mLocationObject=changeDataToJson(altitude,longitude,latitude);
                    mLocationArray.put(mLocationObject);
                    // GPS speed is in m/s; topSpeed is in km/h like the vehicle's frames.
                    if (topSpeed<mLocation.getSpeed()*3.6){
                        topSpeed=mLocation.getSpeed()*3.6;
                    }
                    // Each kept point adds a new polyline, and setPoints then gives it the whole
                    // pointList, so the newest line always spans the full track.
                    rectOptions=new PolylineOptions();
                    rectOptions.add(lalng);
                    polyline =mMap.addPolyline(rectOptions);
                    polyline.setWidth(15f);
                    polyline.setColor(Color.RED);
                    polyline.setGeodesic(true);
                    pointList.add(lalng);
                    polyline.setPoints(pointList);
                }
                // Runs after finish whether or not the point above was kept, since mMap.clear in
                // finish removed the old marker from the map.
                if (isStop){
                    if (marker!=null){
                        marker.remove();
                    }
                    drawMarker(mLocation,R.mipmap.location_red);
                    isStop=false;
                }
            }
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {}
        public void onProviderEnabled(String provider) {}
        public void onProviderDisabled(String provider) {}
    };
    private double distance;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_tracking, container, false);
        return rootview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first because it reads the preferences and views that initEvent uses;
        // initMyLocation builds mGoogleApiClient before the connect call below.
        initView();
        initEvent();
        initMyLocation();
        // The map is a child fragment; getMapAsync later calls onMapReady with the map.
        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        mGoogleApiClient.connect();
    }

    private void initMyLocation() {
        mLocationManager=(LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }
    private void initEvent() {
        mButton_start.setOnClickListener(this);
        mButton_pause.setOnClickListener(this);
        mButton_finish.setOnClickListener(this);
        mImage_music.setOnClickListener(this);
        mImage_top.setOnClickListener(this);
        // Any other unit value leaves num at its last value (1 initially) and the labels
        // unchanged.
        if (unit_danwwei.equals("Mile")) {
            mText_speed.setText(getString(R.string.speed_0_0mph));
            mText_avg_speed.setText(getString(R.string.avg_speed_0_0mph));
            mText_distance.setText("0.0mi");
            num=0.6213712;
        }else if (unit_danwwei.equals("KM")){
            mText_speed.setText(R.string.speed_0_0kmh);
            mText_avg_speed.setText(R.string.avg_speed_0_0kmh);
            mText_distance.setText("0.0km");
            num=1;
        }
        // 注册接收服务广播
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction("dyu_cupy.ACTION_GATT_CONNECTED");
        filter.addAction("dyu_cupy.ACTION_GATT_DISCONNECTED");
        filter.addAction("dyu_cupy.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("dyu_cupy.ACTION_DATA_AVAILABLE");
        // Registered here and unregistered in onDestroy, so byte frames reach this screen for the
        // whole life of its view.
        getActivity().registerReceiver(mReceiver, filter);
    }

    private void initView() {
        mImage_top=(ImageView) rootview.findViewById(R.id.sport_top_iv);
        mImage_music=(ImageView) rootview.findViewById(R.id.sport_music);
        mText_speed=(TextView)rootview.findViewById(R.id.sport_text_speed);
        mText_avg_speed=(TextView)rootview.findViewById(R.id.sport_text_avg_speed);
        mText_time=(TextView)rootview.findViewById(R.id.sport_text_time);
        mText_distance=(TextView)rootview.findViewById(R.id.sport_text_distance);
        mButton_start=(Button)rootview.findViewById(R.id.sport_button_start);
        mButton_finish=(Button)rootview.findViewById(R.id.sport_button_finish);
        mButton_pause=(Button)rootview.findViewById(R.id.sport_button_pause);
        mRl_unstart=(RelativeLayout)rootview.findViewById(R.id.sport_rl_unstart);
        // Shared preferences held by the application object; the editor taken here is not used in
        // this class.
        preferences= MyApplication.preferences;
        preferencesEditor=preferences.edit();
        pointList=new ArrayList<>();
        mLocationArray=new JSONArray();
        // The email is read only when logged in, since post uses it only then.
        isLogin=preferences.getBoolean(Constants.PREFERENCES_ISLOGIN, false);
        if (isLogin){
            email=preferences.getString("name", "");
        }
        // Unit defaults to "Mile" when none was chosen.
        unit_danwwei=preferences.getString("unit_state", "Mile");
        lfBluetootService = LFBluetootService.getInstent();
    }

    @SuppressLint("NewApi")
    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The unit may change on another screen while this one is kept, so it is re-read and the
        // labels reset to zero text; the running totals are not touched and the next tick rewrites
        // distance and average.
        unit_danwwei=preferences.getString("unit_state", "Mile");
        // So is the login, which may change on another screen while this one is kept.
        isLogin=preferences.getBoolean(Constants.PREFERENCES_ISLOGIN, false);
        email=preferences.getString("name", "");
        if (unit_danwwei.equals("Mile")) {
            mText_speed.setText(getString(R.string.speed_0_0mph));
            mText_avg_speed.setText(getString(R.string.avg_speed_0_0mph));
            mText_distance.setText("0.0mi");
            num=0.6213712;
        }else if (unit_danwwei.equals("KM")){
            mText_speed.setText(getString(R.string.speed_0_0kmh));
            mText_avg_speed.setText(getString(R.string.avg_speed_0_0kmh));
            mText_distance.setText("0.0km");
            num=1;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases everything the view setup and startRide registered: the API client, location
        // updates, the timer and queued ticks.
        mGoogleApiClient.disconnect();
        mLocationManager.removeUpdates(mLocationListener);
        if (locationTime!=null){
            locationTime.cancel();
        }
        // Pending ticks would otherwise reach views after the fragment is destroyed.
        mHandler.removeMessages(10);
        //取消注册的广播接收器
        getActivity().unregisterReceiver(mReceiver);
    }

    //检查权限
    public void checkPermission(){
        if ((ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        // Dispatches all five clickable views registered in initEvent.
        switch (view.getId()){
            case R.id.sport_top_iv:
                getActivity().startActivity(new Intent(getActivity(), ActivitiesAcvitity.class));
                break;
            case R.id.sport_music:
                // Opens whatever app handles the generic music-player action.
                Intent intent = new Intent("android.intent.action.MUSIC_PLAYER");
                getActivity().startActivity(intent);
                break;
            case R.id.sport_button_start:
                startRide();
                break;
            case R.id.sport_button_pause:
                // isResume true means paused, so this branch resumes. A cancelled Timer cannot be
                // scheduled again, so a new Timer and TimerTask are created, with the first tick
                // at once and then one every second.
                if (isResume){
                    isResume=false;
                    locationTime = new Timer();
                    locationTask =new TimerTask() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(10);
                        }
                    };
                    locationTime.schedule(locationTask,0,1000);
                    mButton_pause.setText(getString(R.string.pause));
                    mButton_pause.setBackground(getResources().getDrawable(R.mipmap.sport_pause));
                }else {
                    // Pausing only cancels the timer, so neither seconds nor distance grow until
                    // resume; location points are also held back by isResume.
                    mButton_pause.setText(R.string.resume);
                    mButton_pause.setBackground(getResources().getDrawable(R.mipmap.sport_resume));
                    locationTime.cancel();
                    isResume=true;
                }
                break;
            case R.id.sport_button_finish:
                // Finish marks the next fix for a red marker and stops the ticks before the totals
                // are read.
                isStop=true;
                if (locationTime!=null){
                    locationTime.cancel();
                }
                if (locationTask!=null){
                    locationTask.cancel();
                }
                isStartLocation=false;
                // A ride finished while paused leaves the next one unpaused.
                isResume=false;
                mButton_pause.setText(getString(R.string.pause));
                mButton_pause.setBackground(getResources().getDrawable(R.mipmap.sport_pause));
                mButton_start.setVisibility(View.VISIBLE);
                mRl_unstart.setVisibility(View.GONE);
                // Clearing removes the drawn track and markers, since the next ride starts with an
                // empty pointList.
                if (mMap!=null) {
                    mMap.clear();
                }
                checkPermission();
                turnToTrackHistory();
                break;
            default:
                break;
        }
    }

    private void turnToTrackHistory() {
        Thread thread=new Thread(){
            @Override
            public void run() {
                super.run();
                SystemClock.sleep(1500);
            }
        };
        mHandler.sendEmptyMessage(10);
        // Kept in the field because post reads location rather than building it again.
        location =changeJsonToData(mLocationArray);
        // post and save read time, so the seconds count is copied before it is zeroed below.
        time=current_time;
        timeInterval_stop=System.currentTimeMillis();
        timeInterval_start=timeInterval;
        Intent locationIntent = new Intent();
        locationIntent.setClass(getActivity(), ActivitiesToHistory.class);
        Bundle bundle = new Bundle();
        // Every value goes to the history screen as a string: distance in km with two decimals,
        // topSpeed and avgSpeed in km/h, time in seconds and timeInterval in epoch seconds.
        bundle.putString("location", changeJsonToData(mLocationArray));
        bundle.putString("distance", ""+String.format(Locale.CHINA,"%.2f", totalDistance));
        bundle.putString("topSpeed", ""+topSpeed);
        bundle.putString("timeInterval", ""+timeInterval);
        bundle.putString("time", ""+current_time);
        bundle.putString("avgSpeed", ""+avg_speed);
        locationIntent.putExtras(bundle);
        getActivity().startActivity(locationIntent);
        Log.d(TAG, "put________email--"+email);
        Log.d(TAG, "put________location--"+location);
        Log.d(TAG, "put________timeInterval--"+timeInterval_start);
        Log.d(TAG, "put________distance--"+totalDistance);
        Log.d(TAG, "put________time--"+time);
        Log.d(TAG, "put________topspeed--"+topSpeed);
        // save() and post() read the track, totalDistance, topSpeed, avg_speed and time, so they
        // must run before the resets below, which start the next ride from an empty track.
        save();
        if (isLogin){
            post();
        }
        current_time=0;
        totalDistance=0.0;
        avg_speed=0.0;
        topSpeed=0.0;
        pointList=new ArrayList<>();
        mLocationArray=new JSONArray();
        // The tick queued above, or one the cancelled timer had already queued, would count
        // into the next ride.
        mHandler.removeMessages(10);
    }

    /**
     * Stores the ride through a new GPSInfoService, with each value converted to a string.
     */
    public void save(){
        gpsinfoService=new GPSInfoService(getActivity());
        String location =changeJsonToData(mLocationArray);
        String current_start=String.valueOf(timeInterval);
        String current_distance=String.valueOf(totalDistance);
        String current_ntime=String.valueOf(time);
        String current_topSpeed=String.valueOf(topSpeed);
        String current_avgSpeed=String.valueOf(avg_speed);
        GPSInfo gpsinfo=new GPSInfo(location,current_start,current_distance,current_ntime,current_topSpeed,current_avgSpeed);
        // An empty track turns into "[]" in changeJsonToData; such a ride only shows a toast and
        // is not inserted, so its distance and time are not stored.
        if (location.equals("[]")){
            Toast.makeText(getActivity(), "no location!",Toast.LENGTH_SHORT).show();
        }else {
            gpsinfoService.insert(gpsinfo);
        }
        Log.d(TAG, "save_location--"+location);
        Log.d(TAG, "current_start--"+current_start);
        Log.d(TAG, "current_distance--"+current_distance);
        Log.d(TAG, "current_ntime--"+current_ntime);
        Log.d(TAG, "current_topSpeed--"+current_topSpeed);
        Log.d(TAG, "current_avgSpeed--"+current_avgSpeed);
    }

    /**
     * Reads location, time and timeInterval_start, which turnToTrackHistory sets, so it must run
     * after them and before the resets there.
     */
    private void post() {
        url="http://203.0.113.10/DOC/saveActivity.php";
        map=new HashMap<>();
        map.put("email", email);
        map.put("location", location);
        map.put("timeInterval", String.valueOf(timeInterval_start));
        map.put("distance", String.format(Locale.CHINA,"%.2f", totalDistance));
        map.put("time", String.valueOf(time));
        map.put("topSpeed", String.valueOf(topSpeed));
        // The map field supplies the form parameters through getParams below.
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d(TAG, "s===="+s);
                try {
                    JSONObject object=new JSONObject(s);
                    // A status of "0" counts as success; any other status shows the server's error
                    // text, and a reply that is not JSON is only printed.
                    if (!object.getString("status").equals("0")){
                        Toast.makeText(getActivity(), object.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures are only logged; the ride is not sent again.
                Log.e("volleyerror", "erro2");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        VolleySingleton.getVolleySingleton(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Without fine-location permission this only asks for it with request code 1 and returns, so
     * the ride does not start until the button is tapped again after the grant.
     */
    private void startRide() {
        int checkPermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
            Log.d(TAG, "申请权限！--onClick");
        } else {
            //有权限，获取权限后的业务逻辑
            if (mMap != null) {
                Log.d(TAG, "有权限--onClick");
                checkPermission();
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                mMap.getUiSettings().setAllGesturesEnabled(true);
                getCurrentLocation();
                LatLng latLng = new LatLng(latitude, longitude);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
            }
            mButton_start.setVisibility(View.GONE);
            mRl_unstart.setVisibility(View.VISIBLE);
            // Dividing by 1000 and casting to long gives whole epoch seconds.
            timeInterval=(long)(System.currentTimeMillis()/1000.000);
            locationTime = new Timer();
            locationTask =new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(10);

                }
            };
            // The first tick fires at once on the timer thread, then one per second.
            locationTime.schedule(locationTask,0,1000);
            // The sleep runs on the main thread, so location fixes and the first tick are handled
            // only after it, when isStartLocation is already true.
            SystemClock.sleep(1000);
            isStartLocation=true;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Also sets up the location layer when permission already exists, so the position shows
        // before a ride starts.
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        int checkPermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Uses the same request code 1 that onRequestPermissionsResult handles.
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
            Log.d(TAG, "申请权限！--onClick");
        } else {
            //有权限，获取权限后的业务逻辑
            if (mMap != null) {
                Log.d(TAG, "有权限--onClick");
                checkPermission();
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                mMap.getUiSettings().setAllGesturesEnabled(true);
                mMap.setMaxZoomPreference(20);
                getCurrentLocation();
                // latitude and longitude hold whatever getCurrentLocation found, which is 0,0 when
                // no provider had a last-known location.
                LatLng latLng = new LatLng(latitude, longitude);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode="+requestCode);
        switch (requestCode) {
            case 1: {
                // An empty grantResults array means the request was interrupted, and nothing is
                // done then.
                if (grantResults.length > 0) {
                    // A grant only turns on the location layer and camera; it does not start the
                    // ride.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //用户同意使用定位权限
                        if (mMap != null) {
                            //有权限，获取权限后的业务逻辑
                            checkPermission();
                            mMap.setMyLocationEnabled(true);
                            mMap.getUiSettings().setMyLocationButtonEnabled(true);
                            mMap.getUiSettings().setAllGesturesEnabled(true);
                            getCurrentLocation();
                            LatLng latLng = new LatLng(latitude, longitude);
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
                        }
                    } else {
                        //用户拒绝
                        Log.d(TAG, "权限被拒绝--onRequestPermissionsResult");
                    }
                }

                return;
            }
        }
    }
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Only records the connection state; positions come from LocationManager, not from this
        // client.
        myConnected = true;
    }

    @Override
    public void onConnectionSuspended(int i) {
        myConnected = false;
    }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {}
    @Override
    public void onLocationChanged(Location location) {
    }
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The map's location-source listener is stored but this class does not feed fixes to it.
        mListener = onLocationChangedListener;
    }
    @Override
    public void deactivate() {
        mLocationListener = null;
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false lets the map run its own my-location behaviour; with a fix the camera
        // moves to it at zoom 13 and the click is consumed.
        if(mLocation==null){
            return false;
        }else{
            LatLng latLng = new LatLng(mLocation.getLatitude(),mLocation.getLongitude());
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
            return true;
        }


    }
    /**
     * 获取当前位置
     */
    private void getCurrentLocation() {
        // Called from onMapReady, the permission result and startRide, and registers the same
        // listener each time.
        boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (isGPSEnabled || isNetworkEnabled) {
            if (isGPSEnabled) {
                // At most one update per 1000 ms and only after at least 1 m of movement.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,1000,1,mLocationListener);
                mLocation=mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (mLocation!=null){
                    Log.d(TAG, mLocation.getLatitude()+"--gps--"+mLocation.getLongitude());
                    longitude=mLocation.getLongitude();
                    latitude = mLocation.getLatitude();
                }
            }
            // The network check runs second, so when both providers are on its last-known location
            // replaces the GPS one, even when it is null.
            if (isNetworkEnabled) {
                mLocationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,1000,1,mLocationListener);
                checkPermission();
                mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (mLocation!=null){
                    Log.d(TAG, mLocation.getLatitude()+"--wifi--"+mLocation.getLongitude());
                    longitude=mLocation.getLongitude();
                    latitude = mLocation.getLatitude();
                }
            }
        }

        // Only a fix better than 100 m gets the green marker and the closer camera at zoom 17.
        if (mLocation != null&& mLocation.getAccuracy()<100) {
            drawMarker(mLocation,R.mipmap.location_green);
            cameraPosition = new CameraPosition.Builder().target(new LatLng(mLocation.getLatitude(), mLocation.getLongitude())).zoom(17f).bearing(0f).tilt(30f).build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Clears the whole map first, the drawn track included, and keeps the marker so that finish
     * can remove it later.
     */
    private void drawMarker(Location location,int pic) {
        if (mMap != null) {
            mMap.clear();
            LatLng gps = new LatLng(location.getLatitude(), location.getLongitude());
            markerOptions=new MarkerOptions().position(gps).icon(BitmapDescriptorFactory.fromResource(pic)).title(getActivity().getString(R.string.current_position));
            marker=mMap.addMarker(markerOptions);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(gps, 13));
        }
    }

    /**
     * JSONObject.put throws only for NaN or infinite doubles; then the object is returned with the
     * fields put before the failing one.
     */
    public JSONObject changeDataToJson(double altitude,double longitude,double latitude){
        JSONObject jsonObject=new JSONObject();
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
     * Writes each point out as text, copying the numbers as strings, so an empty array gives
     * exactly "[]", which save tests for.
     */
    public String changeJsonToData(JSONArray jsonArray){
        LatLng startLats=null;
        StringBuilder sb=new StringBuilder();
        sb.append("[");
        for (int i=0; i<jsonArray.length(); i++){
            try {
                JSONObject o = (JSONObject) jsonArray.get(i);
                String altitude = o.getString("altitude");
                String longitude = o.getString("longitude");
                String latitude = o.getString("latitude");
                // Only the last point is written without a trailing comma.
                if (i==jsonArray.length()-1){
                    sb.append("{\"altitude\":"+altitude+",\"longitude\":"+longitude+",\"latitude\":"+latitude+"}");
                    new LatLng(Double.valueOf(o.getString("latitude")),Double.valueOf(o.getString("longitude")));
                }else {
                    sb.append("{\"altitude\":"+altitude+",\"longitude\":"+longitude+",\"latitude\":"+latitude+"},");
                }
                if (i==0){
                    startLats=new LatLng(Double.valueOf(o.getString("latitude")),Double.valueOf(o.getString("longitude")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sb.append("]");
        return sb.toString();
    }
    /**
     * Spherical law of cosines with an earth radius of 6371 km, converted to metres. One
     * ten-thousandth of a degree of latitude is about 0.0000017453 rad times 6371 km, so about
     * 11.1 m. If rounding pushes the acos argument above 1, Math.acos returns NaN, every
     * comparison with NaN is false, and the listener then skips that point.
     */
    public double getDistance(LatLng start,LatLng end) {
        double lat1 = (Math.PI/180)*start.latitude;
        double lat2 = (Math.PI/180)*end.latitude;

        double lon1 = (Math.PI/180)*start.longitude;
        double lon2 = (Math.PI/180)*end.longitude;
        //地球半径
        double R = 6371;
        //两点间距离 km，如果想要米的话，结果*1000就可以了
        double d =  Math.acos(Math.sin(lat1)*Math.sin(lat2)+Math.cos(lat1)*Math.cos(lat2)*Math.cos(lon2-lon1))*R;
        return d*1000;
    }
    /**
     * Replaces LengthFilter's own counting with getCharacterNum and rejects the whole insertion,
     * not a cut-down part, when the weighted length would exceed max_length. err_msg is a string
     * resource id. The count uses the full existing text, including any part being replaced. With
     * a limit of 10, "ab" plus four Chinese characters is 2 + 8 = 10 and passes, and one more
     * letter makes 11 and is rejected.
     */
    public static void lengthFilter(final Context context, EditText editText, final int max_length, final int err_msg
                                    ) {
        InputFilter[] filters = {new InputFilter.LengthFilter(max_length) {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                int destLen = getCharacterNum(dest.toString());
                int sourceLen = getCharacterNum(source.toString());
                if (destLen + sourceLen > max_length) {
                    Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();
                    source = "";
                }
                return source;
            }

        }};
        editText.setFilters(filters);
    }

    /** * 获取字符个数(一个中文算2个字符，一个英文算1个字符) */
    public static int getCharacterNum(final String content) {
        // Returns 0 for null or empty text, else the length plus one more for each double-byte
        // char, so a Chinese character counts 2.
        return null == content || "".equals(content) ? 0 : content.length()
                + getChineseNum(content);
    }
    /** * 获取双字节字符(包括汉字)的个数 */
    public static int getChineseNum(final String s) {
        // Casting a char to byte keeps its low 8 bits and casting back sign-extends them, so only
        // values 0x00 to 0x7F and 0xFF80 to 0xFFFF come back unchanged; every char from 0x80 to
        // 0xFF7F is counted.
        int num = 0;
        char[] myChar = s.toCharArray();
        for (int i = 0; i < myChar.length; i++) {
            if ((char)(byte) myChar[i] != myChar[i]) { num++; }
        }
        return num;
    }
    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // The default -1 falls to the default branch.
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (state) {
                    case BluetoothDevice.BOND_NONE:
                        Log.e(TAG, "BluetoothDevice not bonded");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Log.e(TAG, "BluetoothDevice bonding");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.e(TAG, "BluetoothDevice bonded");
                        break;
                    default:
                        break;
                }
            } else if ("dyu_cupy.ACTION_GATT_CONNECTED".equals(action)) {
                Log.d(TAG, "dyu_cupy.ACTION_GATT_CONNECTED");

            } else if ("dyu_cupy.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.d(TAG, "dyu_cupy.ACTION_GATT_DISCONNECTED");
            } else if ("dyu_cupy.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.d(TAG, "dyu_cupy.ACTION_GATT_SERVICES_DISCOVERED");
            } else if ("dyu_cupy.ACTION_DATA_AVAILABLE".equals(action)) {
                Log.d(TAG, "dyu_cupy.ACTION_DATA_AVAILABLE");
                // A data broadcast without the byte extra is ignored.
                final byte[] data = intent.getByteArrayExtra("dyu_cupy.EXTRA_DATA");
                if (data == null) {
                    return;
                }
                String readMessage=BytesUtils.BytesToString(data);
                Log.i(TAG+":",readMessage);
                // 10-byte frame: 0xAA ... 0xBB, speed in bytes 4-5
                if (data.length==10&&(data[0]&0xff)==0xaa&&(data[9]&0xff)==0xbb){
                    // Only command 0xa1 is handled for this frame type; other command bytes leave
                    // everything as it was.
                    int command=data[1]&0xff;
                    int speed_huixian=data[3]&0xff;
                    int speed_huixin=data[4]&0xff;
                    int speed_fanquang=data[5]&0xff;
                    int jiashua=data[6]&0xff;
                    int speed_limit=data[7]&0xff;
                    byte []map_array=new byte[]{data[3],data[4]};
                    byte []speed_array=new byte[]{data[4],data[5]};
                    int map_value=(map_array[0]&0xff)<<8|map_array[1]&0xff;
                    // Bytes 4 and 5 read as a big-endian 16-bit value in tenths of km/h.
                    int speed_value=(speed_array[0]&0xff)<<8|speed_array[1]&0xff;
                    switch (command){
                        case 0xa1:
                            // 0x00C8 is 200, giving 20.0 km/h; 0x0100 is 256, giving 25.6, so any
                            // value of 25.0 or more sets num_ten to 30.
                            if (speed_value/10f>=25){
                                num_ten=30f;
                            }else {
                                num_ten=speed_value/10f;
                            }
                            if (num_ten>topSpeed){
                                topSpeed=num_ten;
                            }
                            // The label changes only for M1 vehicles, but num_ten and topSpeed
                            // change for every vehicle and even before a ride starts, so the ticks
                            // use this speed.
                            if (FragmentVehicle.isM1) {
                                if (unit_danwwei.equals("Mile")) {
                                    mText_speed.setText(getActivity().getString(R.string.speed) + String.format(Locale.CHINA, "%.1f", num_ten * num) + " MPH");
                                } else if (unit_danwwei.equals("KM")) {
                                    mText_speed.setText(getActivity().getString(R.string.speed) + String.format(Locale.CHINA, "%.1f", num_ten * num) + " KMH");
                                }
                            }
                            break;
                    }
                }
                // Short frame: command in byte 1 and a 16-bit value in bytes 2 and 3.
                if (data.length == 6 && (data[0] & 0XFF) == 0xAA && (data[5] & 0XFF) == 0xBB) {
                    final int command = data[1] & 0xFF;
                    final int speed_value = data[2]&0xff;
                    final int speed_value1 = data[3]&0xff;
                    byte []valueL=new byte[]{data[2],data[3]};
                    int valueL_num=(valueL[0]&0xff)<<8|valueL[1]&0xff;
                    Log.d(TAG, "command="+command+"valueH="+speed_value+"valueL="+speed_value1);
                    String hex,hex1,hexString;
                    // Each byte is padded to two hex digits so the joined string reads as a 16-bit
                    // value; for 0x01 and 0x05, "0105" gives 261, while "15" would give 21.
                    hex=Integer.toHexString(speed_value);
                    if (hex.length()<2){
                        hex="0"+hex;
                    }
                    hex1=Integer.toHexString(speed_value1);
                    if (hex1.length()<2){
                        hex1="0"+hex1;
                    }
                    // Parsing the padded hex of byte 3 gives the byte's own value, 0 to 255.
                    sudu=Integer.parseInt(hex1,16);
                    hexString=hex+""+hex1;
                    Log.d(TAG,"licheng------------" +hexString);
                    licheng=Integer.parseInt(hexString, 16);
                    Log.d(TAG,"num.............." +num);
                    switch (command){
                        case  0xf1:
                            // 0xf1 frames change the speed only while a ride is recording, unlike
                            // the 10-byte frames.
                            if (isStartLocation) {
                                // Fighter and Skate vehicles send whole km/h, the others tenths:
                                // byte 3 = 0x2C gives 44 km/h or 4.4 km/h.
                                if (FragmentVehicle.isFighter||FragmentVehicle.isSkate) {
                                    num_ten = sudu;
                                }else {
                                    num_ten=sudu/10f;
                                }
                                if (num_ten>topSpeed){
                                    topSpeed=num_ten;
                                }
                                if (unit_danwwei.equals("Mile")) {
                                    mText_speed.setText(getActivity().getString(R.string.speed) + String.format(Locale.CHINA, "%.1f", num_ten * num) + " MPH");
                                } else if (unit_danwwei.equals("KM")) {
                                    mText_speed.setText(getActivity().getString(R.string.speed) + String.format(Locale.CHINA, "%.1f",num_ten * num) + " KMH");
                                }

                            }
                                break;
                    }
                }
        }
        }
    };
}
