/*
 * Reusable worker thread that runs exec and then sleeps on a lock until goNotify wakes it or
 * terminate stops it. A goNotify that arrives while exec is still running sets execWaiting
 * instead, so run skips the wait and calls exec again; subclasses clear that flag when they take
 * up the new work.
 */
package com.garleza.photo.gallery2.models;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class WaitingThread extends Thread {
	
	private final Object lockObject = new Object();
	private AtomicBoolean waiting = new AtomicBoolean(false);
	private AtomicBoolean execWaiting = new AtomicBoolean(false);
	private AtomicBoolean started = new AtomicBoolean(false);
	private AtomicBoolean alive = new AtomicBoolean(true);
		
	@Override
	public void run() {
		// Checking execWaiting inside the lock pairs with goNotify, so a request made between the
		// end of exec and the wait is not lost.
		while(alive.get()) {
			exec();
			synchronized(lockObject) {
				if(!execWaiting.get() && alive.get())
					goWait();
			}
		}
	}
	
	public void goWait() {
		waiting.set(true);
		synchronized(lockObject) {
			try { lockObject.wait(); } catch (InterruptedException e) { e.printStackTrace(); }
		}
	}
	
	public void goNotify() {
		synchronized(lockObject) {
			if(waiting.get()) {
				waiting.set(false);
				lockObject.notify();
			} else {
				execWaiting.set(true);
			}
		}
	}
	
	public boolean isWaiting() {
		return waiting.get();
	}
	
	/**
	 * A running exec is allowed to finish; the loop then exits instead of waiting.
	 */
	public void terminate() {
		alive.set(false);
		if(isWaiting()) goNotify();
	}
	
	public abstract void exec();


	public boolean isStarted() {
		return started.get();
	}


	public void setStarted(boolean started) {
		this.started.set(started);
	}


	public boolean isExecWaiting() {
		return execWaiting.get();
	}


	public void setExecWaiting(boolean execWaiting) {
		this.execWaiting.set(execWaiting);
	}	
}
