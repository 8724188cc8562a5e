/*
 * Weather menu screen whose actions open the unit submenu, the city chooser, a GPS-based forecast
 * load, or the forecast of one of four historic slots. On each resume it fills the four historic
 * rows with a displayed and a spoken text built by getDatas. choose_histo later reads a row's
 * displayed text back to tell an empty slot from a filled one, so both must be built from the same
 * entries 8 and 9 of garleza_weather_t2s_details. Picking a filled slot re-saves it in
 * HistoricManager and starts FragmentWeatherDataLoading in mode 1003 with its coordinates.
 */
package com.garleza.meteo.fragments;

import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.meteo.utils.GpsUtils;
import com.garleza.meteo.utils.HistoricItem;
import com.garleza.meteo.utils.HistoricManager;
import com.garleza.weather.R;

/**
 * @ingroup fragments
 * @brief Weather menu: unit, city choice, current position and historic entries.
 */
public class FragmentMeteoMenu extends FragmentScreenListMenu
{
	private static final String	TAG					= FragmentMeteoMenu.class.getSimpleName();
	/**
	 * Marker returned by getFromHistoric for a null city; getDatas tests for it to choose the
	 * empty-slot text.
	 */
	private String	NO_CITY_FOUND				= "No city Found";
	
	private boolean			displayFromNoLocationFound	= false;

	public FragmentMeteoMenu(int arrayId_menuTitle)
	{
		super(R.array.garleza_weather_menu_fragment_menu, R.layout.layout_list_item, arrayId_menuTitle);
		FragmentMeteoMenu.this.displayFromNoLocationFound = false;
	}

	public void choose_unit()
	{
		FragmentUnitMenu frag = new FragmentUnitMenu(FragmentMeteoMenu.this);
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, frag, true);
	}

	public void choose_city()
	{
		FragmentChooseCity frag = new FragmentChooseCity(R.array.garleza_weather_fragment_choose_city_title);
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, frag, true);
	}

	public void actual_position()
	{

		// Only the network location provider is checked here. When it is off, a toast uses entries
		// 0 and 1 of the non-active array and nothing is launched.
		if (!GpsUtils.isProviderEnabled(LocationManager.NETWORK_PROVIDER, parent.getApplicationContext()))
		{
			makeToast(parent.getResources().getStringArray(R.array.garleza_weather_localisation_non_active)[0],
					parent.getResources().getStringArray(R.array.garleza_weather_localisation_non_active)[1]);

		}
		else
		{

			// Mode 1002 makes the loading screen find the position through GPSandNetwork before
			// asking for the forecast.
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentWeatherDataLoading(1002), false);

		}
	}

	public void choose_histo_0()
	{
		choose_histo(0);
	}

	public void choose_histo_1()
	{
		choose_histo(1);
	}

	public void choose_histo_2()
	{
		choose_histo(2);
	}

	public void choose_histo_3()
	{
		choose_histo(3);
	}

	public void choose_histo(int id)
	{
		// Must match the row text of an empty slot. For id 0 it is "3- " + entry 8 + " - " + entry
		// 9 + " 1". Historic slot id sits at list position id + 2, so slot 0 is row 2.
		final String emptySlotText = (id + 3) + "- " + parent.getResources().getStringArray(R.array.garleza_weather_t2s_details)[8] + " - " + parent.getResources().getStringArray(R.array.garleza_weather_t2s_details)[9] + " " + (id + 1);
		Log.d(TAG, "choose_histo : >" + this.getDisplayTextAtPosition(id + 2) + "< >" + emptySlotText + "<");
		if (getDisplayTextAtPosition(id + 2).equals(emptySlotText))
		{
			makeToast(parent.getResources().getStringArray(R.array.garleza_weather_empy_historic_t2s)[0], parent.getResources().getStringArray(R.array.garleza_weather_empy_historic_t2s)[0]);
		}
		else
		{
			// Only reached for a filled row. The row text comes from the historic, so slot id is
			// expected to hold a city here.
			HistoricItem histo = HistoricManager.i().getHistoric(id);

			// Specify historic as the most recent.
			HistoricManager.i().saveHistoric(histo.getCity(), histo.getLongitude(), histo.getLatitude());

			// The historic city is passed as both city and searchedCity, so the forecast screen is
			// titled with it.
			FragmentWeatherDataLoading frag = new FragmentWeatherDataLoading(1003, histo.getLatitude(), histo.getLongitude(), histo.getCity(),
					histo.getCity());
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, frag, true);
		}
	}

	public void finishMe()
	{
		parent.finishCurrentFragment();
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	private String getFromHistoric(int id)
	{
		String value;
		HistoricItem historicItem = HistoricManager.i().getHistoric(id);
		// A null city is replaced by NO_CITY_FOUND, so callers never receive null from here.
		if (historicItem.getCity() != null)
		{
			value = historicItem.getCity();
		}
		else
		{
			value = NO_CITY_FOUND;
		}

		return value;
	}

	/**
	 * id is the 1-based slot number; getFromHistoric gets id - 1. Mode 0 builds the displayed text
	 * with a " - " separator. Any other mode builds the spoken text, with no separator and a
	 * trailing ".". "GARLEZA_NO_CITY" counts as an empty slot, like a null city.
	 */
	private String getDatas(int id, int mode)
	{
		String s = NO_CITY_FOUND;

		if (mode == 0)
		{

			String s1 = getFromHistoric((id - 1));

			if (s1 != null && !s1.equals(NO_CITY_FOUND) && !s1.equals("GARLEZA_NO_CITY"))
			{
				s1 += " - " + parent.getResources().getStringArray(R.array.garleza_weather_t2s_details)[9] + " " + id;
				s = s1;
			}
			else
			{
				s = parent.getResources().getStringArray(R.array.garleza_weather_t2s_details)[8] + " - " + parent.getResources().getStringArray(R.array.garleza_weather_t2s_details)[9] + " " + id;
			}

		}
		else
		{
			String s1 = getFromHistoric((id - 1));
			if (s1 != null && !s1.equals(NO_CITY_FOUND) && !s1.equals("GARLEZA_NO_CITY"))
			{
				s1 += parent.getResources().getStringArray(R.array.garleza_weather_t2s_details)[9] + " " + id + ".";
				s = s1;
			}
			else
			{
				s = parent.getResources().getStringArray(R.array.garleza_weather_t2s_details)[8] + parent.getResources().getStringArray(R.array.garleza_weather_t2s_details)[9] + " " + id + ".";
			}
		}
		return s;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Slots are numbered 1 to 4 here and read from historic 0 to 3. Each row gets a displayed
		// text (mode 0) and a spoken text (mode equal to the slot number, which getDatas only
		// tests against 0).
		setExtra(R.array.garleza_weather_menu_fragment_men_histo_1, getDatas(1, 0), getDatas(1, 1));
		setExtra(R.array.garleza_weather_menu_fragment_men_histo_2, getDatas(2, 0), getDatas(2, 2));
		setExtra(R.array.garleza_weather_menu_fragment_men_histo_3, getDatas(3, 0), getDatas(3, 3));
		setExtra(R.array.garleza_weather_menu_fragment_men_histo_4, getDatas(4, 0), getDatas(4, 4));
	}
}
