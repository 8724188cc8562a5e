/*
 * Base for workers that call exec repeatedly on one thread and sleep on a private lock between
 * runs. A wake request either notifies the sleeping thread or, when exec is still running, sets
 * execWaiting so the loop skips the wait and runs again. terminate clears alive and wakes a
 * sleeper so run returns.
 */
package com.garleza.launcher.gridlauncher.model;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class WaitingThread extends Thread {

	private final Object lockObject = new Object();
	private AtomicBoolean waiting = new AtomicBoolean(false);
	private AtomicBoolean execWaiting = new AtomicBoolean(false);
	private AtomicBoolean started = new AtomicBoolean(false);
	private AtomicBoolean alive = new AtomicBoolean(true);
	private AtomicBoolean terminate = new AtomicBoolean(false);

	public void run() {
		while (this.alive.get()) {
			this.exec();
			synchronized (this.lockObject) {
				// Because goNotify holds the same lock, a request that comes after exec has either
				// set execWaiting before this check or finds waiting true once wait releases the
				// lock.
				if (!this.execWaiting.get() && this.alive.get()) {
					this.goWait();
				}
			}
		}
	}

	protected void goWait() {
		this.waiting.set(true);
		synchronized (this.lockObject) {
			try {
				// An interrupt is printed and then treated like a wake-up.
				this.lockObject.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	protected void goNotify() {
		synchronized (this.lockObject) {
			if (this.waiting.get()) {
				this.waiting.set(false);
				this.lockObject.notify();
			} else {
				// The thread is not asleep, so the request is recorded and run will not wait after
				// the current exec.
				this.execWaiting.set(true);
			}
		}
	}

	public boolean isWaiting() {
		return this.waiting.get();
	}

	public void terminate() {
		this.terminate.set(true);
		// alive is cleared under the lock so a running loop sees it before it could start waiting
		// again.
		synchronized (this.lockObject) {
			this.alive.set(false);
			if (this.isWaiting()) {
				goNotify();
			}
		}
	}

	/** Has the thread been started? */
	public boolean isStarted() {
		return started.get();
	}

	/**
	 * Change the started flag.
	 * 
	 * @param started
	 *            The new started value.
	 */
	protected void setStarted(boolean started) {
		this.started.set(started);
	}

	@Override
	public synchronized void start() {
		// Marked before super.start so later setToCalc calls wake the thread instead of starting
		// it twice, which Thread.start would reject.
		this.setStarted(true);
		super.start();
	}

	protected abstract void exec();

	/** Whether a new execution was requested while the thread was not waiting. */
	public boolean isExecWaiting() {
		return execWaiting.get();
	}

	/** Sets the execWaiting flag. */
	protected void setExecWaiting(boolean execWaiting) {
		this.execWaiting.set(execWaiting);
	}

	/** Has the thread been terminated? */
	public boolean isTerminate() {
		return terminate.get();
	}

}
