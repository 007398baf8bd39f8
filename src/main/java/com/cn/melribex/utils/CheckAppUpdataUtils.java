/*
 * Fetches the page at the given url through MyApplication.queue, extracts the version from it and
 * compares it part by part with the installed versionName. When the page's version is higher,
 * showDialog asks whether to open the url. A failed request, a missing match or a non-numeric
 * version is only logged.
 */
package com.cn.melribex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cn.melribex.MyApplication;
import com.cn.melribex.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the version the store page shows; when it is newer than the installed one, a dialog offers
 * to open the page. An error or an equal version shows nothing.
 */
public class CheckAppUpdataUtils {
    private static final String TAG = "CheckAppUpdataUtils";
    /**
     * Captures the text between the softwareVersion tag's closing bracket and the next '<',
     * without surrounding whitespace.
     */
    private static final Pattern VERSION = Pattern.compile("itemprop=\"softwareVersion\">\\s*([^<]*?)\\s*<");

    public static void checkUpdate(final Context context, final String url) {
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Matcher matcher = VERSION.matcher(response);
                try {
                    String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    // find() runs first, so group(1) is read only after a match.
                    if (matcher.find() && isNewer(matcher.group(1), installed)) {
                        showDialog(context, url, matcher.group(1));
                    }
                } catch (NumberFormatException | PackageManager.NameNotFoundException e) {
                    Log.d(TAG, "no version: " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "check failed: " + error);
            }
        });
        MyApplication.queue.add(request);
    }

    /**
     * Compares dot-separated numbers from left to right, with a missing part counting as 0: "1.10"
     * beats "1.9" because 10 > 9, and "1.2" equals "1.2.0", giving false.
     */
    private static boolean isNewer(String store, String installed) {
        String[] a = store.split("\\.");
        String[] b = installed.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static void showDialog(final Context context, final String url, String version) {
        // The response arrives later than the request, when an Activity context may already be
        // finishing; no dialog is opened then.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.update_title)
                .setMessage(context.getString(R.string.update_message, version))
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the url with whatever app handles ACTION_VIEW for it.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
