/*
 * Opens the ringing fragment for the alarm id from its intent, in a window that wakes the screen
 * and shows over the lock screen.
 */
package com.garleza.alarm.alarm.ringing;

import android.os.Bundle;
import android.view.WindowManager;

import com.garleza.SkeletonActivity;
import com.garleza.alarm.alarm.provider.AlarmsProvider;

/** Shown over the lock screen while an alarm rings. */
public class AlarmRingingActivity extends SkeletonActivity {

	@Override
	public void initializeContentFragments() {
		// A missing extra gives -1, for which getAlarm finds no row.
		setupFragments(new FragmentRingingAlarm(getIntent().getIntExtra(AlarmsProvider.EXTRA_ID, -1)));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The flags are added before super.onCreate, so they apply to the window when it is first
		// set up.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getTrackedAppName() {
		return "Clock";
	}
}
