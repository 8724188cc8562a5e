package com.garleza.utilities.thread;

/**
 * This class is another variant on the ThreadedTask
 * This one takes no parameter.
 * 
 * See also ThreadedSimpleTask
 *
 */
public abstract class ThreadedVerySimpleTask extends ThreadedSimpleTask<Void>
{
	/**
	 * Final. The Void parameter is never used, so subclasses implement doVerySimpleAction.
	 */
	@Override
	protected final void doSimpleAction(Void parameter) 
	{
		doVerySimpleAction();
	}
	
	protected abstract void doVerySimpleAction();
	
}
