/*
 * Relays the camera-button broadcast to the photo activity as a take-photo action; other actions
 * and null intents are ignored.
 */
package com.garleza.photo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garleza.photo.GarlezaPhotoActivity;

public class PressButtonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			if ("com.garleza.action.CAMERA_BUTTON_CLARIA".equals(intent.getAction())) {
				Intent intentTakePic = new Intent("com.garleza.action.TAKE_PHOTO");
				intentTakePic.setClass(context, GarlezaPhotoActivity.class);
				// NEW_TASK is required to start an activity from a non-activity context.
				intentTakePic.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intentTakePic);
			}
		}
	}
}
