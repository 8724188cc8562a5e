/*
 * Schedules a single Runnable on a Handler after a delay. Each call to setTimeoutRunnable first
 * cancels whatever was pending, so at most one run is queued by this object. A value of -1 means
 * disabled, and disable() uses it.
 */
package com.garleza.audioreader.utils;

import android.os.Handler;

public class TimeoutManager {

	private boolean activated = false;
	private long timeout = -1;
	private Runnable mRunnable = null;
	private Handler mHandler = null;
	
	public TimeoutManager(Handler handler, Runnable runnable) {
		mHandler = handler;
		mRunnable = runnable;
	}
	
	/**
	 * The timeout is stored even without a Handler, but activated turns true only when the
	 * Runnable was actually posted.
	 */
	public void setTimeoutRunnable(long timeoutInMilliseconds) {
		timeout = timeoutInMilliseconds;
		if(mHandler != null) {
			mHandler.removeCallbacks(mRunnable);
			if(timeoutInMilliseconds != -1) {
				activated = true;
				mHandler.postDelayed(mRunnable, timeoutInMilliseconds);
			} else {
				activated = false;
			}
		} else {
			activated = false;
		}
	}
	
	public boolean isActivated() {
		return activated;
	}
	
	public void disable() {
		setTimeoutRunnable(-1);
	}
	
	public long getCurrentTimeout() {
		return timeout;
	}
}
