/*
 * Shows a string resource as a list, one item per line, with no click listener set.
 */
package com.garleza.ui.list;

import android.content.Context;

import com.garleza.minigames.utils.GarlezaLabel;
import com.garleza.ui.list.items.ListItem;
import com.garleza.ui.list.items.ListItems;

import java.util.ArrayList;
import java.util.List;

public class FragmentTextAsList
		extends FragmentList
{

	public FragmentTextAsList()
	{
		super();
	}

	public FragmentTextAsList(Context context, int idTitle, int textID)
	{
		super(context, idTitle, buildListItems(context, textID));
	}

	public static FragmentTextAsList createInstance(Context context, int idTitle, int textID)
	{
		return new FragmentTextAsList(context, idTitle, textID);
	}

	private static ListItems buildListItems(Context context, int textID)
	{
		List<ListItem> listItems = new ArrayList<ListItem>();
		// Each newline-separated line becomes a ListItem with the default id, so "a\nb" gives two
		// items. split drops trailing empty strings, and the default filter hides empty lines in
		// between.
		for (String combo : context.getString(textID).split("\n"))
		{
			listItems.add(new ListItem(new GarlezaLabel(combo)));
		}
		return new ListItems(listItems);
	}
}
