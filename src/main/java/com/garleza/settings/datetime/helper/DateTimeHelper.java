package com.garleza.settings.datetime.helper;

/**
 * Time-zone helpers for the date and time settings.
 */
public class DateTimeHelper {

	/** One row of the time-zone list: zone id, shown name, "GMT+h:mm" label and offset in ms. */
	public static class Time_Zone_Struc {
		public String id;
		public String displayName;
		public String GMT;
		public int offset;

		public Time_Zone_Struc(String id, String displayName, String GMT, int offset) {
			this.id = id;
			this.displayName = displayName;
			this.GMT = GMT;
			this.offset = offset;
		}
	}
}
