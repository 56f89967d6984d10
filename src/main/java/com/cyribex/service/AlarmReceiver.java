package com.cyribex.service;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.AlarmManagerCompat;
import androidx.core.app.NotificationCompat;

import com.cyribex.alarm.Alarm;
import com.cyribex.alarm.DatabaseHelper;

import java.util.Calendar;

/**
 * Schedules and cancels an alarm's reminder. When the reminder fires, it posts a notification with
 * the alarm's label and schedules the next one. Only the row id travels in the PendingIntent (the
 * system cannot read the app's own Parcelable); the alarm is read back from the database.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String ID_EXTRA = "alarm_id";
    private static final String CHANNEL_ID = "aktivitas";

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(ID_EXTRA, -1);
        for (Alarm alarm : DatabaseHelper.getInstance(context).getAlarms()) {
            if (alarm.getId() == id) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Aktivitas",
                            NotificationManager.IMPORTANCE_HIGH));
                }
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                        .setContentTitle("Aktivitas")
                        .setContentText(alarm.getLabel())
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true);
                manager.notify((int) id, builder.build());
                setReminderAlarm(context, alarm);
            }
        }
    }

    public static void setReminderAlarm(Context context, Alarm alarm) {
        long time = getNextAlarmTime(alarm, Calendar.getInstance());
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am.canScheduleExactAlarms()) {
            AlarmManagerCompat.setExactAndAllowWhileIdle(am, AlarmManager.RTC_WAKEUP, time, pendingIntent(context, alarm));
        } else {
            AlarmManagerCompat.setAndAllowWhileIdle(am, AlarmManager.RTC_WAKEUP, time, pendingIntent(context, alarm));
        }
    }

    public static void cancelReminderAlarm(Context context, Alarm alarm) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent(context, alarm));
    }

    /**
     * The first moment after now on one of the alarm's days (1 = Monday .. 7 = Sunday) at its hour
     * and minute: today if that time is still ahead, else the next chosen day, up to the same
     * weekday a week later.
     */
    public static long getNextAlarmTime(Alarm alarm, Calendar now) {
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTimeInMillis(alarm.getTime());
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, alarmTime.get(Calendar.HOUR_OF_DAY));
        next.set(Calendar.MINUTE, alarmTime.get(Calendar.MINUTE));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Calendar counts SUNDAY = 1 .. SATURDAY = 7; the alarm counts Monday = 1 .. Sunday = 7.
        for (int i = 0; i < 7 && !(next.after(now)
                && alarm.getDay((next.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1)); i++) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        return next.getTimeInMillis();
    }

    private static PendingIntent pendingIntent(Context context, Alarm alarm) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(ID_EXTRA, alarm.getId());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, (int) alarm.getId(), intent, flags);
    }
}
