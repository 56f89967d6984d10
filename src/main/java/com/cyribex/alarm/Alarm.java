/*
 * An in-memory reminder that the database fills and saves and that passes between screens as a
 * Parcelable. Only the time, the label and the days can change. The id stays fixed so that updates
 * and deletes find the right row.
 */
package com.cyribex.alarm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stored activity reminder: its row id, its time in millis (only hour and minute count), its
 * label and the days it repeats on, 1 = Monday .. 7 = Sunday.
 */
public class Alarm implements Parcelable {

    private final long id;
    private long time;
    private String label;
    private final boolean[] days;

    public Alarm(long id) {
        this.id = id;
        // A new Alarm starts at the current moment, with an empty label and no days set.
        this.time = System.currentTimeMillis();
        this.label = "";
        this.days = new boolean[7];
    }

    /**
     * Fields must be read in the same order writeToParcel writes them (id, time, label, days), or
     * every value after the first mismatch is wrong.
     */
    private Alarm(Parcel in) {
        id = in.readLong();
        time = in.readLong();
        label = in.readString();
        days = in.createBooleanArray();
    }

    public long getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The day is 1-based, so 1 reads days[0], which is Monday. A day of 0 or 8 throws
     * ArrayIndexOutOfBoundsException.
     */
    public boolean getDay(int day) {
        return days[day - 1];
    }

    public void setDay(int day, boolean isAlarmed) {
        days[day - 1] = isAlarmed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(time);
        dest.writeString(label);
        dest.writeBooleanArray(days);
    }

    public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel in) {
            return new Alarm(in);
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };
}
