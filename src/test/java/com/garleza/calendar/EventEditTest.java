/*
 * Creates and edits an event through the agenda's screens, then checks the rows written to the
 * calendar provider. The shared helper opens the title row's text editor and confirms a new title,
 * and saving is done by tapping the editor's last row. The first test sets a 10-minute reminder, a
 * weekly rule and a start one day later, and checks title, RRULE, DURATION, DTSTART and the
 * reminder. It then edits the first occurrence and checks that only the title changed. The second
 * test removes a stored reminder and checks that saving deletes it from the provider.
 */
package com.garleza.calendar;

import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.DOWN;
import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.MENU;
import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.YES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.CalendarContract;

import com.garleza.calendar.fragments.menu.FragmentListEventsMenu;
import com.garleza.calendar.v2.view.FragmentChooseReminder;
import com.garleza.calendar.v2.view.FragmentChooseRRule;
import com.garleza.calendar.v2.view.FragmentEditEvent;
import com.garleza.calendar.v2.view.FragmentEditTextField;
import com.garleza.calendar.v2.view.FragmentListEvents;
import com.garleza.calendar.v2.view.zoom.FragmentChooseDateZoom;
import com.garleza.display.Shell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Create an event from the agenda's menu (title, reminder, weekly repetition), then edit it. */
@RunWith(RobolectricTestRunner.class)
public class EventEditTest {
    @Before
    public void setUp() {
        // Each test starts from a prepared calendar provider; the second test inserts its own
        // event on top of it.
        CalendarHost.provider();
    }

