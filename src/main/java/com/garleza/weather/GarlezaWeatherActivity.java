package com.garleza.weather;

import android.location.LocationManager;

import com.garleza.SkeletonActivity;
import com.garleza.meteo.fragments.FragmentWeatherDataLoading;
import com.garleza.meteo.openweather.workers.OpenWeatherManager;
import com.garleza.meteo.utils.DBSingleton;
import com.garleza.meteo.utils.GpsUtils;
import com.garleza.meteo.utils.HistoricManager;

/**
 * The weather app: sets up the history, its database and the OpenWeatherMap client, then shows the
 * weather here when a location provider is on, or the menu (or the prompt to turn location on).
 */
public class GarlezaWeatherActivity extends SkeletonActivity
{
	@Override
	public void initializeContentFragments()
	{
		HistoricManager.i().initialize(this);
		DBSingleton.DB.initialize(this);
		OpenWeatherManager.getInstance().initialize(this);

		// The history kept in the old database moves to the preferences once, off the UI thread.
		if (HistoricManager.i().historicDbExist())
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					HistoricManager.i().moveHistoricFromDbToSp();
				}
			}).start();
		}

		if (GpsUtils.isProviderEnabled(LocationManager.NETWORK_PROVIDER, this) || GpsUtils.isProviderEnabled(LocationManager.GPS_PROVIDER, this))
		{
			setupFragments(new FragmentWeatherDataLoading(1002));
		}
		else
		{
			setupFragments(GpsUtils.getFragmentError(this));
		}
	}

	@Override
	protected void onDestroy()
	{
		OpenWeatherManager.getInstance().release();
		super.onDestroy();
	}

	@Override
	public String getTrackedAppName()
	{
		return "Weather";
	}
}
