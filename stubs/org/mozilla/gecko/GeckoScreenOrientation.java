package org.mozilla.gecko;

/** Gecko engine stand-in: the page orientation lock (kept, nothing to rotate). */
public class GeckoScreenOrientation {
    public enum ScreenOrientation { PORTRAIT, LANDSCAPE }

    private static final GeckoScreenOrientation INSTANCE = new GeckoScreenOrientation();
    private ScreenOrientation locked;

    public static GeckoScreenOrientation getInstance() {
        return INSTANCE;
    }

    public boolean lock(final ScreenOrientation orientation) {
        locked = orientation;
        return true;
    }
}
