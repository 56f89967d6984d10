/*
 * Edits one alarm passed in as the "alarm_extra" parcelable: time, label and days of the week.
 * Saving writes the alarm to the database and schedules its reminder. Deleting asks for
 * confirmation, then cancels the reminder and removes the row. When opened with the "add" flag,
 * the row was already inserted by the list screen, so leaving by back deletes it again.
 */
package com.cyribex.alarm;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.cyribex.R;
import com.cyribex.base.BaseActivity;
import com.cyribex.service.AlarmReceiver;
import com.cyribex.service.LoadAlarmsService;
import com.cyribex.util.FontUtils;

import java.util.Calendar;

public class AlarmActivity2 extends BaseActivity implements View.OnClickListener {

    private TimePicker mTimePicker;
    private EditText mLabel;
    private CheckBox mMon, mTues, mWed, mThurs, mFri, mSat, mSun;

    private Alarm alarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_aktivitas2);

        LinearLayout backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        TextView header = findViewById(R.id.header);
        header.setTypeface(FontUtils.loadFontFromAssets(this, 5));

        // A missing or null extra makes the next line fail, so callers must always pass an Alarm.
        alarm = getIntent().getParcelableExtra("alarm_extra");
        mTimePicker = findViewById(R.id.edit_alarm_time_picker);
        ViewUtils.setTimePickerTime(mTimePicker, alarm.getTime());

        mLabel = findViewById(R.id.edit_alarm_label);
        mLabel.setText(alarm.getLabel());

        mMon = findViewById(R.id.edit_alarm_mon);
        mTues = findViewById(R.id.edit_alarm_tues);
        mWed = findViewById(R.id.edit_alarm_wed);
        mThurs = findViewById(R.id.edit_alarm_thurs);
        mFri = findViewById(R.id.edit_alarm_fri);
        mSat = findViewById(R.id.edit_alarm_sat);
        mSun = findViewById(R.id.edit_alarm_sun);
        setDayCheckboxes(alarm);

        Button simpan = findViewById(R.id.simpan);
        simpan.setOnClickListener(this);

        final Button hapus = findViewById(R.id.hapus);
        hapus.setOnClickListener(this);
        // Only the presence of the extra is checked, so a false value still counts as a new alarm.
        if (getIntent().hasExtra("add")) {
            hapus.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.backButton) {
            onBackPressed();
        } else if (view.getId() == R.id.simpan) {
            // A label of only spaces has length of at least 1 and passes this check.
            if (mLabel.getText().toString().length() < 1) {
                Toast.makeText(this, "Nama aktivitas Anda harus diisi", Toast.LENGTH_SHORT).show();
                mLabel.requestFocus();
            } else if (!cekHari()) {
                Toast.makeText(this, "Silahkan pilih salah satu hari untuk memulai aktivitas Anda", Toast.LENGTH_SHORT).show();
            } else {
                save();
            }
        } else if (view.getId() == R.id.hapus) {
            delete();
        }
    }

    /**
     * True when at least one weekday box is ticked; saving is refused otherwise.
     */
    private boolean cekHari() {
        return mMon.isChecked() || mTues.isChecked() || mWed.isChecked()
                || mThurs.isChecked() || mFri.isChecked() || mSat.isChecked()
                || mSun.isChecked();
    }

    // Day indices run from 1 (Monday) to 7 (Sunday)
    private void setDayCheckboxes(Alarm alarm) {
        mMon.setChecked(alarm.getDay(1));
        mTues.setChecked(alarm.getDay(2));
        mWed.setChecked(alarm.getDay(3));
        mThurs.setChecked(alarm.getDay(4));
        mFri.setChecked(alarm.getDay(5));
        mSat.setChecked(alarm.getDay(6));
        mSun.setChecked(alarm.getDay(7));
    }

    /**
     * Builds the time from today's date plus the picker's hour and minute. Seconds and
     * milliseconds keep their current values: a picker showing 07:30 at 14:05:42 gives today
     * 07:30:42.
     */
    private void save() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, ViewUtils.getTimePickerMinute(mTimePicker));
        calendar.set(Calendar.HOUR_OF_DAY, ViewUtils.getTimePickerHour(mTimePicker));

        alarm.setTime(calendar.getTimeInMillis());
        alarm.setLabel(mLabel.getText().toString());
        alarm.setDay(1, mMon.isChecked());
        alarm.setDay(2, mTues.isChecked());
        alarm.setDay(3, mWed.isChecked());
        alarm.setDay(4, mThurs.isChecked());
        alarm.setDay(5, mFri.isChecked());
        alarm.setDay(6, mSat.isChecked());
        alarm.setDay(7, mSun.isChecked());

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        // Exactly one changed row counts as success; the reminder is scheduled whatever the count.
        int rowsModified = databaseHelper.updateAlarm(alarm);
        Toast.makeText(this, rowsModified == 1 ? R.string.update_complete : R.string.update_failed,
                Toast.LENGTH_SHORT).show();

        AlarmReceiver.setReminderAlarm(this, alarm);

        // Leaves through finish, not onBackPressed, so a newly added alarm is kept rather than
        // deleted.
        finish();

    }

    private void delete() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.DeleteAlarmDialogTheme);
        alertDialogBuilder.setTitle(R.string.delete_dialog_title);
        alertDialogBuilder.setMessage(R.string.delete_dialog_content);
        alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The reminder is cancelled before the row is removed, while the Alarm still holds
                // its data.
                AlarmReceiver.cancelReminderAlarm(AlarmActivity2.this, alarm);

                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(AlarmActivity2.this);
                int rowsDeleted = databaseHelper.deleteAlarm(alarm);

                // Only a single deleted row closes the screen and refreshes the list; otherwise
                // the user stays on the editor with a failure toast.
                if (rowsDeleted == 1) {
                    Toast.makeText(AlarmActivity2.this, R.string.delete_complete, Toast.LENGTH_SHORT)
                            .show();
                    LoadAlarmsService.launchLoadAlarmsService(AlarmActivity2.this);
                    finish();
                } else {
                    Toast.makeText(AlarmActivity2.this, R.string.delete_failed, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // A null listener simply dismisses the dialog without touching the alarm.
        alertDialogBuilder.setNegativeButton(R.string.no, null);
        alertDialogBuilder.show();
    }

    @Override
    public void onBackPressed() {
        // The super call finishes the screen first; the cleanup below still runs on the same Alarm
        // object. Without it, cancelling an add would leave an empty alarm row in the list.
        super.onBackPressed();

        if (getIntent().hasExtra("add")) {
            AlarmReceiver.cancelReminderAlarm(AlarmActivity2.this, alarm);

            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(AlarmActivity2.this);
            databaseHelper.deleteAlarm(alarm);
            LoadAlarmsService.launchLoadAlarmsService(AlarmActivity2.this);
        }
    }
}
