package com.garleza.calendar.v2.utils;

import com.garleza.calendar.utilities.EventRecurrence;
import com.garleza.calendar.v2.model.RecurrenceModel;

public class RecurrenceUtils {

	private static final int[] FREQ = { EventRecurrence.DAILY, EventRecurrence.WEEKLY, EventRecurrence.MONTHLY, EventRecurrence.YEARLY };

	/** Writes the picked repetition into er (its wkst is kept). A model with state 0 clears the frequency. */
	public static void copyModelToEventRecurrence(RecurrenceModel model, EventRecurrence er) {
		er.freq = model.recurrenceState == 0 ? 0 : FREQ[model.freq];
		er.byday = null;
		er.bydayCount = 0;
		if (er.freq == EventRecurrence.WEEKLY) {
			int n = 0;
			for (boolean b : model.weeklyByDayOfWeek)
				if (b)
					n++;
			er.byday = new int[n];
			er.bydayCount = n;
			n = 0;
			for (int i = 0; i < 7; i++)
				if (model.weeklyByDayOfWeek[i])
					er.byday[n++] = EventRecurrence.timeDay2Day(i);
		}
	}
}
