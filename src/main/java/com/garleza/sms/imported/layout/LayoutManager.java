/*
 * Holds the current screen orientation as a singleton: init reads it from the context's
 * configuration, and each new configuration must be passed to onConfigurationChanged to keep it
 * current.
 */
package com.garleza.sms.imported.layout;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Follows the screen orientation for the message layouts.
 */
public class LayoutManager {
    private static LayoutManager sInstance;
    private int mOrientation;

    private LayoutManager(Context context) {
        mOrientation = context.getResources().getConfiguration().orientation;
    }

    public static void init(Context context) {
        sInstance = new LayoutManager(context);
    }

    public static LayoutManager getInstance() {
        // Null until init runs.
        return sInstance;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        mOrientation = newConfig.orientation;
    }

    public int getOrientation() {
        return mOrientation;
    }
}
