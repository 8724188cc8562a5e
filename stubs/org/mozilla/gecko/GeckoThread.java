package org.mozilla.gecko;

/** Gecko engine stand-in: there is no engine thread; it counts as launched once initialised. */
public final class GeckoThread {
    private static volatile boolean launched;

    private GeckoThread() {
    }

    public static void ensureInit(final String args, final String action, final String uri) {
        launched = true;
    }

    public static boolean isLaunched() {
        return launched;
    }
}
