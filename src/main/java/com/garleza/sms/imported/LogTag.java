package com.garleza.sms.imported;

import android.util.Log;

/**
 * Log helpers of the messaging code: the message is a format string for the given arguments.
 */
public class LogTag {
    public static final String TAG = "Claria-Mms";

    private static String format(String msg, Object... args) {
        if (args == null || args.length == 0) return msg;
        if (!msg.contains("%")) return msg + java.util.Arrays.toString(args);
        return String.format(msg, args);
    }

    public static void debug(String msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    public static void error(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }
}
