package org.mozilla.gecko.mozglue;

import android.content.Context;

/** Gecko engine stand-in: there is no native library to load. */
public final class GeckoLoader {
    private GeckoLoader() {
    }

    public static void loadMozGlue(final Context context) {
    }
}
