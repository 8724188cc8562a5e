package com.garleza.alarm.mainutils;

import android.content.Context;

/**
 * The clock's saved values (timer set-up, pause and start state, ringtone), one preference file per
 * name, and the action that opens the timer's end screen.
 */
public class ClockPreferences {

	public static final String TIMER_FINISHED = "com.garleza.alarm.action.TIMER_FINISHED";

	/** Saves value under key; a null value removes the key. */
	public static void saveData(Context context, String file, String key, String value) {
		if (value == null) {
			context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().remove(key).apply();
		} else {
			context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
		}
	}

	public static String getDataSave(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
	}

	public static boolean dataSaveExist(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).contains(key);
	}
}
