/*
 * The default filter: an item is shown when it is visible, has a non-empty display label, and that
 * label starts with the filter text.
 */
package com.garleza.ui.list.items;

import android.content.Context;

import com.garleza.minigames.utils.GarlezaLabel;
import com.garleza.utilities.UtilityBox;

public class ListItemsFilterDefault
		implements ListItemsFilter
{

	/*
	 * ListItemsFilter
	 */
	@Override
	public boolean isVisible(Context context, ListItem listItem, String filter)
	{
		boolean isVisible = false;
		if (listItem != null)
		{
			if ((listItem.getVisibleStateBuilder() == null) || (listItem.getVisibleStateBuilder().isVisible(context)))
			{
				GarlezaLabel label = listItem.getLabel();
				if ((label.getDisplayLabel() != null) && (!label.getDisplayLabel().isEmpty()))
				{
					if ((filter == null) || (filter.isEmpty()))
					{
						isVisible = true;
					}
					else
					{
						String labelStr = label.getDisplayLabel();
						// Both strings go through removeAccents, trim and toLowerCase before
						// startsWith, so the prefix test ignores case: the filter "AB" matches the
						// label "abc".
						labelStr = UtilityBox.removeAccents(labelStr).trim().toLowerCase();
						String filterStr = filter;
						filterStr = UtilityBox.removeAccents(filterStr).trim().toLowerCase();
						isVisible = labelStr.startsWith(filterStr);
					}
				}
			}
		}
		return isVisible;
	}

}
