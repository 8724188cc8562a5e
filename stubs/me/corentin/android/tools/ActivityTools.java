/* Stand-in for the "me.corentin.android.tools" helper library: whether an activity answers an action. */
package me.corentin.android.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class ActivityTools {

    public static boolean isCallable(String action, Context context) {
        return !context.getPackageManager().queryIntentActivities(new Intent(action),
                PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
