/*
 * Stand-in for the ROM service that clears another app's data (action com.garleza.action.CLEAR_DATA,
 * extra com.garleza.extra.PACKAGE), started by the settings' SOS menu. Clearing another app's data
 * needs the system; this stand-in only records the request.
 */
package com.garleza.settings.rom;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class ClearDataService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("ClearDataService", "clear data of " + intent.getStringExtra("com.garleza.extra.PACKAGE"));
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
