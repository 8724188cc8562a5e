/*
 * Opens the Wi-Fi rule selection screen from any context; the new-task flag lets a context that is
 * not an activity start it.
 */
package com.garleza.downloadmanager;

import android.content.Context;
import android.content.Intent;

public class GarlezaDownloadUtilities {
    static void launchWifiRuleSelection(Context context) {
        Intent intent = new Intent(context, GarlezaDownloadWifiRuleActivity.class);
        intent.setAction("com.garleza.action.WIFI_RULE_SELECTION");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
