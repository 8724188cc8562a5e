/*
 * Tells LabelBuilderSelected whether to add its selected marker.
 */
package com.garleza.ui.list.items;

import android.content.Context;

public interface LabelBuilderSelectedState
{
	public boolean isSelected(Context context);
}
