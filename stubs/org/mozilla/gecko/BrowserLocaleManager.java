/*
 * Keeps the selected locale in a field only, while Gecko's version also stores and applies it.
 */
package org.mozilla.gecko;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/** Gecko engine stand-in: the page locale, kept in the host's preferences. */
public class BrowserLocaleManager {
    private static final BrowserLocaleManager INSTANCE = new BrowserLocaleManager();
    private String selectedLocale;

    public static BrowserLocaleManager getInstance() {
        return INSTANCE;
    }

    public void initialize(final Context context) {
    }

    public void setSelectedLocale(final Context context, final String locale) {
        selectedLocale = locale;
    }

    public void destroy(final Context context) {
    }

    public static void storeAndNotifyOSLocale(final SharedPreferences preferences, final Locale locale) {
        preferences.edit().putString("osLocale", locale.toString()).apply();
    }
}
