/*
 * Messages are built by createMessage, and each print method picks a log level on one tag.
 * printMark, printTodo and printTrace also append the frame that called them.
 */
package com.garleza.utilities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Logging helper: every message is the concatenation of its parts (see createMessage).
 */
public final class Debug {
	private static final String TAG = "Garleza";

	private Debug() {
	}

	/** Concatenates the string form of each part ("null" for null, arrays element by element). */
	public static String createMessage(Object... parts) {
		StringBuilder builder = new StringBuilder();
		// A null parts array, as from createMessage((Object[]) null), gives an empty string.
		if (parts != null) {
			for (Object part : parts) {
				append(builder, part);
			}
		}
		return builder.toString();
	}

	private static void append(StringBuilder builder, Object part) {
		// Nested arrays print element by element through deepToString. Primitive arrays other than
		// int[] fall to append(Object) and print their default toString.
		if (part instanceof Object[]) {
			builder.append(java.util.Arrays.deepToString((Object[]) part));
		} else if (part instanceof int[]) {
			builder.append(java.util.Arrays.toString((int[]) part));
		} else {
			builder.append(part);
		}
	}

	public static void println(Object... parts) {
		Log.d(TAG, createMessage(parts));
	}

	public static void printWarning(Object... parts) {
		Log.w(TAG, createMessage(parts));
	}

	public static void printException(Throwable throwable, Object... parts) {
		Log.e(TAG, createMessage(parts), throwable);
	}

	public static void printError(Throwable throwable, Object... parts) {
		// Identical to printException: both log at error level.
		Log.e(TAG, createMessage(parts), throwable);
	}

	public static void printMark(Object... parts) {
		// The parts are joined first, then prefixed, giving text such as "MARK done @ frame".
		Log.d(TAG, createMessage("MARK ", createMessage(parts)) + " @ " + caller());
	}

	public static void printTodo(Object... parts) {
		Log.i(TAG, createMessage("TODO ", createMessage(parts)) + " @ " + caller());
	}

	public static void printTrace(Object... parts) {
		Log.v(TAG, createMessage(parts) + " @ " + caller());
	}

	/** Logs the action, data, component and every extra of an intent. */
	public static void printIntent(Intent intent, Object... parts) {
		String header = createMessage(parts);
		if (intent == null) {
			Log.d(TAG, header + " intent=null");
			return;
		}
		Log.d(TAG, createMessage(header, " action=", intent.getAction(), " data=", intent.getData(),
				" component=", intent.getComponent()));
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				// The header is repeated on each extra's line, so the lines of one intent can be
				// grouped.
				Log.d(TAG, createMessage(header, "  ", key, "=", extras.get(key)));
			}
		}
	}

	private static String caller() {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		// stack[0] is caller(), stack[1] the print method, and stack[2] its caller. "?" covers a
		// runtime that leaves frames out.
		return stack.length > 2 ? stack[2].toString() : "?";
	}
}
