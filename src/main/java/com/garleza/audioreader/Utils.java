package com.garleza.audioreader;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

public class Utils {
	public static boolean isScreenOffOrLocked(Context context) {
		KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Any one signal is enough. Each newer call is
		// guarded by its SDK_INT check.
		return keyguardManager.isKeyguardLocked() || !powerManager.isScreenOn() ||
				(Build.VERSION.SDK_INT >= 22 && keyguardManager.isDeviceLocked()) ||
				(Build.VERSION.SDK_INT >= 20 && !powerManager.isInteractive());
	}
}
