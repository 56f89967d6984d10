/*
 * Loads every alarm from DatabaseHelper on the IntentService worker thread, not the main thread,
 * and returns the list through a local broadcast that LoadAlarmsReceiver turns into an
 * onAlarmsLoaded call. launchLoadAlarmsService is the entry point. A receiver must already be
 * registered for ACTION_COMPLETE when the load finishes, because local broadcasts are not kept for
 * later receivers.
 */
package com.cyribex.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyribex.alarm.Alarm;
import com.cyribex.alarm.DatabaseHelper;

import java.util.ArrayList;

/**
 * Reads all stored alarms on its worker thread and broadcasts them locally with ACTION_COMPLETE.
 */
public class LoadAlarmsService extends IntentService {

    public static final String ACTION_COMPLETE = LoadAlarmsService.class.getName() + ".ACTION_COMPLETE";
    public static final String ALARMS_EXTRA = "alarms_extra";

    public LoadAlarmsService() {
        super("LoadAlarmsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ArrayList<Alarm> alarms = DatabaseHelper.getInstance(this).getAlarms();
        Intent i = new Intent(ACTION_COMPLETE);
        // The alarms travel as Parcelables under ALARMS_EXTRA, the same key LoadAlarmsReceiver
        // reads back.
        i.putParcelableArrayListExtra(ALARMS_EXTRA, alarms);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    public static void launchLoadAlarmsService(Context context) {
        context.startService(new Intent(context, LoadAlarmsService.class));
    }
}
