/*
 * Lets an item adjust its row view after the adapter has set the text and states.
 */
package com.garleza.ui.list.items;

import android.content.Context;
import android.view.View;

public interface ViewUpdater
{
	public void updateView(Context context, View view);
}
