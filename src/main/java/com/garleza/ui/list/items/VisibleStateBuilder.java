/*
 * Decides whether an item is shown, and is checked both when labels are refreshed and when the
 * list is filtered.
 */
package com.garleza.ui.list.items;

import android.content.Context;

public interface VisibleStateBuilder
{

	public boolean isVisible(Context context);
}
