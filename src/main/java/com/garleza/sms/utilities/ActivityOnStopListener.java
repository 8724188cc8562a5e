package com.garleza.sms.utilities;

/**
 * Callback for code that must react when an activity stops; it takes no arguments.
 */
public interface ActivityOnStopListener {

	/**
	 * Called when the activity stops.
	 */
	public void onActivityStop();
}
