package com.garleza.utilities;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A state machine whose transitions run one after the other on its own thread. The first state is
 * 0. changeState queues a transition; stateChanged decides it and returns true when the machine
 * moves to the new state (false keeps the current one). After destroy, queued transitions are
 * dropped.
 *
 * @param <PARAMETER> the type of the value passed with each transition
 */
public abstract class StateMachine<PARAMETER> {
	private final ThreadPoolExecutor executor;
	private volatile int currentState = 0;
	private volatile boolean destroyed = false;

	protected StateMachine() {
		executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, StateMachine.this.getClass().getSimpleName());
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	public abstract boolean stateChanged(int previousState, int newState, PARAMETER parameter);

	public void changeState(final int newState, final PARAMETER parameter) {
		if (destroyed) return;
		try {
			executor.execute(new Transition(newState) {
				@Override
				public void run() {
					if (destroyed) return;
					try {
						if (stateChanged(currentState, newState, parameter)) {
							currentState = newState;
						}
					} catch (RuntimeException exception) {
						Debug.printException(exception, "State change failed : ", currentState, " -> ", newState);
					}
				}
			});
		} catch (RejectedExecutionException exception) {
			// destroyed meanwhile
		}
	}

	/** Drops the transitions to this state that are queued and not yet running. */
	public void cancelChangeState(int state) {
		for (Runnable queued : executor.getQueue().toArray(new Runnable[0])) {
			if (((Transition) queued).state == state) executor.remove(queued);
		}
	}

	private abstract static class Transition implements Runnable {
		final int state;

		Transition(int state) {
			this.state = state;
		}
	}

	public int getCurrentState() {
		return currentState;
	}

	/** Stops the machine: the transition running ends normally, those queued are dropped. */
	public void destroy() {
		destroyed = true;
		executor.shutdown();
	}
}
