/*
 * Stand-in for the phone's calendar provider (authority com.android.calendar), which the host
 * system supplies and Robolectric has not: it keeps Calendars, Events, Reminders and
 * CalendarAlerts in SQLite, expands Instances (single and repeating events) for a time range, and,
 * as the system's provider does, schedules an EVENT_REMINDER broadcast through AlarmManager for the
 * next reminder of an event (with its CalendarAlerts row). Register it with
 * Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY).
 */
package com.garleza.standin.calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalendarProviderStandIn extends ContentProvider {
    private static final int CALENDARS = 1, CALENDAR_ID = 2, EVENTS = 3, EVENT_ID = 4, INSTANCES = 5, REMINDERS = 6, REMINDER_ID = 7, ALERTS = 8, ALERT_ID = 9;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String a = CalendarContract.AUTHORITY;
        MATCHER.addURI(a, "calendars", CALENDARS);
        MATCHER.addURI(a, "calendars/#", CALENDAR_ID);
        MATCHER.addURI(a, "events", EVENTS);
        MATCHER.addURI(a, "events/#", EVENT_ID);
        // Only this Instances form is matched; the by-day and search Instances URIs of
        // CalendarContract throw IllegalArgumentException here.
        MATCHER.addURI(a, "instances/when/#/#", INSTANCES);
        MATCHER.addURI(a, "reminders", REMINDERS);
        MATCHER.addURI(a, "reminders/#", REMINDER_ID);
        MATCHER.addURI(a, "calendar_alerts", ALERTS);
        MATCHER.addURI(a, "calendar_alerts/#", ALERT_ID);
    }
    private static final String EVENT_COLUMNS = "title, description, eventLocation, allDay, rrule, duration, dtstart, dtend, eventTimezone, calendar_id, hasAlarm";
    private static final String CALENDAR_COLUMNS = "visible, calendar_access_level, calendar_displayName, calendar_color, account_name, account_type";

    private SQLiteDatabase db;
    private int queryNumber = 0;

    @Override
    public boolean onCreate() {
        // A null name makes SQLiteOpenHelper open an in-memory database, so everything lasts only
        // as long as this provider instance, unlike the system provider, which keeps a database
        // file.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, name TEXT, calendar_displayName TEXT,"
                        + " calendar_color INTEGER, calendar_access_level INTEGER DEFAULT 0, visible INTEGER NOT NULL DEFAULT 1, sync_events INTEGER DEFAULT 0,"
                        + " ownerAccount TEXT, calendar_timezone TEXT)");
                d.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER NOT NULL, title TEXT, description TEXT, eventLocation TEXT,"
                        + " dtstart INTEGER, dtend INTEGER, duration TEXT, allDay INTEGER NOT NULL DEFAULT 0, rrule TEXT, eventTimezone TEXT, hasAlarm INTEGER DEFAULT 0)");
                d.execSQL("CREATE TABLE Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER, method INTEGER DEFAULT 0)");
                d.execSQL("CREATE TABLE CalendarAlerts (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, begin INTEGER, end INTEGER, alarmTime INTEGER,"
                        + " creationTime INTEGER, receivedTime INTEGER, notifyTime INTEGER, state INTEGER DEFAULT 0, minutes INTEGER)");
                d.execSQL("CREATE VIEW view_events AS SELECT Events._id AS _id, " + EVENT_COLUMNS + ", " + CALENDAR_COLUMNS
                        + " FROM Events JOIN Calendars ON Events.calendar_id = Calendars._id");
                d.execSQL("CREATE VIEW view_alerts AS SELECT CalendarAlerts._id AS _id, event_id, begin, end, alarmTime, creationTime, receivedTime, notifyTime, state,"
                        + " minutes, " + EVENT_COLUMNS + ", " + CALENDAR_COLUMNS + " FROM CalendarAlerts JOIN view_events ON CalendarAlerts.event_id = view_events._id");
                d.execSQL("CREATE TABLE Instances (qid INTEGER, _id INTEGER, event_id INTEGER, begin INTEGER, end INTEGER, " + EVENT_COLUMNS.replace(",", " ,") + ", "
                        + CALENDAR_COLUMNS + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int o, int n) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets a null type here, while Android's calendar provider answers MIME types
        // for its event, calendar and reminder URIs.
        return null;
    }

    private static String withId(Uri uri, String selection) {
        return "_id=" + ContentUris.parseId(uri) + (selection == null ? "" : " AND (" + selection + ")");
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        Cursor c;
        switch (MATCHER.match(uri)) {
        case CALENDARS: c = db.query("Calendars", projection, selection, args, null, null, sortOrder); break;
        case CALENDAR_ID: c = db.query("Calendars", projection, withId(uri, selection), args, null, null, sortOrder); break;
        case EVENTS: c = db.query("view_events", projection, selection, args, null, null, sortOrder); break;
        case EVENT_ID: c = db.query("view_events", projection, withId(uri, selection), args, null, null, sortOrder); break;
        case REMINDERS: c = db.query("Reminders", projection, selection, args, null, null, sortOrder); break;
        case ALERTS: c = db.query("view_alerts", projection, selection, args, null, null, sortOrder); break;
        case INSTANCES: {
            List<String> seg = uri.getPathSegments();
            int qid = expand(Long.parseLong(seg.get(2)), Long.parseLong(seg.get(3)));
            String[] all = new String[(args == null ? 0 : args.length) + 1];
            all[0] = String.valueOf(qid);
            if (args != null)
                System.arraycopy(args, 0, all, 1, args.length);
            c = db.query("Instances", projection, "qid=?" + (selection == null ? "" : " AND (" + selection + ")"), all, null, null, sortOrder);
            break;
        }
        default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
        c.getCount();
        c.setNotificationUri(getContext().getContentResolver(), CalendarContract.CONTENT_URI);
        return c;
    }

    /** Writes the instances overlapping [begin, end] under a new query number. */
    private int expand(long begin, long end) {
        int qid = ++queryNumber;
        db.delete("Instances", "qid<?", new String[] { String.valueOf(qid - 20) });
        Cursor e = db.rawQuery("SELECT _id, " + EVENT_COLUMNS + ", " + CALENDAR_COLUMNS + " FROM view_events", null);
        try {
            while (e.moveToNext()) {
                for (long[] occ : occurrences(e, begin, end))
                    db.execSQL("INSERT INTO Instances SELECT ?, NULL, _id, ?, ?, " + EVENT_COLUMNS + ", " + CALENDAR_COLUMNS + " FROM view_events WHERE _id=?",
                            new Object[] { qid, occ[0], occ[1], e.getLong(0) });
            }
        } finally {
            e.close();
        }
        db.execSQL("UPDATE Instances SET _id = rowid WHERE qid=" + qid);
        return qid;
    }

    private static final Pattern DURATION = Pattern.compile("[+]?P(?:(\\d+)W)?(?:(\\d+)D)?(?:T?(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?");

    static long durationMillis(String duration) {
        Matcher m = duration == null ? null : DURATION.matcher(duration);
        if (m == null || !m.matches())
            return 0;
        long s = 0;
        long[] unit = { 604800, 86400, 3600, 60, 1 };
        for (int i = 0; i < unit.length; i++)
            if (m.group(i + 1) != null)
                s += Long.parseLong(m.group(i + 1)) * unit[i];
        return s * 1000;
    }

    /** {begin, end} of each occurrence of the event at the cursor's row that overlaps [from, to]. */
    private static List<long[]> occurrences(Cursor e, long from, long to) {
        List<long[]> out = new ArrayList<long[]>();
        long start = e.getLong(e.getColumnIndex("dtstart"));
        String rrule = e.getString(e.getColumnIndex("rrule"));
        boolean allDay = e.getInt(e.getColumnIndex("allDay")) == 1;
        long length = e.isNull(e.getColumnIndex("dtend")) ? durationMillis(e.getString(e.getColumnIndex("duration"))) : e.getLong(e.getColumnIndex("dtend")) - start;
        if (rrule == null || rrule.isEmpty()) {
            if (start <= to && start + length >= from)
                out.add(new long[] { start, start + length });
            return out;
        }
        String tz = allDay ? "UTC" : e.getString(e.getColumnIndex("eventTimezone"));
        int freq = Calendar.DATE, interval = 1, count = Integer.MAX_VALUE;
        long until = Long.MAX_VALUE;
        int byday = 0;
        // Only FREQ, INTERVAL, COUNT, UNTIL and BYDAY are read; parts such as BYMONTHDAY or
        // BYSETPOS, which the system provider's expansion honours, are ignored, and any FREQ
        // besides WEEKLY, MONTHLY or YEARLY counts as DAILY.
        for (String part : rrule.toUpperCase().split(";")) {
            String[] kv = part.split("=");
            if (kv.length != 2)
                continue;
            if (kv[0].equals("FREQ"))
                freq = kv[1].equals("WEEKLY") ? Calendar.WEEK_OF_YEAR : kv[1].equals("MONTHLY") ? Calendar.MONTH : kv[1].equals("YEARLY") ? Calendar.YEAR : Calendar.DATE;
            else if (kv[0].equals("INTERVAL"))
                interval = Integer.parseInt(kv[1]);
            else if (kv[0].equals("COUNT"))
                count = Integer.parseInt(kv[1]);
            else if (kv[0].equals("UNTIL"))
                until = parseUntil(kv[1]);
            else if (kv[0].equals("BYDAY"))
                for (String d : kv[1].split(","))
                    byday |= 1 << "SUMOTUWETHFRSA".indexOf(d.replaceAll("[^A-Z]", "")) / 2;
        }
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(tz == null ? "UTC" : tz));
        c.setTimeInMillis(start);
        Calendar week = (Calendar) c.clone();
        int n = 0;
        for (int guard = 0; guard < 100000 && n < count; guard++) {
            long b = c.getTimeInMillis();
            if (b > to || b > until)
                break;
            boolean on = true;
            // BYDAY acts only with FREQ=WEEKLY, and its ordinals are stripped, so "1MO" acts as
            // every Monday; "MO,WE" sets bits 1 and 3 (indexes 2 and 6 in the day string, halved),
            // matching DAY_OF_WEEK minus one.
            if (freq == Calendar.WEEK_OF_YEAR && byday != 0) {
                // Weeks run in 7-day blocks from dtstart, not from an RFC 5545 WKST week start, so
                // INTERVAL=2 keeps blocks 0, 2, 4 after dtstart.
                long weeks = (b - week.getTimeInMillis()) / (7L * 86400000L);
                on = (byday & (1 << (c.get(Calendar.DAY_OF_WEEK) - 1))) != 0 && weeks % interval == 0;
            }
            if (on) {
                n++;
                if (b + length >= from)
                    out.add(new long[] { b, b + length });
            }
            // Calendar.add clamps and the clamp carries on: a monthly event on day 31 moves to day
            // 30 in a 30-day month and stays there, where RFC 5545 skips that month.
            if (freq == Calendar.WEEK_OF_YEAR && byday != 0)
                c.add(Calendar.DATE, 1);
            else
                c.add(freq, interval);
        }
        return out;
    }

    private static long parseUntil(String s) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(4, 6)) - 1, Integer.parseInt(s.substring(6, 8)), 23, 59, 59);
        // A date-time UNTIL keeps only its hour, with minutes and seconds at 59, and is read as
        // UTC even without a Z; a bare date runs to 23:59:59 UTC.
        if (s.length() >= 15)
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(s.substring(9, 11)));
        return c.getTimeInMillis();
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id;
        switch (MATCHER.match(uri)) {
        case CALENDARS: id = db.insertOrThrow("Calendars", null, values); break;
        case EVENTS:
            if (!values.containsKey("calendar_id") || !values.containsKey("dtstart") || !values.containsKey("eventTimezone")
                    || (values.getAsLong("dtend") == null && values.getAsString("duration") == null))
                throw new IllegalArgumentException("calendar_id, dtstart, eventTimezone and dtend or duration are required");
            id = db.insertOrThrow("Events", null, values);
            break;
        case REMINDERS:
            id = db.insertOrThrow("Reminders", null, values);
            db.execSQL("UPDATE Events SET hasAlarm=1 WHERE _id=" + values.getAsLong("event_id"));
            // Only this new reminder is scheduled, and for one occurrence; the system provider
            // schedules alerts over the reminders of all events.
            scheduleNextAlarm(values.getAsLong("event_id"), values.getAsInteger("minutes"));
            break;
        case ALERTS: id = db.insertOrThrow("CalendarAlerts", null, values); break;
        default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    /** The first occurrence within a year whose reminder time is still ahead gets an alert and an alarm. */
    private void scheduleNextAlarm(long eventId, int minutes) {
        long now = System.currentTimeMillis();
        Cursor e = db.rawQuery("SELECT _id, " + EVENT_COLUMNS + " FROM view_events WHERE _id=" + eventId, null);
        try {
            if (!e.moveToFirst())
                return;
            for (long[] occ : occurrences(e, now, now + 366L * 86400000L)) {
                long alarmTime = occ[0] - minutes * 60000L;
                if (alarmTime < now)
                    continue;
                ContentValues v = new ContentValues();
                v.put("event_id", eventId);
                v.put("begin", occ[0]);
                v.put("end", occ[1]);
                v.put("alarmTime", alarmTime);
                v.put("creationTime", now);
                v.put("minutes", minutes);
                db.insert("CalendarAlerts", null, v);
                Intent intent = new Intent(CalendarContract.ACTION_EVENT_REMINDER, Uri.parse("content://" + CalendarContract.AUTHORITY + "/" + alarmTime));
                ((AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, alarmTime,
                        PendingIntent.getBroadcast(getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE));
                return;
            }
        } finally {
            e.close();
        }
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        int n;
        switch (MATCHER.match(uri)) {
        case CALENDARS: n = db.update("Calendars", values, selection, args); break;
        case CALENDAR_ID: n = db.update("Calendars", values, withId(uri, selection), args); break;
        case EVENTS: n = db.update("Events", values, selection, args); break;
        case EVENT_ID: n = db.update("Events", values, withId(uri, selection), args); break;
        case REMINDER_ID: n = db.update("Reminders", values, withId(uri, selection), args); break;
        case ALERT_ID: n = db.update("CalendarAlerts", values, withId(uri, selection), args); break;
        default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        int n;
        switch (MATCHER.match(uri)) {
        case CALENDAR_ID: n = db.delete("Calendars", withId(uri, selection), args); break;
        case EVENT_ID: {
            long id = ContentUris.parseId(uri);
            n = db.delete("Events", withId(uri, selection), args);
            if (n > 0) {
                db.delete("Reminders", "event_id=" + id, null);
                db.delete("CalendarAlerts", "event_id=" + id, null);
            }
            break;
        }
        case REMINDERS: n = db.delete("Reminders", selection, args); break;
        case REMINDER_ID: n = db.delete("Reminders", withId(uri, selection), args); break;
        case ALERT_ID: n = db.delete("CalendarAlerts", withId(uri, selection), args); break;
        default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }
}
