/*
 * Replacement for the support library's FragmentActivity (served only from Google's own repository):
 * the platform Activity, whose support fragment manager hands on to the platform one.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
