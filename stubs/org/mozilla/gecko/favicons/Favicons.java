package org.mozilla.gecko.favicons;

import android.content.Context;

/** Gecko engine stand-in: no favicon cache. */
public final class Favicons {
    private Favicons() {
    }

    public static void initializeWithContext(final Context context) {
    }

    public static void close() {
    }
}
