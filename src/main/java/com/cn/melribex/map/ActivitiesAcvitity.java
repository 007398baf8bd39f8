/*
 * Lists the rides stored by GPSInfoService, each row showing its start date, distance and
 * duration, and opens the detail screen for a tapped row. The rides are loaded once in initView.
 * The same list, in the same order, backs both the adapter rows and onItemClick, so a row's
 * position is also its index in rides.
 */
package com.cn.melribex.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cn.melribex.MyApplication;
import com.cn.melribex.R;
import com.cn.melribex.database.GPSInfo;
import com.cn.melribex.database.GPSInfoService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The saved rides, newest first; a tap opens the ride in ActivitiesToHistory.
 */
public class ActivitiesAcvitity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "ActivitiesAcvitity";
    private ImageView mImage_back;
    private TextView mText_title, mText_empty;
    private ListView mList_rides;
    /**
     * Kept after initView so onItemClick can find the ride behind a tapped position.
     */
    private List<GPSInfo> rides;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rides);
        MyApplication.addActivity(this);
        initView();
        initEvent();
    }

    private void initView() {
        mImage_back = (ImageView) findViewById(R.id.normal_top_bar_back);
        mText_title = (TextView) findViewById(R.id.normal_top_bar_title);
        mText_empty = (TextView) findViewById(R.id.rides_empty);
        mList_rides = (ListView) findViewById(R.id.rides_list);
        mText_title.setText(R.string.activities_title);
        // Read once here, so a ride saved while this screen is open does not appear until the
        // screen is created again.
        rides = new GPSInfoService(this).findAll();
        Log.d(TAG, "rides=" + rides.size());
        List<Map<String, String>> rows = new ArrayList<>();
        for (GPSInfo ride : rides) {
            Map<String, String> row = new HashMap<>();
            row.put("date", ActivitiesToHistory.dateText(ride.getTimeInterval()));
            // For example, 10 km taking 3725 seconds give "6.21 Mile   01:02:05" when the unit is
            // miles.
            row.put("info", ActivitiesToHistory.distanceText(ride.getDistance()) + "   "
                    + ChangeToHour.changeTomin(Integer.parseInt(ride.getTime())));
            rows.add(row);
        }
        mList_rides.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"date", "info"}, new int[]{android.R.id.text1, android.R.id.text2}));
        // With no rides, the ListView shows the rides_empty text in place of the list.
        mList_rides.setEmptyView(mText_empty);
    }

    private void initEvent() {
        mImage_back.setOnClickListener(this);
        mList_rides.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the back image has this listener, so any click here closes the screen.
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GPSInfo ride = rides.get(position);
        Intent intent = new Intent(this, ActivitiesToHistory.class);
        // The extra keys match the ones ActivitiesToHistory reads; each value is passed as the
        // stored string and converted there.
        intent.putExtra("location", ride.getLocation());
        intent.putExtra("distance", ride.getDistance());
        intent.putExtra("topSpeed", ride.getTopSpeed());
        intent.putExtra("timeInterval", ride.getTimeInterval());
        intent.putExtra("time", ride.getTime());
        intent.putExtra("avgSpeed", ride.getAvgSpeed());
        startActivity(intent);
    }
}
