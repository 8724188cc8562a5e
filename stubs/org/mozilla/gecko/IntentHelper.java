package org.mozilla.gecko;

import android.app.Activity;

/** Gecko engine stand-in: the engine opens no intents of its own. */
public final class IntentHelper {
    private IntentHelper() {
    }

    public static void init(final Activity activity) {
    }

    public static void destroy() {
    }
}
