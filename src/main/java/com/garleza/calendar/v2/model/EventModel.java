/*
 * Holds one event's editable values and its reminders, either fresh from the constructor or filled
 * by load from the Events and Reminders tables. The constructor starts from the device time zone
 * and the last calendar used, with -1 when no calendar was saved. getEndTimeInMillis derives the
 * end time. For a repeating event, or one with no stored end, it ignores the stored end and works
 * from the duration.
 */
package com.garleza.calendar.v2.model;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;

import com.garleza.calendar.v2.utils.GeneralPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One event as the edit screens see it. id is -1 until the event is stored.
 */
public class EventModel {

    public long id = -1;
    public String title;
    public String description;
    public String location;
    public String rrule;
    public String duration;
    public boolean all_day = false;
    public String event_timezone;
    public long calendar_id;
    public List<ReminderEntry> reminders = new ArrayList<ReminderEntry>();

    /**
     * -1 until set or loaded.
     */
    private long begin = -1;
    private long end = -1;

    /** A reminder of the event, minutes before its start; reminder -1 marks it deleted. */
    public static class ReminderEntry {
        public long id = -1;
        /**
         * A new entry reminds 10 minutes ahead unless given another value.
         */
        public int reminder = 10;

        public ReminderEntry() {
        }

        public ReminderEntry(int reminder) {
            this.reminder = reminder;
        }
    }

    public EventModel(Context context) {
        event_timezone = TimeZone.getDefault().getID();
        // -1 means no calendar was saved yet; the edit adapter then shows the first usable
        // calendar.
        calendar_id = GeneralPreferences.getSharedPreferences(context).getLong("last_calendar_used_preference", -1);
    }

    /** The stored event with its reminders, or null when there is no such event. */
    public static EventModel load(Context context, long eventId) {
        Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(Events.CONTENT_URI, eventId), null, null, null, null);
        if (c == null)
            return null;
        EventModel m = new EventModel(context);
        try {
            // No row: the finally block still closes the cursor before null is returned.
            if (!c.moveToFirst())
                return null;
            m.id = eventId;
            m.title = c.getString(c.getColumnIndexOrThrow(Events.TITLE));
            m.description = c.getString(c.getColumnIndexOrThrow(Events.DESCRIPTION));
            m.location = c.getString(c.getColumnIndexOrThrow(Events.EVENT_LOCATION));
            m.rrule = c.getString(c.getColumnIndexOrThrow(Events.RRULE));
            m.duration = c.getString(c.getColumnIndexOrThrow(Events.DURATION));
            m.all_day = c.getInt(c.getColumnIndexOrThrow(Events.ALL_DAY)) == 1;
            m.calendar_id = c.getLong(c.getColumnIndexOrThrow(Events.CALENDAR_ID));
            String tz = c.getString(c.getColumnIndexOrThrow(Events.EVENT_TIMEZONE));
            // A stored null zone keeps the device zone set by the constructor.
            if (tz != null)
                m.event_timezone = tz;
            m.begin = c.getLong(c.getColumnIndexOrThrow(Events.DTSTART));
            // The end goes through getEndTimeInMillis because a repeating event's stored DTEND is
            // not used.
            m.end = getEndTimeInMillis(m.begin, c.getLong(c.getColumnIndexOrThrow(Events.DTEND)), m.rrule, m.duration, m.all_day);
        } finally {
            c.close();
        }
        Cursor r = Reminders.query(context.getContentResolver(), eventId, new String[] { Reminders._ID, Reminders.MINUTES });
        if (r != null) {
            try {
                while (r.moveToNext()) {
                    // Column 1 is MINUTES and column 0 the row id, as in the projection above.
                    ReminderEntry e = new ReminderEntry(r.getInt(1));
                    e.id = r.getLong(0);
                    m.reminders.add(e);
                }
            } finally {
                r.close();
            }
        }
        return m;
    }

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    /**
     * Groups: 1 sign, 2 weeks, 3 days, 4 hours, 5 minutes, 6 seconds. The T is optional, so "P1H"
     * also matches.
     */
    private static final Pattern DURATION = Pattern.compile("([+-])?P(?:(\\d+)W)?(?:(\\d+)D)?(?:T?(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?");

    /**
     * A single event ends at end; a repeating one (or one stored with no end) ends begin plus its
     * RFC 2445 duration ("P3600S", "P1D", "PT1H"...). Without a usable duration: one day for an
     * all-day event, one hour otherwise.
     */
    public static long getEndTimeInMillis(long begin, long end, String rrule, String duration, boolean allDay) {
        if (end > 0 && TextUtils.isEmpty(rrule))
            return end;
        if (!TextUtils.isEmpty(duration)) {
            Matcher m = DURATION.matcher(duration);
            if (m.matches()) {
                long s = 0;
                // Seconds per week, day, hour, minute and second, matched to groups 2 to 6.
                long[] unit = { 604800, 86400, 3600, 60, 1 };
                for (int i = 0; i < unit.length; i++)
                    if (m.group(i + 2) != null)
                        s += Long.parseLong(m.group(i + 2)) * unit[i];
                // For "PT1H30M": 3600 + 1800 = 5400 s, so the end is begin + 5,400,000 ms; "P"
                // alone matches with zero and gives begin.
                return begin + ("-".equals(m.group(1)) ? -s : s) * 1000;
            }
        }
        // Reached when there is no duration or it does not match, e.g. "1H" without the P.
        return begin + (allDay ? 86400000L : 3600000L);
    }
}
