/*
 * Unpacks the alarm list that LoadAlarmsService broadcasts and hands it straight to the listener
 * given at construction; registering the receiver for ACTION_COMPLETE is left to whoever creates
 * it.
 */
package com.cyribex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyribex.alarm.Alarm;

import java.util.ArrayList;

/**
 * Hands the alarms of LoadAlarmsService's ACTION_COMPLETE broadcast to its listener.
 */
public class LoadAlarmsReceiver extends BroadcastReceiver {

    private final OnAlarmsLoadedListener mListener;

    public LoadAlarmsReceiver(OnAlarmsLoadedListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The key must match LoadAlarmsService.ALARMS_EXTRA; the listener gets whatever the extra
        // holds, including null when it is absent.
        ArrayList<Alarm> alarms = intent.getParcelableArrayListExtra(LoadAlarmsService.ALARMS_EXTRA);
        mListener.onAlarmsLoaded(alarms);
    }

    public interface OnAlarmsLoadedListener {
        void onAlarmsLoaded(ArrayList<Alarm> alarms);
    }
}
