package com.garleza.calendar;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleza.display.Shell;
import com.garleza.standin.calendar.CalendarProviderStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/** The phone's calendar provider with one owned calendar, and the calendar app started as the home starts it. */
final class CalendarHost {
    static long calendarId;

    private CalendarHost() {
    }

    static void provider() {
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Calendars.ACCOUNT_NAME, "me@example.org");
        v.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.example");
        v.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Home");
        v.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        v.put(CalendarContract.Calendars.VISIBLE, 1);
        calendarId = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, v));
    }

    static long event(String title, long begin, long end, String rrule) {
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        v.put(CalendarContract.Events.TITLE, title);
        v.put(CalendarContract.Events.DTSTART, begin);
        if (rrule == null) {
            v.put(CalendarContract.Events.DTEND, end);
        } else {
            v.put(CalendarContract.Events.RRULE, rrule);
            v.put(CalendarContract.Events.DURATION, "P" + (end - begin) / 1000 + "S");
        }
        v.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, v);
        return ContentUris.parseId(uri);
    }

    static GarlezaCalendarActivity start() {
        return Shell.start(GarlezaCalendarActivity.class, new Intent().setClass(RuntimeEnvironment.getApplication(), GarlezaCalendarActivity.class));
    }

    /** Lets the provider's worker thread answer and the screen take the answer. */
    static void settle() {
        for (int i = 0; i < 3; i++)
            Shell.settle();
    }

    /** A tap on this row of the list on screen, as a sighted user makes it. */
    static void tap(com.garleza.SkeletonActivity activity, int position) {
        android.widget.ListView list = listView(((android.app.Fragment) Shell.screen(activity)).getView());
        list.performItemClick(null, position, position);
        settle();
    }

    private static android.widget.ListView listView(View view) {
        if (view instanceof android.widget.ListView)
            return (android.widget.ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = listView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** What each row of the list on screen says. */
    static String rows(com.garleza.SkeletonActivity activity) {
        com.garleza.display.screen.list.FragmentScreenList screen = (com.garleza.display.screen.list.FragmentScreenList) Shell.screen(activity);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < screen.getAdapter().getRealCount(); i++)
            sb.append(screen.getAdapter().getItem(i)).append('\n');
        return sb.toString();
    }

    static String shown(Activity activity) {
        StringBuilder sb = new StringBuilder();
        texts(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (view instanceof TextView)
            sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), sb);
    }
}
