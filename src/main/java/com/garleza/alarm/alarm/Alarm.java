/*
 * Models one alarm and its repeat days, and computes the next wall-clock time it should ring. An
 * alarm is loaded from a provider cursor or copied from another alarm. The provider turns it back
 * into content values. The repeat days are a seven-bit mask, which drives both the day stepping in
 * nextTime and the day text in DaysOfWeek.toString.
 */
package com.garleza.alarm.alarm;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.garleza.alarm.R;

import java.util.Calendar;

/** One alarm as the provider stores it: time, label, repeat days, ringtone and options. */
public class Alarm {

	/**
	 * Column names of the alarms table. The label lives in the message column, and ALERT holds a
	 * URI string, the word silent, or nothing.
	 */
	public static final String ID = "_id", HOUR = "hour", MINUTES = "minutes", DAYS = "daysofweek", TIME = "alarmtime",
			ENABLED = "enabled", VIBRATE = "vibrate", LABEL = "message", ALERT = "alert", INCVOL = "incvol";

	/** -1 while the alarm is not stored. */
	public int id = -1;
	public boolean enabled = true;
	public int hour;
	public int minutes;
	public DaysOfWeek daysOfWeek = new DaysOfWeek(0);
	/** Next ring time in milliseconds, 0 when not scheduled. */
	public long time;
	public boolean vibrate = true;
	public String label = "";
	public Uri alert;
	public boolean silent;
	/** Progressive volume. */
	public boolean incvol;

	/**
	 * A new alarm starts at the current hour and minute, enabled and vibrating, with an empty
	 * mask, so it rings once.
	 */
	public Alarm() {
		Calendar c = Calendar.getInstance();
		hour = c.get(Calendar.HOUR_OF_DAY);
		minutes = c.get(Calendar.MINUTE);
	}

	public Alarm(Alarm other) {
		id = other.id;
		enabled = other.enabled;
		hour = other.hour;
		minutes = other.minutes;
		// A fresh DaysOfWeek is made so that editing the copy's days leaves the original's mask
		// unchanged.
		daysOfWeek = new DaysOfWeek(other.daysOfWeek.mask);
		time = other.time;
		vibrate = other.vibrate;
		label = other.label;
		alert = other.alert;
		silent = other.silent;
		incvol = other.incvol;
	}

	public Alarm(Cursor c) {
		id = c.getInt(c.getColumnIndexOrThrow(ID));
		enabled = c.getInt(c.getColumnIndexOrThrow(ENABLED)) == 1;
		hour = c.getInt(c.getColumnIndexOrThrow(HOUR));
		minutes = c.getInt(c.getColumnIndexOrThrow(MINUTES));
		daysOfWeek = new DaysOfWeek(c.getInt(c.getColumnIndexOrThrow(DAYS)));
		time = c.getLong(c.getColumnIndexOrThrow(TIME));
		vibrate = c.getInt(c.getColumnIndexOrThrow(VIBRATE)) == 1;
		label = c.getString(c.getColumnIndexOrThrow(LABEL));
		String uri = c.getString(c.getColumnIndexOrThrow(ALERT));
		// The stored word silent sets the silent flag. It, an empty value and a null value all
		// leave alert null.
		silent = "silent".equals(uri);
		alert = TextUtils.isEmpty(uri) || silent ? null : Uri.parse(uri);
		incvol = c.getInt(c.getColumnIndexOrThrow(INCVOL)) == 1;
	}

	/** The next time this alarm rings after now: today or on the next chosen day. */
	public long nextTime(long now) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minutes);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// A time not after now moves to tomorrow, so an alarm for 07:30 set at 10:00 first points
		// at tomorrow's 07:30.
		if (c.getTimeInMillis() <= now) c.add(Calendar.DAY_OF_YEAR, 1);
		// Days are added until one is in the mask, at most seven times; with mask 0 nothing is
		// added. For a Monday-only alarm set on Thursday at 10:00, this steps from Friday 07:30
		// through Saturday and Sunday to Monday and stops.
		for (int i = 0; i < 7 && daysOfWeek.mask != 0 && !daysOfWeek.isSet(c); i++) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		return c.getTimeInMillis();
	}

	/** Repeat days: bit 0 is Monday, bit 6 Sunday; none means once. */
	public static class DaysOfWeek {
		private static final int[] SHORT = { R.string.garleza_alarm_snooze_monday, R.string.garleza_alarm_snooze_tuesday,
				R.string.garleza_alarm_snooze_wednesday, R.string.garleza_alarm_snooze_thursday,
				R.string.garleza_alarm_snooze_friday, R.string.garleza_alarm_snooze_saturday,
				R.string.garleza_alarm_snooze_sunday };

		public int mask;

		public DaysOfWeek(int mask) {
			this.mask = mask;
		}

		public void set(int day, boolean on) {
			// day is the bit index, 0 for Monday through 6 for Sunday. Setting a set day or
			// clearing a clear one leaves the mask as it was.
			mask = on ? mask | (1 << day) : mask & ~(1 << day);
		}

		public boolean[] getBooleanArray() {
			boolean[] days = new boolean[7];
			for (int i = 0; i < 7; i++) days[i] = (mask & (1 << i)) != 0;
			return days;
		}

		/**
		 * Turns Calendar's day into this mask's bit: Monday 2 gives (2+5)%7 = 0, Saturday 7 gives
		 * 5, Sunday 1 gives 6.
		 */
		boolean isSet(Calendar c) {
			// Calendar counts Sunday as 1 and Monday as 2.
			return (mask & (1 << ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7))) != 0;
		}

		/** The chosen days: short names to show, full names to speak. */
		public String toString(Context context, boolean shown) {
			// Row 0 of the never and all-days arrays is the shown text and row 1 the spoken one.
			// 0x7f means all seven bits are set.
			int row = shown ? 0 : 1;
			if (mask == 0) return context.getResources().getStringArray(R.array.garleza_alarm_snooze_day_never)[row];
			if (mask == 0x7f) return context.getResources().getStringArray(R.array.garleza_alarm_snooze_all_days)[row];
			String[] full = context.getResources().getStringArray(R.array.garleza_alarm_table_days);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 7; i++) {
				// Days are listed Monday first, so mask 5 (bits 0 and 2) gives the Monday and
				// Wednesday names joined by a comma.
				if ((mask & (1 << i)) == 0) continue;
				if (sb.length() > 0) sb.append(", ");
				sb.append(shown ? context.getString(SHORT[i]) : full[i]);
			}
			return sb.toString();
		}
	}
}
