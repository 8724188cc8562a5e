package com.garleza.meteo.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.meteo.adapters.MeteoListAdapter;
import com.garleza.meteo.datas.GPSandNetwork;
import com.garleza.meteo.openweather.model.FiveDaysForecastItem;
import com.garleza.meteo.openweather.workers.OpenWeatherManager;
import com.garleza.meteo.utils.DayWeatherDetails;
import com.garleza.meteo.utils.GpsUtils;
import com.garleza.meteo.utils.HistoricManager;
import com.garleza.tracking.AnalyticsWrapper;
import com.garleza.utilities.UtilityBox;
import com.garleza.weather.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @ingroup fragments
 * @{
 * @brief Fragment shown while the application is retrieving weather datas.
 */
public class FragmentWeatherDataLoading extends FragmentScreenScrollTextView implements OpenWeatherManager.OpenWeatherManagerListener
{
	private static final String		TAG				= FragmentWeatherDataLoading.class.getSimpleName();

	private HandlerWeather			handler			= null;
	private GPSandNetwork			gpSandNetwork	= null;
	private Pair<Double, Double>	values			= null;
	private ArrayList<DayWeatherDetails> allWeathersDays = null;

	private String					country			= null;
	private int						mode			= -1;
	/**
	 * Cleared in onStop and on a GPS error; HandlerWeather drops every message while it is false.
	 */
	private boolean					uiOn			= true;
	private String					searchedCity	= null;
	/**
	 * Set per request by retrieveCityFromCoord and cleared after the first successful save, so one
	 * request saves at most once; cleared in onStop too, so a screen left after a failed request
	 * does not save its city with the coordinates of a later one.
	 */
	private boolean					saveInDb		= false;

	/**
	 * @brief Constructor
	 * @param mode <b>1002</b> for GPS loading mode<br>
	 *        <b>1003</b> for direct loading mode from given coordinates (OpenWeatherMap.org to be requested directly)
	 */

	public FragmentWeatherDataLoading(int mode)
	{
		this.mode = mode;
		// new Handler() binds to the looper of the constructing thread. Forecast callbacks reach
		// the UI only through it, so construct this fragment on the main thread.
		handler = new HandlerWeather();
	}

	/**
	 * @brief Constuctor
	 * @param mode <b>1002</b> for GPS loading mode<br>
	 *        <b>1003</b> for direct loading mode from given coordinates (OpenWeatherMap.org to be requested directly)
	 * @param latitude : latitude in degrees
	 * @param longitude : longitude in degrees
	 * @param city
	 * @param searchedCity
	 */
	public FragmentWeatherDataLoading(int mode, double latitude, double longitude, String city, String searchedCity)
	{
		this(mode);
		// first is latitude and second is longitude. retrieveCityFromCoord and the GPS message
		// rely on that order.
		values = new Pair<Double, Double>(latitude, longitude);
		this.country = city;
		this.searchedCity = searchedCity;
	}

	/**
	 * @brief Launch Fragment : Meteo.
	 */
	private void launchFragmentMeteo()
	{
		MeteoListAdapter adapter = new MeteoListAdapter(parent, R.layout.garleza_weather_content_list_meteo, allWeathersDays);

		// No city given: use the location name of the first forecast.
		if (TextUtils.isEmpty(country) && TextUtils.isEmpty(searchedCity) && allWeathersDays.size() > 0)
		{
			searchedCity = allWeathersDays.get(0).getFiveDaysForecastItem().getLocationName();
		}

		// The title prefers searchedCity and falls back to country.
		FragmentMeteo frag = new FragmentMeteo(adapter, -2, allWeathersDays, !TextUtils.isEmpty(searchedCity) ? searchedCity : country);
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, frag, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);
		setTextContent(getResources().getStringArray(R.array.garleza_weather_loading_datas)[0], getResources().getStringArray(R.array.garleza_weather_loading_datas)[1],
				UtilityBox.READ_MODE.SENTENCE);

		return v;
	}

	/**
	 * @param saveInDb whether the searched city is saved in the historic once the forecast is received
	 * @brief Requests the 16 days forecast for the stored coordinates
	 */
	public void retrieveCityFromCoord(boolean saveInDb)
	{
		this.saveInDb = saveInDb;
		// The listener is registered before the request so the callback cannot be missed.
		OpenWeatherManager.getInstance().registerListener(this);
		// The doubles are narrowed to float, keeping about seven significant digits.
		OpenWeatherManager.getInstance().obtain16DaysForecast(new Float(values.first), new Float(values.second));
	}

	@Override
	public void onResume()
	{
		super.onResume();
		uiOn = true;
		if (!UtilityBox.isNetworkDataAvailable(parent))
		{
			setTextContent(getResources().getStringArray(R.array.garleza_weather_network_error)[0], getResources().getStringArray(R.array.garleza_weather_network_error)[1],
					UtilityBox.READ_MODE.SENTENCE);
			launchAudioTask(50, true);
		}
		else
		{
			// onStop nulls gpSandNetwork, so a new location request starts on the next resume. In
			// mode 1003 gpSandNetwork stays null, so every resume requests the forecast again with
			// saving enabled.
			if (mode == 1002 && gpSandNetwork == null)
			{
				gpSandNetwork = new GPSandNetwork(getCurrentContext(), handler);
				gpSandNetwork.updateLocation();
			}
			else if (mode == 1003 && gpSandNetwork == null)
			{
				retrieveCityFromCoord(true);
			}
		}
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event)
	{
		switch (event)
		{
			case MENU:
				FragmentScreen frag = getGlobalMenuScreen();
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, frag, false);
			break;
			default:
				break;
		}
		// Every key, MENU included, still reaches the base class.
		super.handleKeyEvent(event);
	}

	@Override
	public FragmentScreen getGlobalMenuScreen()
	{
		return new FragmentMeteoMenu(R.array.garleza_weather_menu_fragment_menu_title);
	}

	@Override
	public void onStop()
	{
		gpSandNetwork = null;
		uiOn = false;
		saveInDb = false;
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		// retrieveCityFromCoord registered this screen with the manager, which outlives it.
		OpenWeatherManager.getInstance().unregisterListener(this);
		super.onDestroy();
	}

	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes()
	{
		return new FragmentKeyboard.NavigationKeyboardBuilder().addKey(FragmentKeyboard.KeyboardEventEnum.INFOS)
				.addKey(FragmentKeyboard.KeyboardEventEnum.GLOBAL_MENU).buildAsList();
	}

	public class HandlerWeather extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			if (uiOn)
			{
				switch (msg.what)
				{
					case 0:
					{
						// The GPS result is a Pair of latitude and longitude. A device position is
						// never saved in the historic.
						values = (Pair<Double, Double>) msg.obj;
						Log.d(TAG, "handleMessage : GPS DATA Ok Latitude = " + values.first + " Longitude = " + values.second);
						retrieveCityFromCoord(false);
						break;
					}
					case 4:
					{

						Log.d(TAG, "handleMessage : Ville trouv\u00e9e");
						// Posted by on16DaysForecast with the converted day list.
						allWeathersDays = (ArrayList<DayWeatherDetails>) msg.obj;

						if (this != null)
						{
							launchFragmentMeteo();
						}

						break;
					}

					case 6:
					{
						FragmentScreen fragmentError;
						// Cleared first so messages arriving after the error screen is launched
						// are ignored.
						uiOn = false;

						fragmentError = GpsUtils.getFragmentError(getCurrentContext());
						if (fragmentError instanceof FragmentAskGpsActivation)
						{
							((FragmentAskGpsActivation) fragmentError).setModeToActivate(3);
						}
						launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragmentError, false);

						AnalyticsWrapper.trackEvent(parent, "Error", "Cause", "GPS timeout error");
						break;
					}

					case 8:
					{
						// Message 8 is posted on a null forecast or onError.
						setTextContent(getResources().getString(R.string.garleza_weather_loop_detected_display), getResources()
								.getString(R.string.garleza_weather_loop_detected_display), UtilityBox.READ_MODE.SENTENCE);
						launchAudioTask(50, true);
						break;
					}

					default:
						break;
				}
			}
		}
	}

	@Override
	public void on5DaysForecast(List<FiveDaysForecastItem> fiveDaysForecastItems, float latitude, float longitude)
	{
		// Do nothing.
	}
	
	@Override
	public void on16DaysForecast(List<FiveDaysForecastItem> fiveDaysForecastItems, float latitude, float longitude)
	{
		// A null list means the request failed.
		if (fiveDaysForecastItems == null)
		{
			// Error.
			handler.sendMessage(handler.obtainMessage(8));
		}
		else
		{
			// The conversion runs on the callback's thread; the UI is only touched through the
			// handler.
			List<DayWeatherDetails> daysWeatherDetails = new ArrayList<DayWeatherDetails>();
			for (FiveDaysForecastItem fiveDaysForecastItem : fiveDaysForecastItems)
			{
				DayWeatherDetails dayWeatherDetails = new DayWeatherDetails(fiveDaysForecastItem);
				daysWeatherDetails.add(dayWeatherDetails);
			}
			
			if (saveInDb)
			{
				saveInDb = false;
				// Arguments go in (city, longitude, latitude) order, matching the call in
				// FragmentMeteoMenu.
				HistoricManager.i().saveHistoric(searchedCity, longitude, latitude);
			}
			handler.sendMessage(handler.obtainMessage(4, daysWeatherDetails));
		}
	}

	@Override
	public void onError(int state, Throwable reason)
	{
		handler.sendMessage(handler.obtainMessage(8));
	}
}

/**
 * @}
 */
