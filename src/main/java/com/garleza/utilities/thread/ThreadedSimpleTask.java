package com.garleza.utilities.thread;

/**
 * This class is a variant on the ThreadedTask
 * that produces no result.
 * 
 * See the related class ThreadedVerySimpleTask
 * 
 * @param <PARAMETER>	The type of parameter that gets passed when the task is requested to the thread.
 */
public abstract class ThreadedSimpleTask<PARAMETER> extends ThreadedTask<PARAMETER, Void, Void>
{

	/**
	 * Final, so subclasses implement doSimpleAction instead. The result is always null, hence
	 * Void.
	 */
	@Override
	protected final Void doThreadAction(PARAMETER parameter)
	{
		doSimpleAction(parameter);
		return null;	
	}

	protected abstract void doSimpleAction(PARAMETER parameter);
}
