/*
 * Binds each alarm to a row with its time in HH:mm, its label and its repeat days as short
 * Indonesian names joined by commas. A tap starts AlarmActivity2 with the tapped Alarm as the
 * Parcelable extra "alarm_extra". setAlarms replaces the whole list and redraws every row.
 */
package com.cyribex.alarm;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyribex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * One row per stored alarm: its time, label and days. Tapping a row opens it in AlarmActivity2.
 */
public class AlarmsAdapter extends RecyclerView.Adapter<AlarmsAdapter.ViewHolder> {

    /**
     * Index day - 1 matches Alarm's numbering, so day 1 is Sen (Monday) and day 7 is Min (Sunday).
     */
    private static final String[] DAY_NAMES = {"Sen", "Sel", "Rab", "Kam", "Jum", "Sab", "Min"};

    private ArrayList<Alarm> mAlarms = new ArrayList<>();

    public void setAlarms(ArrayList<Alarm> alarms) {
        // The given list is used as is, and notifyDataSetChanged rebinds all rows. An
        // EmptyRecyclerView reacts to this call through its onChanged observer.
        mAlarms = alarms;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_alarm, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Alarm alarm = mAlarms.get(position);
        // Only hour and minute are shown, in 24-hour form and in the device's time zone, so 7:05
        // pm shows as "19:05".
        holder.time.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(alarm.getTime())));
        holder.label.setText(alarm.getLabel());
        StringBuilder days = new StringBuilder();
        for (int day = 1; day <= 7; day++) {
            if (alarm.getDay(day)) {
                // The comma goes only between names. Monday and Friday give "Sen, Jum", and no
                // days give an empty text.
                days.append(days.length() > 0 ? ", " : "").append(DAY_NAMES[day - 1]);
            }
        }
        holder.days.setText(days);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Intent launchEditAlarmIntent = new Intent(context, AlarmActivity2.class);
                // The alarm bound to this row is captured by the click listener, so a tap sends
                // that row's data.
                launchEditAlarmIntent.putExtra("alarm_extra", alarm);
                context.startActivity(launchEditAlarmIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAlarms.size();
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {

        final TextView time, label, days;

        ViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.alarm_row_time);
            label = itemView.findViewById(R.id.alarm_row_label);
            days = itemView.findViewById(R.id.alarm_row_days);
        }
    }
}
