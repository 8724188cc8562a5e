package com.garleza.utilities;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.ThreadFactory;

/**
 * A state machine whose transitions run one after the other on its own thread. The first state is
 * 0. changeState queues a transition; stateChanged decides it and returns true when the machine
 * moves to the new state (false keeps the current one). After destroy, queued transitions are
 * dropped.
 *
 * @param <PARAMETER> the type of the value passed with each transition
 */
public abstract class StateMachine<PARAMETER> {
	private final ScheduledExecutorService executor;
	private volatile int currentState = 0;
	private volatile boolean destroyed = false;

	protected StateMachine() {
		executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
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
			executor.execute(new Runnable() {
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

	/** As changeState, after delay milliseconds. */
	public void changeStateDelayed(final int newState, final PARAMETER parameter, final int delay) {
		if (destroyed) return;
		try {
			executor.schedule(new Runnable() {
				@Override
				public void run() {
					changeState(newState, parameter);
				}
			}, delay, TimeUnit.MILLISECONDS);
		} catch (RejectedExecutionException exception) {
			// destroyed meanwhile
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
