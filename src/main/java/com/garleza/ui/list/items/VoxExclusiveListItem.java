/*
 * A visibility rule that shows an item when the BLIND_MODE parameter is on, or otherwise when
 * VI_KEYBOARD_MODE equals 0.
 */
package com.garleza.ui.list.items;

import android.content.Context;

import com.garleza.providers.ParametersInstance;

public class VoxExclusiveListItem
		implements VisibleStateBuilder
{

	/*
	 * Constructeur
	 */
	public VoxExclusiveListItem()
	{
		super();
	}

	/*
	 * VisibleStateBuilder
	 */

	@Override
	public boolean isVisible(Context context)
	{
		boolean blindModeValue = ParametersInstance.BLIND_MODE(context);
		if (!blindModeValue)
		{
			int modeValue = ParametersInstance.VI_KEYBOARD_MODE(context);
			// The keyboard mode is read only when blind mode is off.
			blindModeValue = (modeValue == 0);
		}
		return blindModeValue;
	}

}
