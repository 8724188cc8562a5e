package com.garleza.ui.adapters;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A filter of list elements: isFiltered tells whether an element is shown. A subclass calls
 * fireFilterChanged when its criteria change, and every registered {@link FilterListener} (such
 * as a {@link ListFilerableAdapter}) is told.
 */
public abstract class Filter<T>
{
	private final CopyOnWriteArrayList<FilterListener> listeners = new CopyOnWriteArrayList<FilterListener>();

	/**
	 * @return true if the element is accepted (shown)
	 */
	public abstract boolean isFiltered(T element);

	public void addFilterListener(FilterListener listener)
	{
		if (listener != null)
			listeners.addIfAbsent(listener);
	}

	public void removeFilterListener(FilterListener listener)
	{
		listeners.remove(listener);
	}

	protected void fireFilterChanged()
	{
		for (FilterListener listener : listeners)
			listener.filterChanged(this);
	}
}
