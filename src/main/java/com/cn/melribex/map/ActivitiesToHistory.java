/*
 * Shows one ride from its Intent extras. initView fills the date, duration, distance and speed
 * texts, parses the track JSON into pointList and then asks for the map; onMapReady draws the
 * track from that list. The static dateText and distanceText are also used by the ride list, and
 * distanceText and speedText choose kilometres or miles from the unit_state preference.
 */
package com.cn.melribex.map;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.melribex.MyApplication;
import com.cn.melribex.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ride from the extras FragmentSport and ActivitiesAcvitity put: its figures in the unit set
 * and its track on the map.
 */
public class ActivitiesToHistory extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {

    private static final String TAG = "ActivitiesToHistory";
    private ImageView mImage_back;
    private TextView mText_title, mText_date, mText_time, mText_distance, mText_top_speed, mText_avg_speed;
    /**
     * Filled in initView before getMapAsync is called, so onMapReady finds it already filled with
     * the parsed track.
     */
    private List<LatLng> pointList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_history);
        MyApplication.addActivity(this);
        initView();
        initEvent();
    }

    private void initView() {
        mImage_back = (ImageView) findViewById(R.id.normal_top_bar_back);
        mText_title = (TextView) findViewById(R.id.normal_top_bar_title);
        mText_date = (TextView) findViewById(R.id.history_date);
        mText_time = (TextView) findViewById(R.id.history_time);
        mText_distance = (TextView) findViewById(R.id.history_distance);
        mText_top_speed = (TextView) findViewById(R.id.history_top_speed);
        mText_avg_speed = (TextView) findViewById(R.id.history_avg_speed);
        Bundle extras = getIntent().getExtras();
        mText_title.setText(R.string.ride_title);
        mText_date.setText(dateText(extras.getString("timeInterval")));
        // The time extra is whole seconds, e.g. "3725" shows as 01:02:05.
        mText_time.setText(getString(R.string.ride_time) + ChangeToHour.changeTomin(Integer.parseInt(extras.getString("time"))));
        mText_distance.setText(getString(R.string.ride_distance) + distanceText(extras.getString("distance")));
        mText_top_speed.setText(getString(R.string.ride_top_speed) + speedText(extras.getString("topSpeed")));
        mText_avg_speed.setText(getString(R.string.avg_speed) + speedText(extras.getString("avgSpeed")));
        try {
            // The location extra is a JSON array of objects with latitude and longitude numbers.
            JSONArray track = new JSONArray(extras.getString("location"));
            for (int i = 0; i < track.length(); i++) {
                JSONObject point = track.getJSONObject(i);
                pointList.add(new LatLng(point.getDouble("latitude"), point.getDouble("longitude")));
            }
        } catch (JSONException e) {
            // Points read before the failing element stay in pointList, so the map draws the part
            // of the track that parsed.
            Log.e(TAG, "location", e);
        }
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    private void initEvent() {
        mImage_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        finish();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // No points, from an empty array or a parse error at the first element, leave the map
        // without a line, markers or a camera move.
        if (pointList.isEmpty()) {
            return;
        }
        PolylineOptions rectOptions = new PolylineOptions();
        for (LatLng point : pointList) {
            rectOptions.add(point);
        }
        Polyline polyline = googleMap.addPolyline(rectOptions);
        polyline.setWidth(15f);
        polyline.setColor(Color.RED);
        LatLng start = pointList.get(0);
        googleMap.addMarker(new MarkerOptions().position(start).title(getString(R.string.start))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_green)));
        // The finish marker goes on the last point; a one-point track puts both markers on the
        // same place.
        googleMap.addMarker(new MarkerOptions().position(pointList.get(pointList.size() - 1)).title(getString(R.string.finish))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_red)));
        // The camera centres on the start point rather than fitting the whole track.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 17));
    }

    /**
     * The date of a ride that started at the given epoch seconds.
     */
    static String dateText(String timeInterval) {
        // Seconds times 1000 give the milliseconds Date expects, formatted in the device's default
        // time zone; e.g. "0" gives 1970-01-01 00:00 on a UTC device.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Long.parseLong(timeInterval) * 1000));
    }

    /**
     * km in the unit set, 0.6213712 miles a km.
     */
    static String distanceText(String km) {
        // An unset unit_state counts as miles, and any other stored value gives kilometres. E.g.
        // "10" km gives "6.21 Mile" or "10.00 KM".
        boolean mile = MyApplication.preferences.getString("unit_state", "Mile").equals("Mile");
        return String.format(Locale.CHINA, "%.2f", Double.parseDouble(km) * (mile ? 0.6213712 : 1)) + (mile ? " Mile" : " KM");
    }

    private static String speedText(String kmh) {
        boolean mile = MyApplication.preferences.getString("unit_state", "Mile").equals("Mile");
        // The same unit rule with one decimal: "25" km/h gives "15.5 MPH" or "25.0 KMH".
        return String.format(Locale.CHINA, "%.1f", Double.parseDouble(kmh) * (mile ? 0.6213712 : 1)) + (mile ? " MPH" : " KMH");
    }
}
