/*
 * Stores and reads rides in a SQLite table: insert writes one GPSInfo's six strings as a row, and
 * findAll reads all rows back into GPSInfo objects in the reverse order of their ids. Each call
 * opens the database and closes it again before returning.
 */
package com.cn.melribex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved rides, one row each in the gpsinfo table.
 */
public class GPSInfoService extends SQLiteOpenHelper {

    private static final String TABLE = "gpsinfo";
    /**
     * Order matters: findAll reads the columns by index 0 to 5 and passes them in this order to
     * the GPSInfo constructor.
     */
    private static final String[] COLUMNS = {"location", "timeInterval", "distance", "time", "topSpeed", "avgSpeed"};

    public GPSInfoService(Context context) {
        // Version 1; onCreate builds the table only when the database file does not exist yet.
        super(context, "gpsinfo.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE gpsinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, location TEXT,"
                + " timeInterval TEXT, distance TEXT, time TEXT, topSpeed TEXT, avgSpeed TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(GPSInfo gpsInfo) {
        ContentValues values = new ContentValues();
        values.put("location", gpsInfo.getLocation());
        values.put("timeInterval", gpsInfo.getTimeInterval());
        values.put("distance", gpsInfo.getDistance());
        values.put("time", gpsInfo.getTime());
        values.put("topSpeed", gpsInfo.getTopSpeed());
        values.put("avgSpeed", gpsInfo.getAvgSpeed());
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE, null, values);
        db.close();
    }

    /**
     * Every saved ride, newest first.
     */
    public List<GPSInfo> findAll() {
        List<GPSInfo> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // AUTOINCREMENT ids grow with each insert, so sorting by _id descending puts the latest
        // insert first.
        Cursor cursor = db.query(TABLE, COLUMNS, null, null, null, null, "_id DESC");
        while (cursor.moveToNext()) {
            list.add(new GPSInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5)));
        }
        cursor.close();
        db.close();
        return list;
    }
}
