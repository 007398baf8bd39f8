/*
 * Opens the app's private SharedPreferences file named by Constants.PREFERENCES_PREFENCE_NAME, so
 * calls made while that name is unchanged share the same entries.
 */
package com.cn.melribex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

//getSharedPreferences(String name,int mode) : 为要修改的Preferences创建一个名称
public class MyPrefence {
	
    public static SharedPreferences getMyPref(Context context) {
    	return context.getSharedPreferences(Constants.PREFERENCES_PREFENCE_NAME, Activity.MODE_PRIVATE);
    }
}
