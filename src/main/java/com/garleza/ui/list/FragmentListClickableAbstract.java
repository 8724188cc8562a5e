/*
 * Base class for list fragments that handle their own item clicks: both constructors register the
 * instance as its own listener, so a subclass only implements onListItemClicked.
 */
package com.garleza.ui.list;

import android.content.Context;

import com.garleza.ui.list.items.ListItems;

public abstract class FragmentListClickableAbstract
		extends FragmentList
		implements FragmentList.OnListItemClickedListener
{

	public FragmentListClickableAbstract()
	{
		super();
		this.setListItemClickedListener(this);
	}

	public FragmentListClickableAbstract(Context context, int idTitle, ListItems listItems)
	{
		super(context, idTitle, listItems);
		this.setListItemClickedListener(this);
	}

}
