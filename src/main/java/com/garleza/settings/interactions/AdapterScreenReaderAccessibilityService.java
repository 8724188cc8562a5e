/*
 * Marks only enabled services, using the selected-keyboard string array with a space before each
 * part; disabled services get null, so their rows show only the name.
 */
package com.garleza.settings.interactions;

import android.content.Context;

import com.garleza.settings.R;

public class AdapterScreenReaderAccessibilityService extends AdapterAbstractAccessibilityService
{
	public AdapterScreenReaderAccessibilityService(Context context, int itemLayout) 
	{
		super(context, itemLayout);
	}

	public String[] getExtraStatus(boolean isEnabled) 
	{
		String message[] = null;
		if(isEnabled)
		{
			message = mContext.getResources().getStringArray(R.array.garleza_settings_settings_keyboards_selected);
			message[0] = " "+message[0];
			message[1] = " "+message[1];
		}	
		
		return message;
	}
}
