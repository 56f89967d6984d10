/*
 * Lists the stored alarms and lets the user add one. A LoadAlarmsReceiver registered between
 * onStart and onStop hands results from LoadAlarmsService to the adapter. The floating button
 * inserts an empty alarm row in the database first, then opens AlarmActivity2 on it with the "add"
 * flag so the editor treats it as new.
 */
package com.cyribex.alarm;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cyribex.R;
import com.cyribex.base.BaseActivity;
import com.cyribex.service.LoadAlarmsReceiver;
import com.cyribex.service.LoadAlarmsService;
import com.cyribex.util.FontUtils;

import java.util.ArrayList;

public class AktivitasActivity2 extends BaseActivity implements View.OnClickListener,
        LoadAlarmsReceiver.OnAlarmsLoadedListener {

    private LoadAlarmsReceiver mReceiver;

    private AlarmsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_aktivitas);

        LinearLayout backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        TextView header = findViewById(R.id.header);
        header.setTypeface(FontUtils.loadFontFromAssets(this, 5));

        // The activity itself is the listener, so onAlarmsLoaded runs whenever the receiver gets
        // the service's completion broadcast.
        mReceiver = new LoadAlarmsReceiver(this);

        EmptyRecyclerView recyclerView = findViewById(R.id.recycler);
        mAdapter = new AlarmsAdapter();

        // The empty-view placeholder is shown when the adapter has no alarms.
        recyclerView.setEmptyView(findViewById(R.id.empty_view));
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlarmUtils.checkAlarmPermissions(AktivitasActivity2.this);
                Intent showEdit = new Intent(AktivitasActivity2.this, AlarmActivity2.class);

                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(AktivitasActivity2.this);
                // The row exists before editing starts; the returned row id is the only data the
                // new Alarm carries into the editor.
                long rowId = databaseHelper.addAlarm();
                LoadAlarmsService.launchLoadAlarmsService(AktivitasActivity2.this);

                showEdit.putExtra("alarm_extra", new Alarm(rowId));
                // Tells the editor this alarm is new, which hides its delete button and makes its
                // back press discard the row.
                showEdit.putExtra("add", true);
                startActivityForResult(showEdit, 1);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(LoadAlarmsService.ACTION_COMPLETE);
        // Registered before the load is launched so the completion broadcast is not missed. The
        // reload on every start also picks up changes made in the editor once the user returns
        // here.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
        LoadAlarmsService.launchLoadAlarmsService(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registration in onStart; results broadcast while stopped are not
        // delivered, and the next onStart reloads anyway.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    public void onAlarmsLoaded(ArrayList<Alarm> alarms) {
        mAdapter.setAlarms(alarms);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.backButton) {
            onBackPressed();
        }
    }

}
