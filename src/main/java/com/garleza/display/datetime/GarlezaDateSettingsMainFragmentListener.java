package com.garleza.display.datetime;

/**
 * Receives date changes from the adapter. Months come as 1 to 12, and unset fields come as -1.
 */
public interface GarlezaDateSettingsMainFragmentListener {

	/**
	 * This method is fired when the date setting changes.
	 * @param year the year of the new date setting
	 * @param month the month of the new date setting
	 * @param day the day of the new date setting
	 * @param hour the hour of the new date setting
	 * @param minute the minute of the new date setting
	 * @param second the second of the new date setting
	 */
	void dateSettingChanged(final int year, final int month, final int day, final int hour, final int minute, final int second);
	
	/**
	 * Wrong value to
	 * @param dateItem The dateItem which has been wrong
	 * @param value wrong value
	 */
	void wrongSetValue(GarlezaDateSettingsMainFragmentAdapter.DateItem dateItem, int value);
}
