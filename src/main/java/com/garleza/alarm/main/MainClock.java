package com.garleza.alarm.main;

import com.garleza.SkeletonActivity;
import com.garleza.alarm.mainfragment.ClockFragment;

/** The clock app (alarms, stopwatch, timer), as the home names it. */
public class MainClock extends SkeletonActivity {

	/** Set when the timer's end broadcast came, until the timer screen shows the end. */
	private static boolean timerEnd = false;

	public static boolean timerIsFinished() {
		return timerEnd;
	}

	public static void setTimerEnd(boolean end) {
		timerEnd = end;
	}

	@Override
	public void initializeContentFragments() {
		setupFragments(new ClockFragment());
	}

	@Override
	public String getTrackedAppName() {
		return "Clock";
	}
}
