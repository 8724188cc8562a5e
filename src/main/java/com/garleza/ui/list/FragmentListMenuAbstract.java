/*
 * An abstract menu fragment whose subclasses receive their own item clicks.
 */
package com.garleza.ui.list;

import android.content.Context;
import android.os.Bundle;

import com.garleza.ui.list.items.ListItems;

public abstract class FragmentListMenuAbstract
		extends FragmentListMenu
		implements FragmentList.OnListItemClickedListener
{

	public FragmentListMenuAbstract()
	{
		super();
	}

	public FragmentListMenuAbstract(Context context, int idTitle)
	{
		super(context, idTitle);
	}

	public FragmentListMenuAbstract(Context context, int idTitle, ListItems listItems)
	{
		super(context, idTitle, listItems);
	}

	/*
	 * Activity LifeCycle
	 */

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The listener is registered before the superclass onCreate, so it is in place once that
		// call has built the content.
		this.setListItemClickedListener(this);
		super.onCreate(savedInstanceState);
	}

}
