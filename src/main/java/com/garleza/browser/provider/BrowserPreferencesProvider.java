/*
 * Registers the browser authority with GenericPreferencesProvider in a static initializer, which
 * runs when the class loads.
 */
package com.garleza.browser.provider;

import com.garleza.utilities.preferences.GenericPreferencesProvider;

public class BrowserPreferencesProvider extends GenericPreferencesProvider {
    static {
        GenericPreferencesProvider.initialize("com.garleza.browser.provider");
    }
}
