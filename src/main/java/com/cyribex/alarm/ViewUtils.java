/*
 * Converts between epoch millis and a TimePicker's hour and minute in the device's default time
 * zone. On API 23 and up it uses setHour/getHour, and below that the older Current methods.
 * Setting takes only the hour and minute of the given time; the date part is dropped.
 */
package com.cyribex.alarm;

import android.os.Build;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Moves a time between millis (local time) and a TimePicker's hour and minute.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static void setTimePickerTime(TimePicker picker, long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // setHour and setMinute exist from API 23 (M); below that the setCurrent methods are the
        // only ones available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            picker.setHour(c.get(Calendar.HOUR_OF_DAY));
            picker.setMinute(c.get(Calendar.MINUTE));
        } else {
            picker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
            picker.setCurrentMinute(c.get(Calendar.MINUTE));
        }
    }

    public static int getTimePickerHour(TimePicker picker) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? picker.getHour() : picker.getCurrentHour();
    }

    public static int getTimePickerMinute(TimePicker picker) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? picker.getMinute() : picker.getCurrentMinute();
    }
}
