package com.fsck.k9;

import android.app.Application;

/** K-9 Mail replacement (stubs/): the global settings the app reads and sets. */
public class K9 {
    public enum BACKGROUND_OPS { ALWAYS, NEVER, WHEN_CHECKED_AUTO_SYNC }

    public enum GarlezaNotificationType { NOTIFY_ALL_MESSAGES, NOTIFY_NONE }

    public static Application app = null;
    public static boolean DEBUG = false;
    public static boolean k9NotificationsEnabled = true;
    public static GarlezaNotificationType garlezaNotifType = GarlezaNotificationType.NOTIFY_ALL_MESSAGES;
    private static BACKGROUND_OPS backgroundOps = BACKGROUND_OPS.WHEN_CHECKED_AUTO_SYNC;

    public static BACKGROUND_OPS getBackgroundOps() {
        return backgroundOps;
    }

    public static void setBackgroundOps(BACKGROUND_OPS ops) {
        backgroundOps = ops;
    }
}
