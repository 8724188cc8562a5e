package com.garleza.meteo.utils;

import com.garleza.weather.R;

public class OpenWeatherIconsSupport {

	/**
	 * Returns the drawable matching the OpenWeather condition code of the forecast.
	 */
	public static int getIconResource(DayWeatherDetails weather) {
		int retour = 0;
		
		int code = weather.getFiveDaysForecastItem().getSymbolNumber();

		if (code >= 200 && code < 300) { // Thunderstorm
			retour = R.drawable.garleza_weather_chancetstorms;
		} else if (code >= 300 && code < 400) { // Drizzle
			retour = R.drawable.garleza_weather_cloudy;
		} else if (code >= 500 && code < 600) { // Rain
			retour = R.drawable.garleza_weather_chancerain;
		} else if (code >= 600 && code < 700) { // Snow
			retour = R.drawable.garleza_weather_chancesnow;
		} else if (code >= 700 && code < 800) { // Atmosphere (mist, smoke)
			retour = R.drawable.garleza_weather_fog;
		} else if (code >= 800 && code < 900) { // Clear and clouds
			// Only 800 maps to clear. Codes 801–899 show partly cloudy.
			if (code == 800) // clear
				retour = R.drawable.garleza_weather_clear;
			else
				retour = R.drawable.garleza_weather_partlycloudy;
		} else if (code >= 900 && code < 910) {
			retour = R.drawable.garleza_weather_chancetstorms;
		} else {// no info !
			retour = R.drawable.garleza_weather_fog;
		}


		return retour;
	}
}
