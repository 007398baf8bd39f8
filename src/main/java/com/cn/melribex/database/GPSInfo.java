package com.cn.melribex.database;

/**
 * One saved ride, as FragmentSport.save() hands it over: the track as JSON text, the start in
 * epoch seconds, distance in km, time in seconds, top and average speed in km/h.
 */
public class GPSInfo {
    private String location, timeInterval, distance, time, topSpeed, avgSpeed;

    public GPSInfo(String location, String timeInterval, String distance, String time, String topSpeed, String avgSpeed) {
        this.location = location;
        this.timeInterval = timeInterval;
        this.distance = distance;
        this.time = time;
        this.topSpeed = topSpeed;
        this.avgSpeed = avgSpeed;
    }

    public String getLocation() {
        return location;
    }

    public String getTimeInterval() {
        return timeInterval;
    }

    public String getDistance() {
        return distance;
    }

    public String getTime() {
        return time;
    }

    public String getTopSpeed() {
        return topSpeed;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }
}
