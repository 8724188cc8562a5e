package com.garleza.calendar.utilities;

import android.content.Context;

import com.garleza.calendar.R;

import java.util.Calendar;

public class DateCalendar {

	/**
	 * For an event over several days, the number of days it covers ("3 days"); empty for an event
	 * within one day. An all-day event ends at midnight after its last day.
	 */
	public static String getExtraDay(Context context, long begin, long end, boolean allDay) {
		Calendar b = Calendar.getInstance();
		b.setTimeInMillis(begin);
		Calendar e = Calendar.getInstance();
		e.setTimeInMillis(allDay ? end - 1 : end);
		int days = 1;
		while (b.get(Calendar.YEAR) < e.get(Calendar.YEAR) || b.get(Calendar.DAY_OF_YEAR) < e.get(Calendar.DAY_OF_YEAR) && b.get(Calendar.YEAR) == e.get(Calendar.YEAR)) {
			b.add(Calendar.DATE, 1);
			days++;
		}
		return days > 1 ? days + " " + context.getString(R.string.garleza_calendar_string_days) : "";
	}
}
