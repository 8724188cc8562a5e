/*
 * Billing recurrence periods, each paired with a fixed unit label for display.
 */
package com.garleza.playstore;

public enum PlaystoreRecurrenceType {
	Monthly("month(s)"),
	Annually("year(s)");
	
	private String displayUnit = "";
	
	private PlaystoreRecurrenceType(String displayUnit) {
		this.displayUnit = displayUnit;
	}
	
	public String getDisplayUnit() {
		return displayUnit;
	}

}
