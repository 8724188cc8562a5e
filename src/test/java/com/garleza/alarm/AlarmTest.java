/*
 * Drives the clock app's alarms through its keypad: screens are reached by key presses sent
 * through Shell, alarms are read back from AlarmsProvider, and the schedule is read from
 * Robolectric's AlarmManager shadow. The tests cover the way in from the home grid, creating and
 * editing an alarm, the alarm menu's toggle and delete, and a due alarm that rings, snoozes and
 * stops. After each test Host.closeAll tears down what Host started.
 */
package com.garleza.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.GridView;

import com.garleza.Host;
import com.garleza.SkeletonActivity;
import com.garleza.alarm.alarm.Alarm;
import com.garleza.alarm.alarm.fragments.FragmentEditText;
import com.garleza.alarm.alarm.fragments.FragmentEditTime;
import com.garleza.alarm.alarm.fragments.FragmentListAlarmFields;
import com.garleza.alarm.alarm.fragments.FragmentListDaysOfWeek;
import com.garleza.alarm.alarm.fragments.ListAlarmMenu;
import com.garleza.alarm.alarm.fragments.ListAlarms;
import com.garleza.alarm.alarm.provider.AlarmsProvider;
import com.garleza.alarm.alarm.ringing.AlarmRingingActivity;
import com.garleza.alarm.alarm.ringing.FragmentRingingAlarm;
import com.garleza.alarm.chronometer.fragment.DynamicChronometerFragment;
import com.garleza.alarm.main.MainClock;
import com.garleza.alarm.mainfragment.ClockFragment;
import com.garleza.alarm.timer.fragment.DynamicOptionTimerFragment;
import com.garleza.display.Shell;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.launcher.GarlezaLauncher;
import com.garleza.launcher.gridlauncher.model.GridItem;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's alarm sound, as a phone has one. */
    @org.junit.Before
    public void setUp() {
        android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.System.ALARM_ALERT,
                "content://media/internal/audio/media/5");
    }

    @After
    public void close() {
        // Ends the activities and services Host keeps, so the next test starts with none of them
        // running.
        Host.closeAll();
    }

    /**
     * Finds the grid item whose label, as GridItem.getGoodLabel gives it, equals the text, clicks
     * that position and settles so the click's effects run. getChildAt(i) is the view at position
     * i only while the grid is laid out from its first item. With no match, the error lists every
     * label seen, each followed by a comma.
     */
    private static void clickCell(SkeletonActivity home, String label) {
        GridView grid = (GridView) home.findViewById(com.garleza.launcher.R.id.garleza_home_grid_launcher_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof GridItem && label.equals(((GridItem) item).getGoodLabel(home))) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                Host.settle();
                return;
            }
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof GridItem) all.append(((GridItem) item).getGoodLabel(home)).append(',');
        }
        throw new AssertionError(label + " not in " + all);
    }

    /** The clock as the home's Utilities folder opens it. */
    private MainClock openFromHome() {
        SkeletonActivity home = (SkeletonActivity) Host.startHome(GarlezaLauncher.class);
        clickCell(home, "Utilities");
        clickCell(home, "Clock");
        // The Clock cell starts MainClock through startActivity; Robolectric records the intent
        // instead of launching it, so the test builds the activity itself from that same intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, MainClock.class), started.getComponent());
        return Shell.start(MainClock.class, started);
    }

    private static MainClock openClock() {
        return Shell.start(MainClock.class, new Intent(Intent.ACTION_MAIN));
    }

    private static Object screen(SkeletonActivity a) {
        return Shell.screen(a);
    }

    /**
     * Hands the text straight to the edit screen now shown, as if typed, then settles; the cast
     * throws when the current screen is not a FragmentScreenScrollEditText.
     */
    private static void type(SkeletonActivity a, String text) {
        ((FragmentScreenScrollEditText) screen(a)).onText(text);
        Shell.settle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private Alarm stored(int id) {
        return AlarmsProvider.i().getAlarm(app.getContentResolver(), id);
    }

    /**
     * Asserts that exactly one alarm is stored and returns its id, read from the first row through
     * Alarm's cursor constructor; the cursor is closed before returning.
     */
    private int onlyAlarmId() {
        android.database.Cursor c = AlarmsProvider.i().getAlarmsCursor(app.getContentResolver());
        assertEquals(1, c.getCount());
        c.moveToFirst();
        int id = new Alarm(c).id;
        c.close();
        return id;
    }

    @Test
    public void clockMenuFromTheHomeOpensAlarmsStopwatchAndTimer() {
        MainClock clock = openFromHome();
        assertTrue(screen(clock) instanceof ClockFragment);
        // From the clock's first screen, ONE shows the alarm list, and NO then TWO from there
        // shows the stopwatch. The timer is checked from a fresh MainClock, with the screen's
        // toString as the failure message.
        Shell.key(clock, KeyboardEventEnum.ONE);
        assertTrue(screen(clock) instanceof ListAlarms);
        Shell.key(clock, KeyboardEventEnum.NO, KeyboardEventEnum.TWO);
        assertTrue(screen(clock) instanceof DynamicChronometerFragment);
        clock = openClock();
        Shell.key(clock, KeyboardEventEnum.THREE);
        assertTrue(String.valueOf(screen(clock)), screen(clock) instanceof DynamicOptionTimerFragment);
    }

    @Test
    public void createdAlarmIsStoredAndScheduledThenEditedAlarmMoves() {
        MainClock clock = openClock();
        // ONE opens the alarm list and a second ONE opens the fields of a new alarm; the fields
        // fragment is kept so its cursor can be set directly between edits.
        Shell.key(clock, KeyboardEventEnum.ONE, KeyboardEventEnum.ONE);
        FragmentListAlarmFields fields = (FragmentListAlarmFields) screen(clock);
        // Time
        Shell.key(clock, KeyboardEventEnum.YES);
        assertTrue(screen(clock) instanceof FragmentEditTime);
        // Four digits give hours then minutes: "0730" is stored as hour 7, minute 30.
        type(clock, "0730");
        Shell.key(clock, KeyboardEventEnum.YES);
        // Label
        fields.setIndexCursor(1);
        Shell.key(clock, KeyboardEventEnum.YES);
        assertTrue(screen(clock) instanceof FragmentEditText);
        type(clock, "Work");
        Shell.key(clock, KeyboardEventEnum.YES);
        // Days: Monday and Friday
        fields.setIndexCursor(2);
        Shell.key(clock, KeyboardEventEnum.YES);
        assertTrue(screen(clock) instanceof FragmentListDaysOfWeek);
        // The mask asserted below is 0x11, bits 0 and 4 (1 + 16 = 17), set by days ONE and FIVE;
        // NO leaves the days list.
        Shell.key(clock, KeyboardEventEnum.ONE, KeyboardEventEnum.FIVE, KeyboardEventEnum.NO);
        // Vibrate off, progressive volume on, then save.
        for (int row : new int[] {4, 5, 6}) {
            fields.setIndexCursor(row);
            Shell.key(clock, KeyboardEventEnum.YES);
        }
        assertTrue(screen(clock) instanceof ListAlarms);

        // Saving returned to the list, and exactly one alarm must now be stored.
        Alarm alarm = stored(onlyAlarmId());
        assertEquals(7, alarm.hour);
        assertEquals(30, alarm.minutes);
        assertEquals("Work", alarm.label);
        assertEquals(0x11, alarm.daysOfWeek.mask);
        assertFalse(alarm.vibrate);
        assertTrue(alarm.incvol);
        assertTrue(alarm.enabled);
        // The next trigger must fall at 07:30 local time on a Monday or a Friday; which of the two
        // depends on today's date.
        ShadowAlarmManager.ScheduledAlarm next = alarms().peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(next.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        int day = at.get(Calendar.DAY_OF_WEEK);
        assertTrue(day == Calendar.MONDAY || day == Calendar.FRIDAY);

        // Edit from the alarm's menu: a new time moves the schedule, the rest stays.
        ((ListAlarms) screen(clock)).setIndexCursor(1);
        Shell.key(clock, KeyboardEventEnum.MENU);
        assertTrue(screen(clock) instanceof ListAlarmMenu);
        Shell.key(clock, KeyboardEventEnum.TWO);
        fields = (FragmentListAlarmFields) screen(clock);
        Shell.key(clock, KeyboardEventEnum.YES);
        type(clock, "0815");
        Shell.key(clock, KeyboardEventEnum.YES);
        fields.setIndexCursor(6);
        Shell.key(clock, KeyboardEventEnum.YES);
        // Reread by id: the hour changed to 8 while the label kept "Work", and the schedule moved
        // with it.
        alarm = stored(alarm.id);
        assertEquals(8, alarm.hour);
        assertEquals("Work", alarm.label);
        at.setTimeInMillis(alarms().peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void alarmMenuDisablesEnablesAndDeletes() {
        // A default Alarm is added directly through the provider. It starts enabled, since the
        // first MENU THREE turns it off.
        Alarm alarm = new Alarm();
        AlarmsProvider.i().addAlarm(app, alarm);
        MainClock clock = openClock();
        Shell.key(clock, KeyboardEventEnum.ONE);
        ListAlarms list = (ListAlarms) screen(clock);
        list.setIndexCursor(1);
        // MENU then THREE toggles enabled: turning it off removes the trigger, and turning it back
        // on brings the trigger back.
        Shell.key(clock, KeyboardEventEnum.MENU, KeyboardEventEnum.THREE);
        assertFalse(stored(alarm.id).enabled);
        assertNull(alarms().peekNextScheduledAlarm());

        list.setIndexCursor(1);
        Shell.key(clock, KeyboardEventEnum.MENU, KeyboardEventEnum.THREE);
        assertTrue(stored(alarm.id).enabled);
        assertNotNull(alarms().peekNextScheduledAlarm());

        list.setIndexCursor(1);
        // FOUR asks to delete and YES confirms: the row is gone, so stored returns null, and no
        // trigger remains.
        Shell.key(clock, KeyboardEventEnum.MENU, KeyboardEventEnum.FOUR, KeyboardEventEnum.YES);
        assertNull(stored(alarm.id));
        assertNull(alarms().peekNextScheduledAlarm());
    }

    /** Fires what AlarmManager holds and opens the screen the alarm's receiver starts. */
    private AlarmRingingActivity ring() throws Exception {
        // Takes the PendingIntent of the earliest trigger and empties the shadow's list before
        // sending it, so any alarm found afterwards was scheduled by the app's response, such as a
        // snooze. The receiver starts AlarmRingingActivity, which is then built from the recorded
        // intent.
        PendingIntent due = alarms().getNextScheduledAlarm().operation;
        alarms().getScheduledAlarms().clear();
        due.send();
        Shell.settle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmRingingActivity.class.getName(), started.getComponent().getClassName());
        return Shell.start(AlarmRingingActivity.class, started);
    }

    @Test
    public void dueAlarmRingsSnoozesAndStops() throws Exception {
        // ShadowMediaPlayer fails on a data source that has no media info, so the fallback ring is
        // registered with a 1000 ms duration and no preparation delay; the create listener
        // captures whichever player the app makes.
        Uri fallback = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.garleza_alarm_fallbackring);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, fallback), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AtomicReference<MediaPlayer> player = new AtomicReference<>();
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player.set(p));
        Alarm alarm = new Alarm();
        AlarmsProvider.i().addAlarm(app, alarm);

        AlarmRingingActivity ringing = ring();
        assertTrue(screen(ringing) instanceof FragmentRingingAlarm);
        assertTrue(player.get().isPlaying());
        assertTrue(player.get().isLooping());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // Snooze: silent, and due again ten minutes on; the list counts it as on.
        long before = System.currentTimeMillis();
        // ONE snoozes. The next trigger must lie 600000 to 659999 ms after the press: ten minutes,
        // plus the time the press took.
        Shell.key(ringing, KeyboardEventEnum.ONE);
        assertTrue(ringing.isFinishing());
        assertFalse(shadowOf(player.get()).getState() == ShadowMediaPlayer.State.STARTED);
        assertTrue(AlarmsProvider.i().hasAlarmBeenSnoozed(app.getSharedPreferences("AlarmPreference", 0), alarm.id));
        long due = alarms().peekNextScheduledAlarm().getTriggerAtMs() - before;
        assertTrue(String.valueOf(due), due >= 10 * 60 * 1000L && due < 11 * 60 * 1000L);

        // Stop: a one-time alarm turns off and nothing is left to ring.
        ringing = ring();
        // This ring comes from the snooze trigger that ONE scheduled; after TWO, the snoozed mark
        // in "AlarmPreference" is cleared as well.
        Shell.key(ringing, KeyboardEventEnum.TWO);
        assertFalse(stored(alarm.id).enabled);
        assertFalse(AlarmsProvider.i().hasAlarmBeenSnoozed(app.getSharedPreferences("AlarmPreference", 0), alarm.id));
        assertNull(alarms().peekNextScheduledAlarm());
    }
}