    /**
     * A null projection and selection return every column of every event, so the tests read the
     * first row as the event just saved.
     */
    private static Cursor events() {
        return RuntimeEnvironment.getApplication().getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null);
    }

    /**
     * Row 0 of the edit screen is the title; the text is set straight on the editor fragment and
     * then confirmed with YES.
     */
    private static void name(GarlezaCalendarActivity activity, String title) {
        CalendarHost.tap(activity, 0);
        assertTrue(Shell.screen(activity) instanceof FragmentEditTextField);
        ((FragmentEditTextField) Shell.screen(activity)).setTextContent(title);
        Shell.key(activity, YES);
    }

    @Test
    public void eventIsCreatedWithReminderAndRepetitionThenEdited() {
        GarlezaCalendarActivity activity = CalendarHost.start();
        CalendarHost.settle();
        Shell.key(activity, MENU);
        assertTrue(Shell.screen(activity) instanceof FragmentListEventsMenu);
        // The first menu entry creates a new event.
        Shell.key(activity, YES);
        assertTrue(Shell.screen(activity) instanceof FragmentEditEvent);
        // no calendar used yet: the Calendar row names the one saving will use
        assertTrue(CalendarHost.rows(activity).contains(", Home\n"));
        name(activity, "Choir");

        // The editor's menu, two steps down, opens the reminder chooser; four steps down opens the
        // repetition chooser.
        Shell.key(activity, MENU, DOWN, DOWN, YES);
        CalendarHost.settle();
        assertTrue(Shell.screen(activity) instanceof FragmentChooseReminder);
        // The fourth choice is the 10-minute reminder, which the Reminders query checks later.
        Shell.key(activity, DOWN, DOWN, DOWN, YES);
        Shell.key(activity, MENU, DOWN, DOWN, DOWN, YES);
        CalendarHost.settle();
        assertTrue(Shell.screen(activity) instanceof FragmentChooseRRule);
        // The second repetition choice is weekly, checked below through the RRULE prefix.
        Shell.key(activity, DOWN, YES);
        // the start date one day later, from the zoom list of days; the end follows
        CalendarHost.tap(activity, 1);
        assertTrue(Shell.screen(activity) instanceof FragmentChooseDateZoom);
        Shell.key(activity, DOWN, YES);
        FragmentEditEvent edit = (FragmentEditEvent) Shell.screen(activity);
        // The editor's last row saves, going by the adapter's real count rather than a fixed
        // index, so extra rows don't move it.
        CalendarHost.tap(activity, edit.getAdapter().getRealCount() - 1);
        CalendarHost.settle();

        assertTrue(Shell.screen(activity) instanceof FragmentListEvents);
        Cursor c = events();
        assertTrue(c.moveToFirst());
        long id = c.getLong(c.getColumnIndex(CalendarContract.Events._ID));
        assertEquals("Choir", c.getString(c.getColumnIndex(CalendarContract.Events.TITLE)));
        assertTrue(c.getString(c.getColumnIndex(CalendarContract.Events.RRULE)).startsWith("FREQ=WEEKLY"));
        // DURATION is an RFC 5545 period: 3600 seconds, that is a one-hour event, stored in place
        // of an end time because the event repeats.
        assertEquals("P3600S", c.getString(c.getColumnIndex(CalendarContract.Events.DURATION)));
        long start = c.getLong(c.getColumnIndex(CalendarContract.Events.DTSTART)) - System.currentTimeMillis();
        // The start must lie just over 23 hours and at most 25 hours ahead, which accepts the day
        // chosen in the zoom list whatever the time of day.
        assertTrue(start + "", start > 23 * 3600000L && start <= 25 * 3600000L);
        Cursor r = CalendarContract.Reminders.query(activity.getContentResolver(), id, new String[] { CalendarContract.Reminders.MINUTES });
        assertTrue(r.moveToFirst());
        assertEquals(10, r.getInt(0));
        // the agenda (today -30 to +60 days) shows the weekly event several times
        String rows = CalendarHost.rows(activity);
        // Counting pieces of a split with limit -1 counts every "Choir", even one at the very end;
        // weekly from tomorrow up to day 60 gives days 1, 8, …, 57, that is 9 rows, so 8 leaves a
        // margin.
        assertTrue(rows, rows.split("Choir", -1).length - 1 >= 8);

        // edit: the contextual menu of the first occurrence, then a new title
        Shell.key(activity, MENU, DOWN, YES);
        assertTrue(Shell.screen(activity) instanceof FragmentEditEvent);
        name(activity, "Choir practice");
        edit = (FragmentEditEvent) Shell.screen(activity);
        // Saving again from the last row updates the same event; the RRULE check shows the weekly
        // rule is kept.
        CalendarHost.tap(activity, edit.getAdapter().getRealCount() - 1);
        CalendarHost.settle();
        c = events();
        assertTrue(c.moveToFirst());
        assertEquals("Choir practice", c.getString(c.getColumnIndex(CalendarContract.Events.TITLE)));
        assertTrue(c.getString(c.getColumnIndex(CalendarContract.Events.RRULE)).startsWith("FREQ=WEEKLY"));
    }

    /** Removing a stored reminder while editing deletes it from the provider when the event is saved. */
    @Test
    public void removedReminderIsDeletedOnSave() {
        long begin = System.currentTimeMillis() + 86400000L;
        long id = CalendarHost.event("Dentist", begin, begin + 1800000L, null);
        android.content.ContentValues v = new android.content.ContentValues();
        v.put(CalendarContract.Reminders.EVENT_ID, id);
        v.put(CalendarContract.Reminders.MINUTES, 10);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, v);
        GarlezaCalendarActivity activity = CalendarHost.start();
        CalendarHost.settle();
        Shell.key(activity, MENU, DOWN, YES);
        FragmentEditEvent edit = (FragmentEditEvent) Shell.screen(activity);
        // Seven editor rows while the stored reminder is listed.
        assertEquals(7, edit.getAdapter().getRealCount());
        name(activity, "Dentist, Dr Roy");
        // Moves five rows down, opens that row's menu, takes the entry four steps down and
        // confirms twice; the count falling to 6 shows the reminder row left.
        Shell.key(activity, DOWN, DOWN, DOWN, DOWN, DOWN, MENU, DOWN, DOWN, DOWN, DOWN, YES, YES);
        CalendarHost.settle();
        assertEquals(6, edit.getAdapter().getRealCount());
        // With six rows, index 5 is the last one, the same save row the first test reaches through
        // getRealCount() - 1.
        CalendarHost.tap(activity, 5);
        CalendarHost.settle();
        assertEquals(0, CalendarContract.Reminders.query(activity.getContentResolver(), id, null).getCount());
        Cursor c = events();
        assertTrue(c.moveToFirst());
        assertEquals("Dentist, Dr Roy", c.getString(c.getColumnIndex(CalendarContract.Events.TITLE)));
    }
}
