/*
 * Holds the parts of a repeat rule as plain fields. parse fills them from a rule string, and
 * toString writes them back in the order FREQ, WKST, UNTIL, COUNT, INTERVAL, BYDAY. Week days are
 * stored as single bits from SU (bit 16) to SA (bit 22). The static helpers convert between those
 * bits and Time or Calendar day numbers.
 */
package com.garleza.calendar.utilities;

import android.text.format.Time;

import java.util.Calendar;

/**
 * An RFC 2445 RRULE, as far as this app writes and shows it: FREQ, WKST, BYDAY, INTERVAL, COUNT
 * and UNTIL. Week days are the bit values SU..SA.
 */
public class EventRecurrence {
	public static final int DAILY = 4, WEEKLY = 5, MONTHLY = 6, YEARLY = 7;
	public static final int SU = 0x10000, MO = 0x20000, TU = 0x40000, WE = 0x80000, TH = 0x100000, FR = 0x200000, SA = 0x400000;
	/**
	 * Indexed by freq, so DAILY (4) reads "DAILY"; index 0 has no name.
	 */
	private static final String[] FREQ_NAMES = { null, "SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY", "MONTHLY", "YEARLY" };
	private static final String[] DAY_NAMES = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };

	public Time startDate;
	public int freq;
	public String until;
	public int count;
	public int interval;
	public int wkst;
	public int[] byday;
	public int bydayCount;

	public void setStartDate(Time date) {
		startDate = date;
	}

	/** Calendar.SUNDAY..SATURDAY to SU..SA. */
	public static int calendarDay2Day(int day) {
		// Calendar.MONDAY is 2, so 2 - SUNDAY(1) = 1, and the result is MO (0x20000).
		return timeDay2Day(day - Calendar.SUNDAY);
	}

	/** Time.SUNDAY(0)..SATURDAY(6) to SU..SA. */
	public static int timeDay2Day(int day) {
		return SU << day;
	}

	/** SU..SA to Time.SUNDAY(0)..SATURDAY(6). */
	public static int day2TimeDay(int day) {
		// WE is 0x80000, which has 19 trailing zeros, so 19 - 16 = 3 = Time.WEDNESDAY.
		return Integer.numberOfTrailingZeros(day) - 16;
	}

	/**
	 * Every field is reset first, so one instance can be parsed again. The text is uppercased,
	 * parts without '=' are skipped and unknown keys are ignored. WKST defaults to MO. A bad
	 * number throws NumberFormatException, and an unknown day name throws
	 * IllegalArgumentException.
	 */
	public void parse(String recur) {
		freq = 0;
		until = null;
		count = interval = bydayCount = 0;
		byday = null;
		wkst = MO;
		for (String part : recur.toUpperCase().split(";")) {
			int eq = part.indexOf('=');
			if (eq < 0)
				continue;
			String key = part.substring(0, eq), value = part.substring(eq + 1);
			if (key.equals("FREQ")) {
				for (int i = 1; i < FREQ_NAMES.length; i++)
					if (FREQ_NAMES[i].equals(value))
						freq = i;
			} else if (key.equals("WKST")) {
				wkst = parseDay(value);
			} else if (key.equals("UNTIL")) {
				until = value;
			} else if (key.equals("COUNT")) {
				count = Integer.parseInt(value);
			} else if (key.equals("INTERVAL")) {
				interval = Integer.parseInt(value);
			} else if (key.equals("BYDAY")) {
				String[] days = value.split(",");
				byday = new int[days.length];
				for (int i = 0; i < days.length; i++)
					byday[i] = parseDay(days[i]);
				bydayCount = days.length;
			}
		}
	}

	private static int parseDay(String s) {
		// Drops every non-letter, so an ordinal day such as "-1FR" or "2MO" keeps only its day
		// name.
		s = s.replaceAll("[^A-Z]", "");
		for (int i = 0; i < DAY_NAMES.length; i++)
			if (DAY_NAMES[i].equals(s))
				return timeDay2Day(i);
		throw new IllegalArgumentException("bad day: " + s);
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder("FREQ=").append(FREQ_NAMES[freq]);
		if (wkst != 0)
			s.append(";WKST=").append(DAY_NAMES[day2TimeDay(wkst)]);
		if (until != null)
			s.append(";UNTIL=").append(until);
		if (count != 0)
			s.append(";COUNT=").append(count);
		// An interval of 0 or 1 is left out of the written rule.
		if (interval > 1)
			s.append(";INTERVAL=").append(interval);
		for (int i = 0; i < bydayCount; i++)
			s.append(i == 0 ? ";BYDAY=" : ",").append(DAY_NAMES[day2TimeDay(byday[i])]);
		return s.toString();
	}
}
