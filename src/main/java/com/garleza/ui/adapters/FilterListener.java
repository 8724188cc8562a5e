/*
 * Declares a callback that receives the Filter whose state has changed.
 */
package com.garleza.ui.adapters;

public abstract interface FilterListener
{
	public abstract void filterChanged( Filter<?> filter );
}
