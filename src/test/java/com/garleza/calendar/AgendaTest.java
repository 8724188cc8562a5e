/*
 * Tests the agenda list against an in-test calendar provider. Each test adds events relative to
 * today at 10:00, starts the calendar app, and reads the list rows after keys or taps, settling
 * after each step so the provider's answer reaches the screen. setUp must call
 * CalendarHost.provider first, because it creates the calendar that every inserted event belongs
 * to.
 */
package com.garleza.calendar;

import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.DOWN;
import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.FOUR;
import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.ONE;
import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.SEVEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garleza.display.Shell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** Browse the agenda: all events, then a day at a time. */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {
    private long today10;

    @Before
    public void setUp() {
        CalendarHost.provider();
        // today10 is today at 10:00:00.000 in local time. Offsets of whole days (86400000 ms each)
        // land on the same hour of other days, except across a daylight-saving change.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        today10 = c.getTimeInMillis();
    }

    @Test
    public void agendaShowsEventsAndStepsByDay() {
        // One one-hour event today and one tomorrow, so each of the two day views holds exactly
        // one of them.
        CalendarHost.event("Dentist", today10, today10 + 3600000L, null);
        CalendarHost.event("Lunch with Ann", today10 + 86400000L, today10 + 86400000L + 3600000L, null);
        GarlezaCalendarActivity activity = CalendarHost.startFromHome();
        CalendarHost.settle();
        String all = CalendarHost.rows(activity);
        assertTrue(all, all.contains("Dentist") && all.contains("Lunch with Ann"));

        // As the assertions require, SEVEN opens day mode on tomorrow, FOUR then steps back to
        // today, and ONE returns to the full list.
        Shell.key(activity, SEVEN);
        CalendarHost.settle();
        String tomorrow = CalendarHost.rows(activity);
        assertTrue(tomorrow, tomorrow.contains("Lunch with Ann"));
        assertFalse(tomorrow, tomorrow.contains("Dentist"));

        Shell.key(activity, FOUR);
        CalendarHost.settle();
        String today = CalendarHost.rows(activity);
        assertTrue(today, today.contains("Dentist"));
        assertFalse(today, today.contains("Lunch with Ann"));

        Shell.key(activity, ONE);
        CalendarHost.settle();
        all = CalendarHost.rows(activity);
        assertTrue(all, all.contains("Dentist") && all.contains("Lunch with Ann"));
    }

    /** In day mode, DOWN past the last row jumps to the next day that has an event. */
    @Test
    public void dayModeJumpsToTheNextDayWithAnEvent() {
        // The only event is five days ahead and two hours long, so tomorrow's day view starts
        // empty.
        CalendarHost.event("Concert", today10 + 5 * 86400000L, today10 + 5 * 86400000L + 7200000L, null);
        GarlezaCalendarActivity activity = CalendarHost.start();
        CalendarHost.settle();
        Shell.key(activity, SEVEN);
        CalendarHost.settle();
        // A day without events must show no rows at all, so rows gives the empty string.
        assertEquals("", CalendarHost.rows(activity));
        Shell.key(activity, DOWN);
        CalendarHost.settle();
        String day = CalendarHost.rows(activity);
        assertTrue(day, day.contains("Concert"));
    }

    /** The first row loads 60 more days before the range. */
    @Test
    public void earlierRowLoadsOlderEvents() {
        // Forty days back lies outside the range loaded at start but inside the 60 extra days that
        // the first row fetches.
        CalendarHost.event("Old concert", today10 - 40 * 86400000L, today10 - 40 * 86400000L + 3600000L, null);
        GarlezaCalendarActivity activity = CalendarHost.start();
        CalendarHost.settle();
        assertFalse(CalendarHost.rows(activity).contains("Old concert"));
        // Row 0 is the first row of the list, the one expected to load older events.
        CalendarHost.tap(activity, 0);
        CalendarHost.settle();
        String rows = CalendarHost.rows(activity);
        assertTrue(rows, rows.contains("Old concert"));
    }
}
