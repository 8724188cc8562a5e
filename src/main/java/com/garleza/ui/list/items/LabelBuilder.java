/*
 * Builds an item's label from a Context each time ListItem.refreshLabel runs.
 */
package com.garleza.ui.list.items;

import android.content.Context;

import com.garleza.minigames.utils.GarlezaLabel;

public interface LabelBuilder
{
	public GarlezaLabel buildLabel(Context context);
}
