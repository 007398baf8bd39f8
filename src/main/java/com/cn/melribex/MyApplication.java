package com.cn.melribex;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.cn.melribex.map.VolleySingleton;
import com.cn.melribex.utils.MyPrefence;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds what every screen shares: the settings, the one Volley queue and the open screens, so that
 * exit() can close them all.
 */
public class MyApplication extends Application {

    public static SharedPreferences preferences;
    public static RequestQueue queue;
    private static List<Activity> activityList = new LinkedList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = MyPrefence.getMyPref(this);
        queue = VolleySingleton.getVolleySingleton(this).getRequestQueue();
    }

    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public static void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }
}
