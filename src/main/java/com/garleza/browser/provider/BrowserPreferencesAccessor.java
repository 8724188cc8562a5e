/*
 * Reads the package name stored under "ActivityToCall" through a GenericPreferencesProviderHelper
 * bound to the browser authority, then launches that package's launch intent. callActivity returns
 * true only when startActivity is reached without an exception.
 */
package com.garleza.browser.provider;

import android.content.Context;
import android.content.Intent;

import com.garleza.utilities.Debug;
import com.garleza.utilities.preferences.GenericPreferencesProviderHelper;

/**
 * Single shared accessor for the preferences served under the "com.garleza.browser.provider"
 * authority.
 */
public class BrowserPreferencesAccessor {
    /**
     * The only instance, because the constructor is private.
     */
    public static final BrowserPreferencesAccessor BROWSER_PREFERENCES_ACCESSOR = new BrowserPreferencesAccessor();
    private final GenericPreferencesProviderHelper genericPreferencesProviderHelper;

    private BrowserPreferencesAccessor() {
        genericPreferencesProviderHelper = new GenericPreferencesProviderHelper("com.garleza.browser.provider");
    }

    public boolean callActivity(Context context) {
        boolean result = false;
        final String packageName = genericPreferencesProviderHelper.getString(context, "ActivityToCall", "");
        Debug.println("Read : ", packageName);
        // A missing key comes back as the "" default, so "never stored" and "stored empty" are
        // treated the same.
        if (packageName.length() == 0) {
            Debug.println("No package stored");
        } else {
            try {
                final Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                // A package that is not installed, or that has no launcher activity, yields a null
                // intent and a false result.
                if (intent == null) {
                    Debug.printWarning("No intent for : ", packageName);
                } else {
                    // FLAG_ACTIVITY_REORDER_TO_FRONT brings an activity that is already running to
                    // the front of its task instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                    Debug.println("Succeed to launch : ", packageName);
                    result = true;
                }
            } catch (Exception exception) {
                // Any failure from the package manager or startActivity is logged and leaves the
                // result false.
                Debug.printException(exception, "Failed to call activity for ", packageName);
            }
        }

        return result;
    }
}
