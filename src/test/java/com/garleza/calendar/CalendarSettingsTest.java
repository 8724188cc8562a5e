/*
 * Drives the agenda's settings screens by key presses and checks both the on-screen rows and the
 * stored results. The first test hides a calendar and reads its VISIBLE column back from the
 * calendar provider, then picks a date format and reads it from shared preferences, and finally
 * reloads the agenda to show that the hidden calendar's event is gone. The second test checks that
 * the default date-format entry previews today's date in the locale's own format.
 */
package com.garleza.calendar;

import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.DOWN;
import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.MENU;
import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.NO;
import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.ONE;
import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.UP;
import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.YES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.garleza.calendar.fragments.FragmentScreenCalendars;
import com.garleza.calendar.v2.view.FragmentCalendarParameters;
import com.garleza.calendar.v2.view.FragmentListEvents;
import com.garleza.display.Shell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Calendar settings from the agenda's menu: hide a calendar (its events leave the agenda), pick a date format. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSettingsTest {
    @Test
    public void calendarIsHiddenAndDateFormatChosen() {
        CalendarHost.provider();
        // Starting one day (86400000 ms) from now, with a 30-minute length (1800000 ms), keeps the
        // event inside the agenda's default range.
        long begin = System.currentTimeMillis() + 86400000L;
        CalendarHost.event("Dentist", begin, begin + 1800000L, null);
        GarlezaCalendarActivity activity = CalendarHost.start();
        CalendarHost.settle();
        // From the agenda, the menu's fourth entry (three steps down) opens the calendar
        // parameters.
        Shell.key(activity, MENU, DOWN, DOWN, DOWN, YES);
        assertTrue(Shell.screen(activity) instanceof FragmentCalendarParameters);

        // The third parameter row opens the list of calendars, each shown with its visibility.
        Shell.key(activity, DOWN, DOWN, YES);
        assertTrue(Shell.screen(activity) instanceof FragmentScreenCalendars);
        assertTrue(CalendarHost.rows(activity).contains("Home shown"));
        // Confirming on the selected calendar toggles it from shown to hidden; the failure message
        // prints the rows so a wrong label can be seen.
        Shell.key(activity, YES);
        assertTrue(CalendarHost.rows(activity), CalendarHost.rows(activity).contains("Home hidden"));
        // The change must reach the provider, not only the screen: the first calendar row's
        // VISIBLE must now be 0.
        Cursor c = activity.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, new String[] { CalendarContract.Calendars.VISIBLE }, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(0, c.getInt(0));

        Shell.key(activity, NO);
        assertTrue(Shell.screen(activity) instanceof FragmentCalendarParameters);
        // After coming back, the selection is moved up to the date-format row and opened, then the
        // third format choice is confirmed; the stored value is checked rather than the label.
        Shell.key(activity, UP, UP, YES, DOWN, DOWN, YES);
        assertEquals("dd-MM-yyyy", activity.getSharedPreferences("calendar_preference", Context.MODE_PRIVATE).getString("format_date_preference", null));

        // Backing out of the parameters returns to the agenda, not to the menu.
        Shell.key(activity, NO);
        assertTrue(Shell.screen(activity) instanceof FragmentListEvents);
        // the agenda queried again (key 1, all events) leaves out the hidden calendar
        Shell.key(activity, ONE);
        CalendarHost.settle();
        assertFalse(CalendarHost.rows(activity).contains("Dentist"));
    }

    @Test
    public void defaultDateFormatEntryShowsTheLocaleDate() {
        CalendarHost.provider();
        long begin = System.currentTimeMillis() + 86400000L;
        CalendarHost.event("Dentist", begin, begin + 1800000L, null);
        GarlezaCalendarActivity activity = CalendarHost.start();
        CalendarHost.settle();
        Shell.key(activity, MENU, DOWN, DOWN, DOWN, YES);
        assertTrue(Shell.screen(activity) instanceof FragmentCalendarParameters);
        // Confirming on the first parameter row opens the date-format choices.
        Shell.key(activity, YES);
        // The expected sample uses the same locale formatter with dashes turned into slashes, so
        // the test holds for any locale's date order.
        String sample = android.text.format.DateFormat.getDateFormat(activity).format(new java.util.Date()).replace('-', '/');
        String shown = CalendarHost.shown(activity);
        assertTrue(shown, shown.contains("Normal (" + sample + ")"));
    }
}
