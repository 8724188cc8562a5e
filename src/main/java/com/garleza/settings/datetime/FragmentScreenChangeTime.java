/*
 * A time-editing screen. The factory builds an adapter for the requested time items and registers
 * the fragment as its listener. validateAction writes the chosen hour and minute to the global
 * calendar settings and closes the screen.
 */
package com.garleza.settings.datetime;

import android.content.Context;

import com.garleza.display.datetime.FragmentScreenListDateTime;
import com.garleza.display.datetime.GarlezaDateSettingsMainFragmentAdapter;

public class FragmentScreenChangeTime extends FragmentScreenListDateTime{

	/**
	 * Use this factory so the listener is registered. The items appear in the order they are
	 * passed.
	 */
	public static FragmentScreenChangeTime createGarlezaDateSettingsMainFragment(Context context, GarlezaDateSettingsMainFragmentAdapter.DateItem... itemShowOrder)
	{
		GarlezaDateSettingsMainFragmentAdapter adapter = new GarlezaDateSettingsMainFragmentAdapter(context, true, itemShowOrder);
		FragmentScreenChangeTime garlezaDateSettingsMainFragment = new FragmentScreenChangeTime(adapter);
		adapter.setGarlezaDateSettingsMainFragmentListener(garlezaDateSettingsMainFragment);
		return garlezaDateSettingsMainFragment;
	}
	
	public FragmentScreenChangeTime() {
		super();
	}
	
	public FragmentScreenChangeTime(GarlezaDateSettingsMainFragmentAdapter adapter) {
		super(adapter);
	}
	
	@Override
	public void validateAction()
	{
		int hour = ((GarlezaDateSettingsMainFragmentAdapter)mAdapter).getHour();
		int minute = ((GarlezaDateSettingsMainFragmentAdapter)mAdapter).getMinute();
		
  		// Seconds are always set to 0, so confirming 14 and 05 stores 14:05:00.
  		getGarlezaGlobalSystemSettings().Calendar_Settings.setTime(hour, minute, 0);
		
		parent.finishCurrentFragment();
	}
}
