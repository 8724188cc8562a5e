package com.garleza.utilities.thread;

import android.app.Activity;
import android.app.Service;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs ThreadedTask instances on worker threads, now or after a delay. Each request gets an id that
 * cancelTask takes. Activities and services register while they live; when the last one
 * unregisters, the tasks still waiting are cancelled.
 */
public final class ThreadManager {
	public static final ThreadManager THREAD_MANAGER = new ThreadManager();

	private final AtomicInteger nextId = new AtomicInteger(1);
	private final AtomicInteger threadCount = new AtomicInteger(1);
	private final Map<Integer, Pending> pending = new HashMap<Integer, Pending>();
	private final Set<Object> clients = new HashSet<Object>();
	private final ScheduledThreadPoolExecutor executor;

	private ThreadManager() {
		executor = new ScheduledThreadPoolExecutor(4, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, "ThreadManager-" + threadCount.getAndIncrement());
				thread.setDaemon(true);
				return thread;
			}
		});
		executor.setRemoveOnCancelPolicy(true);
	}

	private static final class Pending {
		final ThreadedTask<?, ?, ?> task;
		Future<?> future;

		Pending(ThreadedTask<?, ?, ?> task) {
			this.task = task;
		}
	}

	/** Runs the task on a worker thread as soon as possible. */
	public <P> int doThread(ThreadedTask<P, ?, ?> task, P parameter) {
		return delayedThread(task, parameter, 0L);
	}

	/** Runs the task on a worker thread after delay milliseconds; returns its id. */
	public <P> int delayedThread(final ThreadedTask<P, ?, ?> task, final P parameter, long delay) {
		final int id = nextId.getAndIncrement();
		Pending entry = new Pending(task);
		synchronized (pending) {
			pending.put(id, entry);
			entry.future = executor.schedule(new Runnable() {
				@Override
				public void run() {
					synchronized (pending) {
						pending.remove(id);
					}
					runTask(task, parameter);
				}
			}, Math.max(0L, delay), TimeUnit.MILLISECONDS);
		}
		return id;
	}

	/**
	 * Runs the task after delay milliseconds, then again every period milliseconds, until
	 * cancelTask is called with the returned id.
	 */
	public <P> int repeatThread(final ThreadedTask<P, ?, ?> task, final P parameter, long delay, long period) {
		final int id = nextId.getAndIncrement();
		Pending entry = new Pending(task);
		synchronized (pending) {
			pending.put(id, entry);
			entry.future = executor.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					runTask(task, parameter);
				}
			}, Math.max(0L, delay), Math.max(1L, period), TimeUnit.MILLISECONDS);
		}
		return id;
	}

	private static <P, R> void runTask(ThreadedTask<P, R, ?> task, P parameter) {
		try {
			task.setResult(task.doThreadAction(parameter));
		} catch (RuntimeException exception) {
			com.garleza.utilities.Debug.printException(exception, "Task failed : ", task);
		}
	}

	/**
	 * Cancels a task that has not started yet, or the next runs of a repeated one; its canceled()
	 * is called. Unknown ids are ignored.
	 */
	public void cancelTask(int id) {
		Pending entry;
		synchronized (pending) {
			entry = pending.remove(id);
		}
		if (entry != null && entry.future.cancel(false)) {
			entry.task.canceled();
		}
	}

	public void registerActivity(Activity activity) {
		register(activity);
	}

	public void unregisterActivity(Activity activity) {
		unregister(activity);
	}

	public void registerService(Service service) {
		register(service);
	}

	public void unregisterService(Service service) {
		unregister(service);
	}

	private void register(Object client) {
		synchronized (clients) {
			clients.add(client);
		}
	}

	private void unregister(Object client) {
		boolean last;
		synchronized (clients) {
			last = clients.remove(client) && clients.isEmpty();
		}
		if (last) {
			Integer[] ids;
			synchronized (pending) {
				ids = pending.keySet().toArray(new Integer[0]);
			}
			for (Integer id : ids) {
				cancelTask(id);
			}
		}
	}
}
