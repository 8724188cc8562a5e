/*
 * Receives broadcasts and hands each one to SmsMmsAndroidNotification only when the secure setting
 * naming the default SMS app equals this app's package name; otherwise the broadcast is ignored.
 */
package com.garleza.sms.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class SmsMmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

    	// Null when the setting is absent, which also skips the notification.
    	String smsapp = Settings.Secure.getString(context.getContentResolver(),
    	        "sms_default_application");
    	
    	if (smsapp != null && smsapp.equals(context.getApplicationContext().getPackageName()))
    	{ // We are the preferred SMS app, so show notification.
    		SmsMmsAndroidNotification sMNotification = new SmsMmsAndroidNotification(context, intent);
        	sMNotification.start();
    	}
    }
}
