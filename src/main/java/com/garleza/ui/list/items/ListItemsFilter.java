/*
 * Decides whether an item appears in the list for the given filter text.
 */
package com.garleza.ui.list.items;

import android.content.Context;

public interface ListItemsFilter
{

	public boolean isVisible(Context context, ListItem listItem, String filter);
}
