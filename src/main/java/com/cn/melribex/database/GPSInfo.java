package com.cn.melribex.database;
// SKELETON: compiles only; issue 5 replaces it.

public class GPSInfo {
    public GPSInfo(String location, String timeInterval, String distance, String time, String topSpeed, String avgSpeed) {}
}
