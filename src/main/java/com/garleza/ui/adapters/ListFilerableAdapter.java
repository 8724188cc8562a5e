package com.garleza.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A list adapter over a collection of elements, showing only those its {@link Filter} accepts
 * (all when it has none). Positions given to getView, getItem and getVisibleElement are positions
 * among the shown elements; getItem gives the text to read of the element. With auto sort on, the
 * elements are sorted again with the last comparator given to sortElements whenever one is added.
 */
public abstract class ListFilerableAdapter<T extends ReadableElement> extends ListAbstractAdapter implements FilterListener
{
	private final ArrayList<T> elements = new ArrayList<T>();
	private final ArrayList<T> visibleElements = new ArrayList<T>();
	private Filter<T> filter;
	private Comparator<? super T> comparator;
	private boolean autoSort = false;

	public ListFilerableAdapter(Context context)
	{
		super(context, 0);
	}

	/** Builds the view of one shown element. */
	protected abstract View getView(T element, View convertView, ViewGroup parent);

	public void setAutoSort(boolean autoSort)
	{
		this.autoSort = autoSort;
	}

	public synchronized void setFilter(Filter<T> newFilter)
	{
		if (this.filter != null)
			this.filter.removeFilterListener(this);
		this.filter = newFilter;
		if (newFilter != null)
			newFilter.addFilterListener(this);
		fireDataSetChanged();
	}

	@Override
	public void filterChanged(Filter<?> changedFilter)
	{
		fireDataSetChanged();
	}

	public synchronized void addElement(T element)
	{
		elements.add(element);
		if (autoSort && comparator != null)
			Collections.sort(elements, comparator);
		fireDataSetChanged();
	}

	public synchronized void insert(int index, T element)
	{
		elements.add(Math.max(0, Math.min(index, elements.size())), element);
		fireDataSetChanged();
	}

	public synchronized void removeElement(T element)
	{
		if (elements.remove(element))
			fireDataSetChanged();
	}

	public synchronized int indexOf(T element)
	{
		return elements.indexOf(element);
	}

	public synchronized void sortElements(Comparator<? super T> newComparator)
	{
		this.comparator = newComparator;
		Collections.sort(elements, newComparator);
		fireDataSetChanged();
	}

	/** Recomputes the shown elements and tells the list. */
	public synchronized void fireDataSetChanged()
	{
		visibleElements.clear();
		for (T element : elements)
		{
			if (filter == null || filter.isFiltered(element))
				visibleElements.add(element);
		}
		super.notifyDataSetChanged();
	}

	/** The number of shown elements. */
	public synchronized int getRealCount()
	{
		return visibleElements.size();
	}

	/** The shown element at the position. */
	public synchronized T getElement(int position)
	{
		return visibleElements.get(position);
	}

	public T getVisibleElement(int position)
	{
		return getElement(position);
	}

	@Override
	public int getCount()
	{
		return getRealCount();
	}

	/** The text to read of the shown element at the position. */
	@Override
	public Object getItem(int position)
	{
		T element = getElement(position);
		return element == null ? "" : element.getReadText();
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return getView(getElement(position), convertView, parent);
	}
}
