/*
 * Tests the activity reminders end to end: the list screen loads its alarms through a started
 * LoadAlarmsService, the editor validates, saves or deletes a row, and AlarmReceiver schedules,
 * fires and reschedules exact alarms. Alarms live in the DatabaseHelper singleton and reach the
 * list through a local broadcast, so runLoads must run the started services and then idle the main
 * looper before the list shows anything. Days are numbered 1 to 7 from Monday to Sunday, as the
 * day labels and Friday and Sunday checks show. Each test clears the database and broadcast
 * singletons afterwards so the next one starts empty.
 */
package com.cyribex.alarm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyribex.R;
import com.cyribex.activity.BerandaActivity;
import com.cyribex.service.AlarmReceiver;
import com.cyribex.service.LoadAlarmsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AlarmTest {

    /**
     * Robolectric builds a fresh application for each test, while static singletons survive
     * between tests; tearDown bridges this.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        // Lets notifications be posted and exact alarms be scheduled, so firing and scheduling are
        // not blocked by permissions.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }

    @After
    public void tearDown() {
        // Closes the database and clears both static singletons, so the next test gets a new
        // database and a broadcast manager bound to its own application.
        DatabaseHelper.getInstance(app).close();
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Runs the load services the app started, as the system would, and delivers their broadcast. */
    private void runLoads() {
        Intent i;
        // Drains every service start the app queued, including those queued while an earlier load
        // ran.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<LoadAlarmsService> s = Robolectric.buildService(LoadAlarmsService.class, i)
                    .create().startCommand(0, 1);
            // The service's work runs on its own looper, read from the private mServiceLooper
            // field; idling it does the load before the service is destroyed.
            shadowOf((Looper) ReflectionHelpers.getField(s.get(), "mServiceLooper")).idle();
            s.destroy();
            // Delivers the local broadcast the load sent, which is how the list gets its alarms.
            shadowOf(getMainLooper()).idle();
        }
    }

    private AktivitasActivity2 openList() {
        BerandaActivity home = Robolectric.buildActivity(BerandaActivity.class).setup().get();
        home.findViewById(R.id.aktivitasLayout).performClick();
        Intent start = shadowOf(home).getNextStartedActivity();
        // Runs the initial load so the list reflects what the database holds before the test goes
        // on.
        AktivitasActivity2 list = Robolectric.buildActivity(AktivitasActivity2.class, start).setup().get();
        runLoads();
        return list;
    }

    private AlarmActivity2 openEditor(android.app.Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails at once if the last screen started anything other than the editor.
        assertEquals(AlarmActivity2.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AlarmActivity2.class, next).setup().get();
    }

    private AlarmActivity2 addNew() {
        AktivitasActivity2 list = openList();
        list.findViewById(R.id.fab).performClick();
        return openEditor(list);
    }

    private Alarm store(String label, int... days) {
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        // addAlarm inserts an empty row and returns its id; the label and days set here are
        // written back by updateAlarm.
        Alarm alarm = new Alarm(db.addAlarm());
        alarm.setLabel(label);
        for (int day : days) {
            alarm.setDay(day, true);
        }
        db.updateAlarm(alarm);
        return alarm;
    }

    private int rows() {
        return DatabaseHelper.getInstance(app).getAlarms().size();
    }

    @Test
    public void listShowsEmptyViewThenStoredAlarms() {
        AktivitasActivity2 list = openList();
        EmptyRecyclerView recycler = list.findViewById(R.id.recycler);
        // With no stored alarms the empty view shows and the list is hidden.
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, recycler.getVisibility());

        store("Jemur burung", 1, 3);
        LoadAlarmsService.launchLoadAlarmsService(list);
        runLoads();

        assertEquals(View.GONE, list.findViewById(R.id.empty_view).getVisibility());
        assertEquals(1, recycler.getAdapter().getItemCount());
        // Lays the recycler out by hand at 480×800 so its row views exist for findViewById.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        assertEquals("Jemur burung", ((TextView) recycler.findViewById(R.id.alarm_row_label)).getText().toString());
        // Days 1 and 3 are shown as Sen and Rab, joined by a comma.
        assertEquals("Sen, Rab", ((TextView) recycler.findViewById(R.id.alarm_row_days)).getText().toString());
    }

    @Test
    public void fabAddsRowAndOpensEditor() {
        AlarmActivity2 editor = addNew();
        // The add button inserts the row before the editor opens, so a row exists even before
        // Simpan.
        assertEquals(1, rows());
        Alarm alarm = editor.getIntent().getParcelableExtra("alarm_extra");
        assertEquals(DatabaseHelper.getInstance(app).getAlarms().get(0).getId(), alarm.getId());
        // A new alarm has nothing to delete, so Hapus is hidden.
        assertEquals(View.GONE, editor.findViewById(R.id.hapus).getVisibility());
    }

    @Test
    public void labelThenDayRequired() {
        AlarmActivity2 editor = addNew();
        editor.findViewById(R.id.simpan).performClick();
        // The label is checked first; with a label but no day the day message follows.
        assertEquals("Nama aktivitas Anda harus diisi", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.edit_alarm_label)).setText("Mandi");
        editor.findViewById(R.id.simpan).performClick();
        assertEquals("Silahkan pilih salah satu hari untuk memulai aktivitas Anda", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // Neither failed save closes the editor or schedules anything.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void simpanUpdatesSchedulesAndCloses() {
        AlarmActivity2 editor = addNew();
        TimePicker picker = editor.findViewById(R.id.edit_alarm_time_picker);
        picker.setHour(6);
        picker.setMinute(45);
        ((EditText) editor.findViewById(R.id.edit_alarm_label)).setText("Mandi");
        ((CheckBox) editor.findViewById(R.id.edit_alarm_fri)).setChecked(true);
        editor.findViewById(R.id.simpan).performClick();

        Alarm saved = DatabaseHelper.getInstance(app).getAlarms().get(0);
        assertEquals("Mandi", saved.getLabel());
        // Friday is day 5, so it alone is set, and Monday (day 1) stays off.
        assertTrue(saved.getDay(5));
        assertFalse(saved.getDay(1));
        assertEquals(app.getString(R.string.update_complete), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        Calendar at = Calendar.getInstance();
        // The scheduled trigger time must land on a Friday at 06:45 local time.
        at.setTimeInMillis(alarms.getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(Calendar.FRIDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
    }

    @Test
    public void backOnNewAlarmRemovesRow() {
        AlarmActivity2 editor = addNew();
        editor.findViewById(R.id.backButton).performClick();
        assertTrue(editor.isFinishing());
        // Leaving a new, unsaved alarm deletes the row the add button created.
        assertEquals(0, rows());
    }

    @Test
    public void hapusAsksThenCancelsAndDeletes() {
        Alarm alarm = store("Mandi", 2);
        // Schedules the stored alarm so the deletion can be seen cancelling it.
        AlarmReceiver.setReminderAlarm(app, alarm);
        AktivitasActivity2 list = openList();
        EmptyRecyclerView recycler = list.findViewById(R.id.recycler);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        recycler.getChildAt(0).performClick();
        AlarmActivity2 editor = openEditor(list);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.hapus).getVisibility());

        editor.findViewById(R.id.hapus).performClick();
        // The first Hapus only asks; the row stays until the positive button is pressed.
        assertEquals(1, rows());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals(0, rows());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(app.getString(R.string.delete_complete), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void firedReminderNotifiesAndSchedulesNext() {
        Alarm alarm = store("Mandi", 1, 2, 3, 4, 5, 6, 7);
        AlarmReceiver.setReminderAlarm(app, alarm);
        // Fires the pending alarm as the system would; idling delivers it to the receiver.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(getMainLooper()).idle();

        Notification n = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0);
        assertEquals("Mandi", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // With every day set, the receiver reschedules the reminder for a later time.
        assertTrue(alarms.getNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis());
    }

    @Test
    public void nextTimeRule() {
        // Milliseconds keep their current value here; at sets them to 0 for the expected values.
        Calendar now = Calendar.getInstance();
        now.set(2024, Calendar.JANUARY, 3, 10, 0, 0); // a Wednesday
        Alarm alarm = new Alarm(1);
        Calendar time = (Calendar) now.clone();
        time.set(Calendar.HOUR_OF_DAY, 7);
        time.set(Calendar.MINUTE, 30);
        alarm.setTime(time.getTimeInMillis());

        alarm.setDay(3, true); // Wednesday, 07:30 already past: a week later
        // Only Wednesday is set and 07:30 has passed at 10:00, so the next time is the Wednesday
        // seven days later (day of month 10).
        assertEquals(at(now, 10, 7, 30), AlarmReceiver.getNextAlarmTime(alarm, now));
        alarm.setDay(7, true); // Sunday comes first
        // Adding Sunday gives an earlier time four days ahead (day of month 7), still at 07:30.
        assertEquals(at(now, 7, 7, 30), AlarmReceiver.getNextAlarmTime(alarm, now));
        time.set(Calendar.HOUR_OF_DAY, 11); // still ahead today
        alarm.setTime(time.getTimeInMillis());
        // At 11:30 the time is still ahead today, so today's Wednesday wins.
        assertEquals(at(now, 3, 11, 30), AlarmReceiver.getNextAlarmTime(alarm, now));
    }

    private static long at(Calendar base, int dayOfMonth, int hour, int minute) {
        // Clones the base so the expected value uses the same time zone, then sets the fields and
        // clears milliseconds.
        Calendar c = (Calendar) base.clone();
        c.set(2024, Calendar.JANUARY, dayOfMonth, hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
