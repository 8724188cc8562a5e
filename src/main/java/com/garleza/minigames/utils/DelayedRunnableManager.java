package com.garleza.minigames.utils;

import android.os.Handler;

import java.util.HashMap;

/**
 * Manager for delayed runnable, so we can register multiple delayed runnable.
 * 
 *
 */
public class DelayedRunnableManager {

	/**
	 * The internal handler for the posted runnables.
	 */
	private Handler handler = null;
	
	/**
	 * A map-based implementation for the internal runnable-to-cancel collection.
	 */
	protected HashMap<Runnable, AutoRemoveRunnable> postedRunnables = null;
	
	/**
	 * Basic constructor.
	 */
	public DelayedRunnableManager() {
		// A Handler built this way uses the constructing thread's Looper, so runnables run on that
		// thread.
		this.handler = new Handler();
		this.postedRunnables = new HashMap<Runnable, AutoRemoveRunnable>();
	}
	
	/**
	 * Post a new delayed runnable, so it gets executed in a fixed amount of time.
	 * @param runnable the runnable to post.
	 * @param delay the delay in milliseconds before executing the runnable.
	 */
	public void postRunnable(Runnable runnable, long delay) {
		// A runnable already pending is not posted again; its first delay stays in force.
		if (!this.postedRunnables.containsKey(runnable)) {
			AutoRemoveRunnable autoRemoveRunnable = new AutoRemoveRunnable(runnable);
			// Entries are keyed by the caller's runnable so the caller never sees the wrapper.
			this.postedRunnables.put(runnable, autoRemoveRunnable);
			// The wrapper is what the handler holds, so cancelling must remove the wrapper, not
			// the original.
			this.handler.postDelayed(autoRemoveRunnable, delay);
		}
	}
	
	/**
	 * Remove all not-yet-run runnables from the inner thread, using the handler.
	 */
	public void cancelDelayedRunnable() {
		for (Runnable runnableToCancel : this.postedRunnables.keySet()) {
		}
		for (AutoRemoveRunnable cleaningRunnable : this.postedRunnables.values()) {
			// Each removal targets the wrapper posted for that entry.
			this.handler.removeCallbacks(cleaningRunnable);
		}
		// Clearing lets every runnable be posted again after a cancel.
		this.postedRunnables.clear();
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	/////	INNER CLASS
	//////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * A basic auto-remover runnable, so we can register specific runnables of which we need control.
	 * This is a run-once-and-autoclean runnable. <b>It shall not be reused.</b>
	 * 
	 *
	 */
	private class AutoRemoveRunnable implements Runnable {
		/**
		 * The original runnable to execute.
		 */
		private Runnable runnable = null;
		
		/**
		 * Basic constructor.
		 * @param runnableToRun The runnable (that actually does the stuff) to run when this runnable runs.
		 */
		private AutoRemoveRunnable(Runnable runnableToRun) {
			this.runnable = runnableToRun;
		}

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		final public void run() {
			// The entry is removed only after the runnable returns, so a repost from inside its
			// own run is skipped.
			if (this.runnable!=null) this.runnable.run();
			if (DelayedRunnableManager.this.postedRunnables!=null) {
				// Entries are keyed by the original runnable.
				DelayedRunnableManager.this.postedRunnables.remove(this.runnable);
			}
		}
		
	}
}
