package com.garleza.calendar;

import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.FOUR;
import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.ONE;
import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.SEVEN;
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
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        today10 = c.getTimeInMillis();
    }

    @Test
    public void agendaShowsEventsAndStepsByDay() {
        CalendarHost.event("Dentist", today10, today10 + 3600000L, null);
        CalendarHost.event("Lunch with Ann", today10 + 86400000L, today10 + 86400000L + 3600000L, null);
        GarlezaCalendarActivity activity = CalendarHost.start();
        CalendarHost.settle();
        String all = CalendarHost.rows(activity);
        assertTrue(all, all.contains("Dentist") && all.contains("Lunch with Ann"));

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
}
