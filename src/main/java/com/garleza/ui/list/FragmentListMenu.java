/*
 * A list fragment backed by a ListItemMenuAdapter, which can number its rows, with digit keys
 * mapped to items. Each digit key is translated through FragmentKeyboard and turned into a
 * zero-based position.
 */
package com.garleza.ui.list;

import android.content.Context;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.ui.list.items.ListItems;

public class FragmentListMenu
		extends FragmentList
{

	public FragmentListMenu()
	{
		super();
	}

	public FragmentListMenu(Context context, int idTitle)
	{
		super(new ListItemMenuAdapter(context), idTitle);
	}

	public FragmentListMenu(Context context, int idTitle, ListItems listItems)
	{
		super(new ListItemMenuAdapter(context), idTitle, listItems);
	}

	/*
	 * KeyboardInterceptor
	 */

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyEvent)
	{
		super.handleKeyEvent(keyEvent);
		switch (keyEvent)
		{
			case ZERO:
			case ONE:
			case TWO:
			case THREE:
			case FOUR:
			case FIVE:
			case SIX:
			case SEVEN:
			case EIGHT:
			case NINE:
				// A translation of "3" gives position 2. A result below zero or past the real item
				// count is rejected by launchAction.
				int position = Integer.valueOf(FragmentKeyboard.KeyboardEventEnum.getEventKeyBoardTranslation(keyEvent, FragmentListMenu.this.parent)) - 1;
				this.launchAction(position);
				break;
			default:
		}
	}

	/*
	 * getAdapter
	 */
	@Override
	public ListItemMenuAdapter getAdapter()
	{
		return (ListItemMenuAdapter) super.getAdapter();
	}
}
