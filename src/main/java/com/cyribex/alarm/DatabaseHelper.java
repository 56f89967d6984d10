/*
 * Stores reminders in one SQLite table through a single shared helper. Each Alarm field maps to a
 * column, and the seven days map to the mon..sun columns as 0 or 1. addAlarm creates a row and
 * returns its id, updateAlarm writes an Alarm back to the row with that id, and getAlarms rebuilds
 * Alarm objects from every row. Alarm's day numbers 1..7 are array index + 1 in COL_DAYS.
 */
package com.cyribex.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The alarms table: one row per activity reminder, the days as seven 0/1 columns (Monday first).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "alarms.db";
    /**
     * Version passed to SQLiteOpenHelper; onUpgrade does nothing for any version change.
     */
    private static final int SCHEMA = 1;

    private static final String TABLE_NAME = "alarms";
    private static final String COL_ID = "_id";
    private static final String COL_TIME = "time";
    private static final String COL_LABEL = "label";
    private static final String[] COL_DAYS = {"mon", "tues", "wed", "thurs", "fri", "sat", "sun"};

    /**
     * One helper for the whole process, built on the application context so it does not hold on to
     * the Activity that first asked for it.
     */
    private static DatabaseHelper sInstance = null;

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except _id has a default, so the insert in addAlarm, which sets only time,
        // gets an empty label and all days 0.
        StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE_NAME + " ("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_TIME + " INTEGER NOT NULL DEFAULT 0, "
                + COL_LABEL + " TEXT NOT NULL DEFAULT ''");
        for (String day : COL_DAYS) {
            sql.append(", ").append(day).append(" INTEGER NOT NULL DEFAULT 0");
        }
        // The resulting statement ends with "..., sat INTEGER NOT NULL DEFAULT 0, sun INTEGER NOT
        // NULL DEFAULT 0)".
        db.execSQL(sql.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Inserts an empty row (only the current time set) and returns its id. */
    public long addAlarm() {
        ContentValues values = new ContentValues();
        values.put(COL_TIME, System.currentTimeMillis());
        // SQLiteDatabase.insert returns -1 when the row could not be inserted.
        return getWritableDatabase().insert(TABLE_NAME, null, values);
    }

    public int updateAlarm(Alarm alarm) {
        ContentValues values = new ContentValues();
        values.put(COL_TIME, alarm.getTime());
        values.put(COL_LABEL, alarm.getLabel());
        for (int i = 0; i < COL_DAYS.length; i++) {
            // Day i + 1 goes to column COL_DAYS[i], so Monday (day 1) goes to "mon".
            values.put(COL_DAYS[i], alarm.getDay(i + 1) ? 1 : 0);
        }
        // Returns the number of rows changed, 0 when no row has the alarm's id.
        return getWritableDatabase().update(TABLE_NAME, values, COL_ID + " = ?",
                new String[]{Long.toString(alarm.getId())});
    }

    public int deleteAlarm(Alarm alarm) {
        return getWritableDatabase().delete(TABLE_NAME, COL_ID + " = ?",
                new String[]{Long.toString(alarm.getId())});
    }

    public ArrayList<Alarm> getAlarms() {
        ArrayList<Alarm> alarms = new ArrayList<>();
        // Ordered by _id, so alarms come back in the order they were created.
        Cursor c = getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, COL_ID);
        try {
            while (c.moveToNext()) {
                Alarm alarm = new Alarm(c.getLong(c.getColumnIndexOrThrow(COL_ID)));
                alarm.setTime(c.getLong(c.getColumnIndexOrThrow(COL_TIME)));
                alarm.setLabel(c.getString(c.getColumnIndexOrThrow(COL_LABEL)));
                for (int i = 0; i < COL_DAYS.length; i++) {
                    // Only a stored 1 counts as a set day; any other value reads as false.
                    alarm.setDay(i + 1, c.getInt(c.getColumnIndexOrThrow(COL_DAYS[i])) == 1);
                }
                alarms.add(alarm);
            }
        } finally {
            c.close();
        }
        return alarms;
    }
}
