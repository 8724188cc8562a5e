package com.garleza.alarm.mainutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A stopwatch or countdown on the main thread: it keeps its value in milliseconds, counts up
 * (startClockIncrement) or down (startClockDecrement) from it, and reports each tick to its
 * listener.
 */
public class Clock {

	private static final long TICK_MS = 50;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ClockListener listener;
	/** Value in milliseconds when the clock last started or stopped. */
	private long value;
	/** Elapsed real time at the last start. */
	private long startedAt;
	private boolean running = false;
	private boolean increment = true;
	private boolean hundredth = true;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!running) return;
			long now = current();
			if (!increment && now <= 0) {
				value = 0;
				running = false;
				report(0);
				if (listener != null) listener.OnClockFinished();
				return;
			}
			report(now);
			handler.postDelayed(this, TICK_MS);
		}
	};

	public Clock(int hours, int minutes, int seconds, int milliseconds, ClockListener listener) {
		this.listener = listener;
		resetClock(hours, minutes, seconds, milliseconds);
	}

	public Clock(int hours, int minutes, int seconds, ClockListener listener) {
		this(hours, minutes, seconds, 0, listener);
	}

	private long current() {
		if (!running) return value;
		long elapsed = SystemClock.elapsedRealtime() - startedAt;
		return increment ? value + elapsed : Math.max(0, value - elapsed);
	}

	private void report(long ms) {
		if (listener == null) return;
		// A countdown shows the second under way, so 4.2 s left reads 5.
		long shown = increment ? ms : (ms + 999) / 1000 * 1000;
		int h = (int) (shown / 3600000), m = (int) (shown / 60000 % 60), s = (int) (shown / 1000 % 60);
		if (increment && hundredth) {
			listener.OnClockEvent(h, m, s, (int) (shown % 1000));
		} else {
			listener.OnClockEvent(h, m, s);
		}
	}

	private void start() {
		handler.removeCallbacks(tick);
		startedAt = SystemClock.elapsedRealtime();
		running = true;
		handler.post(tick);
	}

	public void startClockIncrement(ClockListener listener) {
		this.listener = listener;
		increment = true;
		start();
	}

	public void startClockDecrement() {
		increment = false;
		start();
	}

	/** Goes on in the direction it counted before it stopped. */
	public void restartClock() {
		start();
	}

	public void stopClock() {
		value = current();
		running = false;
		handler.removeCallbacks(tick);
	}

	public boolean isRunning() {
		return running;
	}

	/** Stops the clock and sets it to the given time. */
	public void resetClock(int hours, int minutes, int seconds, int milliseconds) {
		running = false;
		handler.removeCallbacks(tick);
		value = ((hours * 60L + minutes) * 60L + seconds) * 1000L + milliseconds;
	}

	public void resetClock(int hours, int minutes, int seconds) {
		resetClock(hours, minutes, seconds, 0);
	}

	public void displayHundredth(boolean display) {
		hundredth = display;
	}

	public void removeClockListener(ClockListener listener) {
		if (this.listener == listener) this.listener = null;
	}
}
