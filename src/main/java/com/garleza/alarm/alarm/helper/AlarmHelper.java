package com.garleza.alarm.alarm.helper;

/** The rows of the alarm edit screen, in their order. */
public class AlarmHelper {

	public enum DATATYPE {
		TIME, NAME, DAYS, RINGTONE, VIBRATE, PROG_RING, SUBMIT
	}

	public static class EditField {
		public DATATYPE type;

		public EditField(DATATYPE type) {
			this.type = type;
		}
	}
}
