/*
 * Relays media-button broadcasts that carry a key event by re-sending all their extras under the
 * MEDIA_BUTTON_GPS action; other intents are ignored.
 */
package com.garleza.gps.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

    private static final String TAG = MediaButtonIntentReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null || !intent.hasExtra(Intent.EXTRA_KEY_EVENT)) {
        	return;
        }
        // Copying the extras keeps the original key event available to receivers of the new
        // action.
        Intent i = new Intent("MEDIA_BUTTON_GPS");
		i.putExtras(intent);
		context.sendBroadcast(i);
    }

}
