package com.garleza.calendar.v2.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * General Preferences.
 */
public class GeneralPreferences {

    /**
     * Gets the shared preferences of the APP.
     *
     * @return The shared preferences.
     */
    public static SharedPreferences getSharedPreferences(final Context context) {
        // All callers share this one preferences file; renaming it would leave earlier stored
        // values behind.
        return context.getSharedPreferences ( "calendar_preference", Context.MODE_PRIVATE );
    }

}
