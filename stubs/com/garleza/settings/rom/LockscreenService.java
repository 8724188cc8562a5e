/*
 * Stand-in for the ROM's old lock-screen service (action com.garleza.action.SET_LOCKSCREEN, boolean extra
 * "0": true = no lock screen, false = the normal one), started by the settings' old lock-screen menu.
 * It switches the keyguard off or back on through KeyguardManager's keyguard lock.
 */
package com.garleza.settings.rom;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class LockscreenService extends Service {
	private static KeyguardManager.KeyguardLock lock;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (lock == null) {
			lock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("garleza");
		}
		if (intent.getBooleanExtra("0", false)) {
			lock.disableKeyguard();
		} else {
			lock.reenableKeyguard();
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
