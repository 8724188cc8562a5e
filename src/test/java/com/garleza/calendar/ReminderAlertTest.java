/*
 * Plays a calendar reminder from the scheduled alarm through to the alert screen. Set-up stores an
 * event 30 minutes ahead with a 10-minute reminder and registers the alert receiver for its
 * manifest filters. The helper checks the alarm time, fires its pending intent and runs any
 * services the receiver started. One test checks that the started alert activity lists and speaks
 * the event title; the other checks that no alert starts while a call rings and that one starts
 * once the phone goes idle.
 */
package com.garleza.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.telephony.TelephonyManager;

import com.garleza.Host;
import com.garleza.display.Shell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** A reminder the provider schedules fires: the alert screen shows and speaks it, or waits while a call rings. */
@RunWith(RobolectricTestRunner.class)
public class ReminderAlertTest {
    private Application app;
    private long begin;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CalendarHost.provider();
        // With the event 30 minutes ahead and a 10-minute reminder, the alarm falls 20 minutes
        // from now, still in the future.
        begin = System.currentTimeMillis() + 30 * 60000L;
        long id = CalendarHost.event("Dentist", begin, begin + 1800000L, null);
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Reminders.EVENT_ID, id);
        v.put(CalendarContract.Reminders.MINUTES, 10);
        app.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, v);
        // the system delivers the reminder to the receiver by its manifest filter (Robolectric keeps only the actions)
        for (android.content.IntentFilter filter : shadowOf(app.getPackageManager())
                .getIntentFiltersForReceiver(new android.content.ComponentName(app, com.garleza.calendar.alerts.AlertReceiver.class)))
            app.registerReceiver(new com.garleza.calendar.alerts.AlertReceiver(), filter);
    }

    /** The alarm goes off: the system broadcasts EVENT_REMINDER, the receiver starts the alert service. */
    private void alarmGoesOff() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Only the next alarm is taken, so the reminder must be the earliest alarm scheduled.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Trigger time is the start minus the reminder's 10 minutes (600000 ms).
        assertEquals(begin - 10 * 60000L, alarm.getTriggerAtMs());
        alarm.operation.send();
        Shell.settle();
        // Pending broadcasts are settled before the services run, because the service is only
        // started once the receiver has handled the alarm.
        Host.runStartedServices();
    }

    @Test
    public void alertShowsAndSpeaksTheEvent() throws Exception {
        // The alert speaks only when these three speech parameters are stored before the alarm
        // fires; commit writes them at once.
        app.getSharedPreferences("PARAMETERS_SHARED_PREFERENCES_NAME", Context.MODE_PRIVATE)
                .edit().putBoolean("T2S_ACTIVATED", true).putBoolean("T2S_BLOCKED", true).putString("T2S_LANGUAGE", "en_US").commit();
        alarmGoesOff();
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(CalendarAlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals(CalendarContract.ACTION_EVENT_REMINDER, alert.getAction());
        // The activity is started with the very intent the service sent, so it reads the same
        // reminder action and data.
        CalendarAlertActivity activity = Shell.start(CalendarAlertActivity.class, alert);
        String rows = CalendarHost.rows(activity);
        assertTrue(rows, rows.contains("Dentist"));
        // Speech output is only checked once the speech engine is reported ready.
        Shell.speechReady();
        assertTrue(String.valueOf(Shell.spoken()), Shell.said("Dentist"));
    }

    @Test
    public void alertWaitsWhileACallRings() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        alarmGoesOff();
        // While ringing, no activity starts: the alert is held back.
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Setting the idle state alone is not enough: the phone-state broadcast with EXTRA_STATE
        // idle is what lets the held alert start.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        Shell.settle();
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(CalendarAlertActivity.class.getName(), alert.getComponent().getClassName());
    }
}
