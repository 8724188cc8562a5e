/*
 * Seeds one event a day ahead with a location and a 15-minute reminder, then tests the event
 * screen and the agenda menu. The first test opens the event, checks that its title, location and
 * reminder are shown, deletes it from the screen's global menu, and checks that the provider holds
 * no events or reminders afterwards. The second test picks synchronise from the agenda menu and
 * checks through Robolectric's content resolver status that one manual sync was requested.
 */
package com.garleza.calendar;

import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.DOWN;
import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.GLOBAL_MENU;
import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.MENU;
import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.YES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.ContentValues;
import android.provider.CalendarContract;

import com.garleza.calendar.fragments.FragmentDisplayEvent;
import com.garleza.calendar.v2.view.FragmentListEvents;
import com.garleza.display.Shell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** View an event from the agenda, delete it from its screen; synchronise from the agenda's menu. */
@RunWith(RobolectricTestRunner.class)
public class EventViewTest {
    private long eventId;

    @Before
    public void setUp() {
        CalendarHost.provider();
        long begin = System.currentTimeMillis() + 86400000L;
        // The id is kept so the location update and the reminder row can refer to the same event.
        eventId = CalendarHost.event("Dentist", begin, begin + 1800000L, null);
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Events.EVENT_LOCATION, "Rue Haute 4");
        RuntimeEnvironment.getApplication().getContentResolver().update(android.content.ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), v, null, null);
        v = new ContentValues();
        v.put(CalendarContract.Reminders.EVENT_ID, eventId);
        v.put(CalendarContract.Reminders.MINUTES, 15);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, v);
    }

    @Test
    public void eventIsShownThenDeleted() {
        GarlezaCalendarActivity activity = CalendarHost.start();
        CalendarHost.settle();
        // Row 1 of the agenda is the event, so tapping it opens its display screen.
        CalendarHost.tap(activity, 1);
        assertTrue(Shell.screen(activity) instanceof FragmentDisplayEvent);
        String shown = CalendarHost.rows(activity);
        assertTrue(shown, shown.contains("Dentist") && shown.contains("Rue Haute 4") && shown.contains("15 minutes"));

        // The global menu's second entry, then a confirmation, deletes the event and returns to
        // the agenda.
        Shell.key(activity, GLOBAL_MENU, DOWN, YES, YES);
        CalendarHost.settle();
        assertTrue(Shell.screen(activity) instanceof FragmentListEvents);
        assertEquals(0, activity.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null).getCount());
        // The reminder rows go with the event, so no Reminders row is left behind.
        assertEquals(0, activity.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI, null, null, null, null).getCount());
        assertFalse(CalendarHost.rows(activity).contains("Dentist"));
    }

    @Test
    public void synchroniseAsksEachSynchronisedAccount() {
        GarlezaCalendarActivity activity = CalendarHost.start();
        CalendarHost.settle();
        // on the event's row the menu: create, edit, delete, settings, synchronise
        Shell.key(activity, MENU, DOWN, DOWN, DOWN, DOWN, YES);
        // The status is kept per account and authority; the account must match the synchronised
        // calendar account for a request to be counted.
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(new Account("me@example.org", "com.example"), CalendarContract.AUTHORITY);
        assertEquals(1, status.syncRequests);
        // The request carries SYNC_EXTRAS_MANUAL set to true, and exactly one request was made.
        assertTrue(status.syncExtras.getBoolean(android.content.ContentResolver.SYNC_EXTRAS_MANUAL));
        assertTrue(Shell.screen(activity) instanceof FragmentListEvents);
    }
}
