package com.cn.melribex.database;
// SKELETON: compiles only; issue 5 replaces it.

import android.content.Context;

public class GPSInfoService {
    public GPSInfoService(Context context) {}
    public void insert(GPSInfo gpsInfo) {}
}
