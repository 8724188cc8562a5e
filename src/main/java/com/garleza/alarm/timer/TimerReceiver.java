package com.garleza.alarm.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garleza.alarm.main.MainClock;
import com.garleza.alarm.mainutils.ClockPreferences;
import com.garleza.alarm.timer.fragment.TimerEndActivity;

/**
 * BroadcastReceiver to be invoked when the timer is finished
 * This BroadcastReveicer's job is to launch an "end activity" that shows the apps when the timer is finished
 */
public class TimerReceiver extends BroadcastReceiver {

	/**
	 * Launched when the timer is finished
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		MainClock.setTimerEnd(true);
		Intent finishTimerScreen = new Intent(context, TimerEndActivity.class);
		finishTimerScreen.setAction(ClockPreferences.TIMER_FINISHED);
		// NEW_TASK is needed to start an activity from a receiver Context. CLEAR_TASK replaces any
		// existing task, so only the end screen is shown.
		finishTimerScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(finishTimerScreen);

	}
}
