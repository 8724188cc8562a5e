/*
 * Gives every service an enabled or disabled status from string-array resources, with " : " before
 * the on-screen part and a space before the read part, so a row looks like "Name : status".
 */
package com.garleza.settings.interactions;

import android.content.Context;

import com.garleza.settings.R;

public class AdapterAccessibilityService extends AdapterAbstractAccessibilityService
{
	public AdapterAccessibilityService(Context context, int itemLayout) 
	{
		super(context, itemLayout);
	}

	public String[] getExtraStatus(boolean isEnabled) 
	{
		String[] message = mContext.getResources().getStringArray(isEnabled?R.array.garleza_settings_settings_sounds_extra_enabled:R.array.garleza_settings_settings_sounds_extra_disabled);
		message[0] = " : "+message[0];
		message[1] = " "+message[1];
		
		return message;
	}
}
