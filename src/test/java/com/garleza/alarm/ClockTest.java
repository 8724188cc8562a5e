/*
 * Drives the stopwatch and the timer through key presses and checks what they leave behind. For
 * the stopwatch that is lap labels and speech; for the timer it is values saved in the
 * "SHARED_CLOCK" preferences and triggers on Robolectric's AlarmManager shadow. Time is moved by
 * idling the main looper over a given span, then settling. Each test sets an alarm sound first and
 * closes what Host started afterwards. Two tests check that the timer's screens hold up with no
 * alarm sound and with an over-long number.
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
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import com.garleza.Host;
import com.garleza.alarm.chronometer.fragment.DynamicChronometerFragment;
import com.garleza.alarm.main.MainClock;
import com.garleza.alarm.mainutils.ClockPreferences;
import com.garleza.alarm.timer.TimerReceiver;
import com.garleza.alarm.timer.fragment.DynamicOptionTimerFragment;
import com.garleza.alarm.timer.fragment.DynamicTimerFragment;
import com.garleza.alarm.timer.fragment.TimerEndActivity;
import com.garleza.alarm.timer.fragment.TimerEndFragment;
import com.garleza.display.Shell;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The stopwatch and the timer, from the clock's menu. */
@RunWith(RobolectricTestRunner.class)
public class ClockTest {
    private static final String ALARM_SOUND = "content://media/internal/audio/media/5";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.System.ALARM_ALERT, ALARM_SOUND);
    }

    @After
    public void close() {
        Host.closeAll();
    }

    /**
     * Runs the main-looper tasks that fall due within the next ms milliseconds of Robolectric's
     * clock, then settles.
     */
    private static void advance(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
        Shell.settle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The timer's broadcast is due the given seconds after the key that scheduled it. */
    private void assertDueIn(int seconds, long before) {
        // The wall clock is read on both sides of the key press, so the trigger must lie between
        // before + seconds*1000 and after + seconds*1000. With seconds 5, before 1000 and after
        // 1040, that is 6000 to 6040. The operation must also target TimerReceiver.
        long after = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm due = alarms().peekNextScheduledAlarm();
        assertEquals(TimerReceiver.class.getName(), shadowOf(due.operation).getSavedIntent().getComponent().getClassName());
        assertTrue((due.getTriggerAtMs() - before) + " " + (after - before), due.getTriggerAtMs() >= before + seconds * 1000L && due.getTriggerAtMs() <= after + seconds * 1000L);
    }

    @Test
    public void stopwatchStartsTakesLapsSpeaksAndResets() {
        // The speech preferences are committed before MainClock starts, so they are already stored
        // when the activity starts; the language is US English.
        app.getSharedPreferences("PARAMETERS_SHARED_PREFERENCES_NAME", Context.MODE_PRIVATE)
                .edit().putBoolean("T2S_ACTIVATED", true).putBoolean("T2S_BLOCKED", true).putString("T2S_LANGUAGE", "en_US").commit();
        MainClock clock = Shell.start(MainClock.class, new Intent(Intent.ACTION_MAIN));
        Shell.speechReady();
        Shell.key(clock, KeyboardEventEnum.TWO);
        DynamicChronometerFragment chrono = (DynamicChronometerFragment) Shell.screen(clock);
        // YES starts the stopwatch, and each ONE below records a lap after 2.5 s, 3.5 s and 4.5 s
        // of advanced time.
        Shell.key(clock, KeyboardEventEnum.YES);
        advance(2500);
        Shell.key(clock, KeyboardEventEnum.ONE);
        advance(1000);
        Shell.key(clock, KeyboardEventEnum.ONE);
        advance(1000);
        Shell.key(clock, KeyboardEventEnum.ONE);
        // Laps read "mm:ss:hh", in order; the first after 2.5 s (the app's own sleeps may add to the clock).
        String[] laps = {chrono.getAdapter().getItemLabel(0), chrono.getAdapter().getItemLabel(1), chrono.getAdapter().getItemLabel(2)};
        // Labels are fixed-width digits, so string order is time order. 2500 ms reads "00:02:50",
        // two seconds and fifty hundredths, and each later lap must compare greater.
        assertTrue(laps[0], laps[0].matches("\\d\\d:\\d\\d:\\d\\d") && laps[0].compareTo("00:02:50") >= 0);
        assertTrue(laps[0].compareTo(laps[1]) < 0 && laps[1].compareTo(laps[2]) < 0);

        // Stop, then DOWN moves one lap; UP back at the top speaks the elapsed time.
        Shell.key(clock, KeyboardEventEnum.YES);
        advance(1000);
        chrono.setIndexCursor(0);
        Shell.key(clock, KeyboardEventEnum.DOWN);
        assertEquals(1, chrono.getIndexCursor());
        chrono.setIndexCursor(0);
        // Only speech added after this count is joined, so earlier announcements cannot satisfy
        // the check.
        int before = Shell.spoken().size();
        Shell.key(clock, KeyboardEventEnum.UP);
        // Each announcement runs on a thread of its own, so "Time" and the time may come in either order.
        String said = "";
        // Up to 25 settles give the announcement threads time; the loop ends as soon as both
        // "Time" and an "N seconds N hundredths" phrase have been heard.
        for (int i = 0; i < 25 && !(said.contains("Time") && said.matches("(?s).*\\d+ seconds \\d+ hundredths.*")); i++) {
            Shell.settle();
            List<String> spoken = Shell.spoken();
            said = String.join(" ", spoken.subList(Math.min(before, spoken.size()), spoken.size()));
        }
        assertTrue(said, said.contains("Time") && said.matches("(?s).*\\d+ seconds \\d+ hundredths.*"));

        // DEL clears every lap. After YES restarts the stopwatch and one second passes, the first
        // lap must read less than the old 2.5 s one, which shows the count started again from
        // zero.
        Shell.key(clock, KeyboardEventEnum.DEL);
        assertEquals(0, chrono.getAdapter().getRealCount());
        Shell.key(clock, KeyboardEventEnum.YES);
        advance(1000);
        Shell.key(clock, KeyboardEventEnum.ONE);
        assertTrue(chrono.getAdapter().getItemLabel(0).compareTo(laps[0]) < 0);
    }

    @Test
    public void timerRunsPausesResumesResetsAndRingsAtTheEnd() throws Exception {
        // The alarm sound URI is registered with ShadowMediaPlayer so the end screen's player can
        // prepare it, and the create listener keeps that player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(ALARM_SOUND)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AtomicReference<MediaPlayer> player = new AtomicReference<>();
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player.set(p));
        MainClock clock = Shell.start(MainClock.class, new Intent(Intent.ACTION_MAIN));
        Shell.key(clock, KeyboardEventEnum.THREE);
        DynamicOptionTimerFragment options = (DynamicOptionTimerFragment) Shell.screen(clock);
        // Row 1 edits the seconds; typing "5" and pressing YES saves "5" under "second_saved".
        options.setIndexCursor(1);
        Shell.key(clock, KeyboardEventEnum.YES);
        ((FragmentScreenScrollEditText) Shell.screen(clock)).onText("5");
        Shell.key(clock, KeyboardEventEnum.YES);
        assertEquals("5", ClockPreferences.getDataSave(app, "SHARED_CLOCK", "second_saved"));

        long before = System.currentTimeMillis();
        // Row 3 starts the timer and shows the running screen; the trigger is due 5 s after the
        // key.
        options.setIndexCursor(3);
        Shell.key(clock, KeyboardEventEnum.YES);
        assertTrue(Shell.screen(clock) instanceof DynamicTimerFragment);
        assertDueIn(5, before);

        advance(2000);
        Shell.key(clock, KeyboardEventEnum.YES); // pause
        // Pausing after 2 of 5 seconds drops the trigger and saves the remaining 5 - 2 = 3 s as
        // "00:00:03". The 10 s that pass while paused are not counted, since the resume is due in
        // 3 s.
        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals("00:00:03", ClockPreferences.getDataSave(app, "SHARED_CLOCK", "timer_pause_status"));
        advance(10000);
        before = System.currentTimeMillis();
        Shell.key(clock, KeyboardEventEnum.YES); // resume: three seconds are left
        assertDueIn(3, before);
        Shell.key(clock, KeyboardEventEnum.DEL); // reset
        // Reset drops the trigger and restores the full "00:00:05"; YES then starts a new 5 s
        // count.
        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals("00:00:05", ClockPreferences.getDataSave(app, "SHARED_CLOCK", "timer_pause_status"));
        before = System.currentTimeMillis();
        Shell.key(clock, KeyboardEventEnum.YES); // starts over
        assertDueIn(5, before);

        // The end: the receiver marks the timer finished and opens the end screen, which rings.
        alarms().peekNextScheduledAlarm().operation.send();
        Shell.settle();
        // MainClock.timerIsFinished is static, so the receiver's mark is read without an activity;
        // the end intent carries the TIMER_FINISHED action.
        assertTrue(MainClock.timerIsFinished());
        Intent end = shadowOf(app).getNextStartedActivity();
        assertEquals(ClockPreferences.TIMER_FINISHED, end.getAction());
        TimerEndActivity ending = Shell.start(TimerEndActivity.class, end);
        assertTrue(Shell.screen(ending) instanceof TimerEndFragment);
        assertTrue(player.get().isPlaying());
        assertTrue(player.get().isLooping());
        // NO on the end screen stops the ringing, so the player leaves STARTED.
        Shell.key(ending, KeyboardEventEnum.NO);
        assertFalse(shadowOf(player.get()).getState() == ShadowMediaPlayer.State.STARTED);
    }

    /** A device with no default alarm sound: the timer's options still open. */
    @Test
    public void timerOpensWithoutADefaultAlarmSound() {
        // Overrides the sound written in setUp with null, so no default alarm URI is stored.
        android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.System.ALARM_ALERT, null);
        MainClock clock = Shell.start(MainClock.class, new Intent(Intent.ACTION_MAIN));
        Shell.key(clock, KeyboardEventEnum.THREE);
        assertTrue(Shell.screen(clock) instanceof DynamicOptionTimerFragment);
    }

    /** Seconds typed too long for a number: the value is refused, the edit screen stays. */
    @Test
    public void timerRefusesATooLongNumber() {
        MainClock clock = Shell.start(MainClock.class, new Intent(Intent.ACTION_MAIN));
        Shell.key(clock, KeyboardEventEnum.THREE);
        ((DynamicOptionTimerFragment) Shell.screen(clock)).setIndexCursor(1);
        Shell.key(clock, KeyboardEventEnum.YES);
        ((FragmentScreenScrollEditText) Shell.screen(clock)).onText("12345678901");
        Shell.key(clock, KeyboardEventEnum.YES);
        assertTrue(Shell.screen(clock) instanceof FragmentScreenScrollEditText);
        assertNull(ClockPreferences.getDataSave(app, "SHARED_CLOCK", "second_saved"));
    }
}
