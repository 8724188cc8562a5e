package com.garleza;

import android.util.Log;

/**
 * Small log helper: the tag is the simple class name of the object that logs (or the text itself
 * when a String or Class is passed).
 */
public final class MyLog {
	public static final String GESTURES = "GESTURES";

	private MyLog() {
	}

	private static String tag(Object source) {
		if (source == null) return "Garleza";
		if (source instanceof String) return (String) source;
		Class<?> type = source instanceof Class ? (Class<?>) source : source.getClass();
		String name = type.getSimpleName();
		return name.isEmpty() ? type.getName() : name;
	}

	public static void log(Object source, String message) {
		Log.d(tag(source), String.valueOf(message));
	}

	public static void logWarningWithCateogry(Object source, String category, String message) {
		Log.w(tag(source), "[" + category + "] " + message);
	}
}
