/*
 * The version screen: its text is version_text formatted with the installed versionName, or empty
 * if the package info cannot be read.
 */
package com.cn.melribex.more;

import android.content.pm.PackageManager;
import android.util.Log;

import com.cn.melribex.R;

public class AppVersionActivity extends InfoActivity {

    private static final String TAG = "AppVersionActivity";

    public AppVersionActivity() {
        super(R.string.version_title, R.string.version_text);
    }

    /**
     * Replaces InfoActivity's plain text lookup.
     */
    @Override
    CharSequence text() {
        try {
            return getString(R.string.version_text, getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no package info", e);
            return "";
        }
    }
}
