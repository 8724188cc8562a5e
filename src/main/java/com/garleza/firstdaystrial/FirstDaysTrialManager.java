package com.garleza.firstdaystrial;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The first days after the app is installed count as a trial period.
 */
public final class FirstDaysTrialManager {
	static final long FIRST_DAYS_TRIAL_DURATION = 7L * 24 * 60 * 60 * 1000;

	private FirstDaysTrialManager() {
	}

	/** True while less than FIRST_DAYS_TRIAL_DURATION has passed since the app was first installed. */
	public static boolean isFirstDaysTrialOngoing(Context context) {
		try {
			long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
			long elapsed = System.currentTimeMillis() - installed;
			return elapsed >= 0 && elapsed < FIRST_DAYS_TRIAL_DURATION;
		} catch (PackageManager.NameNotFoundException exception) {
			return false;
		}
	}
}
