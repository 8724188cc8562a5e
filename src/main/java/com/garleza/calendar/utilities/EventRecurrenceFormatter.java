/*
 * Turns a parsed recurrence into one short text taken from resources. Daily, monthly and yearly
 * rules each give a fixed text. A weekly rule gives either the every-weekday text or its days by
 * their long names in BYDAY order. Any other frequency gives an empty string.
 */
package com.garleza.calendar.utilities;

import android.content.res.Resources;
import android.text.format.DateUtils;

import com.garleza.calendar.R;

/** The spoken and shown text of a repetition: "Daily", "Weekly on Monday"... */
public class EventRecurrenceFormatter {

	public static String getRepeatString(Resources r, EventRecurrence recurrence) {
		switch (recurrence.freq) {
		case EventRecurrence.DAILY:
			return r.getString(R.string.garleza_calendar_daily);
		case EventRecurrence.WEEKLY: {
			// Five day bits that OR to exactly Monday through Friday can only be five distinct
			// weekdays.
			if (recurrence.bydayCount == 5) {
				int days = 0;
				for (int i = 0; i < 5; i++)
					days |= recurrence.byday[i];
				if (days == (EventRecurrence.MO | EventRecurrence.TU | EventRecurrence.WE | EventRecurrence.TH | EventRecurrence.FR))
					return r.getString(R.string.garleza_calendar_every_weekday);
			}
			StringBuilder days = new StringBuilder();
			for (int i = 0; i < recurrence.bydayCount; i++) {
				if (i > 0)
					days.append(", ");
				// DateUtils takes Calendar day numbers (SUNDAY is 1), so the Time day is raised by
				// one.
				days.append(DateUtils.getDayOfWeekString(EventRecurrence.day2TimeDay(recurrence.byday[i]) + 1, DateUtils.LENGTH_LONG));
			}
			return r.getString(R.string.garleza_calendar_weekly, days.toString()).trim();
		}
		case EventRecurrence.MONTHLY:
			return r.getString(R.string.garleza_calendar_monthly);
		case EventRecurrence.YEARLY:
			return r.getString(R.string.garleza_calendar_yearly_plain);
		default:
			return "";
		}
	}
}
