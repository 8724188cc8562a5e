/*
 * Holds list items together with a filter, which defaults to ListItemsFilterDefault when none is
 * given. refreshListItems should run before getVisibleListItems or getFilteredListItems, because
 * the filter reads each item's current label.
 */
package com.garleza.ui.list.items;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListItems
{

	/*
	 * Attributes
	 */
	protected List<ListItem> listItems = null;

	protected ListItemsFilter listItemsFilter = null;

	/*
	 * Constructeur
	 */
	public ListItems(ListItemsFilter listItemsFilter, List<ListItem> listItems)
	{
		super();
		this.listItemsFilter = (listItemsFilter != null) ? listItemsFilter : new ListItemsFilterDefault();
		this.listItems = listItems;
	}

	public ListItems(ListItem... listItems)
	{
		this(null, listItems);
	}

	public ListItems(ListItemsFilter listItemsFilter, ListItem... listItems)
	{
		// Arrays.asList gives a fixed-size list backed by the varargs array.
		this(listItemsFilter, Arrays.asList(listItems));
	}

	public ListItems(List<ListItem> listItems)
	{
		this(null, listItems);
	}

	/*
	 * G&S
	 */

	public List<ListItem> getListItems()
	{
		return this.listItems;
	}

	public ListItemsFilter getListItemsFilter()
	{
		return this.listItemsFilter;
	}

	/*
	 * refreshListItems
	 */
	public void refreshListItems(Context context)
	{
		for (ListItem listItem : this.getListItems())
		{
			listItem.refreshLabel(context);
		}
	}

	/*
	 * getVisibleListItems
	 */
	public List<ListItem> getVisibleListItems(Context context)
	{
		// A null filter string keeps every visible item that has a non-empty display label.
		return this.getFilteredListItems(context, null);
	}

	/*
	 * getFilteredListItems
	 */
	public List<ListItem> getFilteredListItems(Context context, String filter)
	{
		// A new list is built on each call, but it holds the same ListItem objects, so refreshing
		// a label affects both lists.
		List<ListItem> listItems = new ArrayList<ListItem>();
		for (ListItem listItem : this.getListItems())
		{
			if (this.getListItemsFilter().isVisible(context, listItem, filter))
			{
				listItems.add(listItem);
			}
		}
		return listItems;
	}
}
