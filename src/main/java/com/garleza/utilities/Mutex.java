/*
 * Blocks callers of lock on a shared monitor while the flag is set, then claims it. unlock clears
 * the flag and wakes one waiter, which rechecks the flag in its loop before taking it.
 */
package com.garleza.utilities;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Simple non-reentrant lock based on wait/notify.
 */
public class Mutex
{
	private static final String TAG = Mutex.class.getSimpleName();

	private final Object lock= new Object();

	private final AtomicBoolean locked= new AtomicBoolean(false);

	public Mutex()
	{
	}

	public void lock()
	{
		synchronized (this.lock)
		{
			while (this.locked.get())
			{
				try
				{
					Log.d(TAG, this + " waiting " + Thread.currentThread().getId());
					this.lock.wait();
				}
				catch (final Exception e)
				{
				}
			}

			this.locked.set(true);
		}
	}

	public void unlock()
	{
		synchronized (this.lock)
		{
			if (this.locked.get())
				this.lock.notify();

			this.locked.set(false);
		}
	}
}
