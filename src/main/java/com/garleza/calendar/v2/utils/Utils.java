package com.garleza.calendar.v2.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.text.format.Time;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Time-zone conversions for all-day events (stored at UTC midnight), the calendar access check and
 * the calendar preferences (file "calendar_preference").
 */
public class Utils {

	/** The UTC wall-clock time of utcTime, read in the zone tz. recycle is not used. */
	public static long convertAlldayUtcToLocal(Time recycle, long utcTime, String tz) {
		return moveWallClock(utcTime, TimeZone.getTimeZone("UTC"), TimeZone.getTimeZone(tz));
	}

	/** The wall-clock time of localTime in the zone tz, read in UTC. recycle is not used. */
	public static long convertAlldayLocalToUTC(Time recycle, long localTime, String tz) {
		return moveWallClock(localTime, TimeZone.getTimeZone(tz), TimeZone.getTimeZone("UTC"));
	}

	private static long moveWallClock(long time, TimeZone from, TimeZone to) {
		Calendar f = Calendar.getInstance(from);
		f.setTimeInMillis(time);
		Calendar t = Calendar.getInstance(to);
		t.clear();
		t.set(f.get(Calendar.YEAR), f.get(Calendar.MONTH), f.get(Calendar.DAY_OF_MONTH), f.get(Calendar.HOUR_OF_DAY), f.get(Calendar.MINUTE), f.get(Calendar.SECOND));
		t.set(Calendar.MILLISECOND, f.get(Calendar.MILLISECOND));
		return t.getTimeInMillis();
	}

	/** True when the calendar lets its events be written (contributor level or above). */
	public static boolean hasWriteAccess(ContentResolver resolver, long calId) {
		Cursor c = resolver.query(ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, calId),
				new String[] { CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL }, null, null, null);
		if (c == null)
			return false;
		try {
			return c.moveToFirst() && c.getInt(0) >= CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR;
		} finally {
			c.close();
		}
	}

	/** A Calendar day constant (Calendar.SATURDAY, SUNDAY or MONDAY); the locale's when none is stored. */
	public static int getFirstDayOfWeek(Context context) {
		return GeneralPreferences.getSharedPreferences(context).getInt("first_day_of_week_preference", Calendar.getInstance().getFirstDayOfWeek());
	}

	public static String getSharedPreference(Context context, String key, String defaultValue) {
		return GeneralPreferences.getSharedPreferences(context).getString(key, defaultValue);
	}

	public static void setSharedPreference(Context context, String key, String value) {
		GeneralPreferences.getSharedPreferences(context).edit().putString(key, value).apply();
	}

	public static void setSharedPreference(Context context, String key, int value) {
		GeneralPreferences.getSharedPreferences(context).edit().putInt(key, value).apply();
	}

	public static void setSharedPreference(Context context, String key, long value) {
		GeneralPreferences.getSharedPreferences(context).edit().putLong(key, value).apply();
	}
}
