package com.garleza.calendar.helper;

/**
 * Types shared by the event edit screens: the kinds of rows an event has, and how each row stands
 * against what is stored.
 */
public class CalendarHelper {

	public enum DATATYPE {
		NAME, B_DATE, E_DATE, B_TIME, E_TIME, DESCRIPTION, LOCATION, REMINDER, RRULE, CALENDAR, ATTENDEES, SUBMIT
	}

	public enum EDIT_LIST_TYPE {
		CREATE, EDIT
	}

	/** NONE: as stored; UP: changed since; NEW: added, never stored. */
	public enum UPDATE_STATUS {
		NONE, UP, NEW
	}

	/** One row of the edit list. For a reminder row, id is the ReminderEntry's id (-1 when new). */
	public static class EventField {
		public DATATYPE type;
		public UPDATE_STATUS status;
		public long id = -1;

		public EventField(DATATYPE type, UPDATE_STATUS status) {
			this.type = type;
			this.status = status;
		}
	}

	/** Told when a date or time row changed; delta is the change of that value in ms. */
	public interface CheckFieldListener {
		void onCheck(DATATYPE what, long delta);
	}
}
