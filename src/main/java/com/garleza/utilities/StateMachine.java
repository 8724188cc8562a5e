package com.garleza.utilities;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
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
	private final ScheduledExecutorService executor;
	private final Queue<Transition> pending = new ConcurrentLinkedQueue<Transition>();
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
		changeStateDelayed(newState, parameter, 0);
	}

	/** As changeState, after delay milliseconds. */
	public void changeStateDelayed(final int newState, final PARAMETER parameter, final int delay) {
		if (destroyed) return;
		Transition transition = new Transition(newState, parameter);
		pending.add(transition);
		try {
			executor.schedule(transition, delay, TimeUnit.MILLISECONDS);
		} catch (RejectedExecutionException exception) {
			// destroyed meanwhile
			pending.remove(transition);
		}
	}

	/** Drops the transitions to this state that are queued and not yet running. */
	public void cancelChangeState(int state) {
		for (Transition queued : pending) {
			if (queued.state == state) {
				queued.cancelled = true;
				pending.remove(queued);
			}
		}
	}

	private class Transition implements Runnable {
		final int state;
		final PARAMETER parameter;
		volatile boolean cancelled;

		Transition(int state, PARAMETER parameter) {
			this.state = state;
			this.parameter = parameter;
		}

		@Override
		public void run() {
			pending.remove(this);
			if (destroyed || cancelled) return;
			try {
				if (stateChanged(currentState, state, parameter)) {
					currentState = state;
				}
			} catch (RuntimeException exception) {
				Debug.printException(exception, "State change failed : ", currentState, " -> ", state);
			}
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
