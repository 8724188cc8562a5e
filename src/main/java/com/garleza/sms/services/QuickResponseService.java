/*
 * A service with no behavior of its own that refuses binding by returning null.
 */
package com.garleza.sms.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class QuickResponseService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
