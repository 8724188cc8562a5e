/*
 * Unit submenu that stores "celsius" or "fahrenheit" under the "UNITE" default preference and
 * closes itself after either choice. On resume it marks the stored unit's row as selected, reading
 * a missing value as celsius.
 */
package com.garleza.meteo.fragments;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.weather.R;

public class FragmentUnitMenu extends FragmentScreenListMenu
{
	FragmentMeteoMenu	fragment	= null;

	public FragmentUnitMenu(FragmentMeteoMenu frag)
	{
		super(R.array.garleza_weather_menu_fragment_menu_unit, R.layout.layout_list_item, R.array.garleza_weather_menu_fragment_menu_unit_title);
		fragment = frag;
	}

	/**
	 * @brief Stores the chosen temperature unit in the preferences.
	 * 
	 * @param value "celsius" or "fahrenheit"
	 */
	public void setUnit(String value)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getCurrentContext());
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("UNITE", value);
		// commit writes synchronously, so the unit is stored before the fragment is finished.
		editor.commit();
	}

	public void celsius_action()
	{
		setUnit("celsius");
		parent.finishCurrentFragment();
	}

	public void fahrenheit_action()
	{
		setUnit("fahrenheit");
		parent.finishCurrentFragment();
	}

	private String getUnit()
	{
		return PreferenceManager.getDefaultSharedPreferences(getCurrentContext()).getString("UNITE", "celsius");
	}

	@Override
	public void onResume()
	{
		// Any stored value other than "celsius" marks the fahrenheit row.
		if (getUnit().equals("celsius"))
		{
			setExtra(R.array.garleza_weather_celsius, R.array.garleza_weather_menu_unit_selected);
		}
		else
		{
			setExtra(R.array.garleza_weather_fahrenheit, R.array.garleza_weather_menu_unit_selected);
		}

		super.onResume();

	}
}
