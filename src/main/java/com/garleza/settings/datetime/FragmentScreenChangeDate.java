/*
 * A date-editing screen. The factory builds an adapter showing the requested date items and
 * registers the fragment as that adapter's listener. validateAction then reads the chosen year,
 * month and day, writes them to the global calendar settings and closes the screen.
 */
package com.garleza.settings.datetime;

import android.content.Context;

import com.garleza.display.datetime.FragmentScreenListDateTime;
import com.garleza.display.datetime.GarlezaDateSettingsMainFragmentAdapter;

public class FragmentScreenChangeDate extends FragmentScreenListDateTime {

	/**
	 * Use this factory rather than the adapter constructor alone, because it also registers the
	 * listener. The items appear in the order they are passed.
	 */
	public static FragmentScreenChangeDate createGarlezaDateSettingsMainFragment(Context context, GarlezaDateSettingsMainFragmentAdapter.DateItem... itemShowOrder)
	{
		GarlezaDateSettingsMainFragmentAdapter adapter = new GarlezaDateSettingsMainFragmentAdapter(context, true, itemShowOrder);
		FragmentScreenChangeDate garlezaDateSettingsMainFragment = new FragmentScreenChangeDate(adapter);
		adapter.setGarlezaDateSettingsMainFragmentListener(garlezaDateSettingsMainFragment);
		return garlezaDateSettingsMainFragment;
	}
	
	public FragmentScreenChangeDate() {
		super();
	}
	
	public FragmentScreenChangeDate(GarlezaDateSettingsMainFragmentAdapter adapter) {
		super(adapter);
	}
	
	@Override
	public void validateAction()
	{
		// The cast assumes mAdapter is a GarlezaDateSettingsMainFragmentAdapter, as the factory
		// sets it.
		int year = ((GarlezaDateSettingsMainFragmentAdapter)mAdapter).getYear();
		int month = ((GarlezaDateSettingsMainFragmentAdapter)mAdapter).getMonth();
		int day = ((GarlezaDateSettingsMainFragmentAdapter)mAdapter).getDay();

		// The adapter's month is reduced by one before setDate, so a chosen month of 3 is passed
		// as 2.
		getGarlezaGlobalSystemSettings().Calendar_Settings.setDate(year, month-1, day);
		
		parent.finishCurrentFragment();
	}
}
