/*
 * Names the date and time parts a date prompt row can stand for.
 */
package com.garleza.browser.promptGeneric.ui.date;

public enum DateElementType {
	DAY,
	HOUR,
	MINUTE,
	MOUNTH,
	WEEK,
	YEAR;
}
