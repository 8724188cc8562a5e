/*
 * Wraps one forecast item and turns its values into display and speech strings. The unit is read
 * again from DBSingleton.DB on every call, so DBSingleton must be initialized first. When the unit
 * is not "C°", temperatures are converted to Fahrenheit and wind to mph. Dates are rebuilt from
 * the item's year, month and day through Utils and named in the default locale.
 */
package com.garleza.meteo.utils;

import android.content.Context;

import com.garleza.meteo.openweather.model.FiveDaysForecastItem;
import com.garleza.meteo.openweather.utils.Utils;
import com.garleza.weather.R;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Small wrapper around a forecast item that formats its values for display and speech.
 */
public class DayWeatherDetails {
	
	final FiveDaysForecastItem fiveDaysForecastItem;

	public DayWeatherDetails(FiveDaysForecastItem _fiveDaysForecastItem) {
		fiveDaysForecastItem = _fiveDaysForecastItem;
	}

	
	public FiveDaysForecastItem getFiveDaysForecastItem() {
		return fiveDaysForecastItem;
	}
	
	
	public String getFormattedShortDate() {

		// Calendar months are zero-based, so the extracted month is reduced by 1; for example,
		// month 12 becomes 11, which is December.
		GregorianCalendar greG = new GregorianCalendar(
				Utils.extractYear(fiveDaysForecastItem), Utils.extractMonth(fiveDaysForecastItem) - 1,
				Utils.extractDay(fiveDaysForecastItem));
		
		// Gives day of week, day number and month, for example "Wed 7 Dec" in an English locale.
		return	greG.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()) + " " + 
				Utils.extractDay(fiveDaysForecastItem) + " " +
				greG.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
		
	}
	
	public String getFormattedLongDate() {

		GregorianCalendar greG = new GregorianCalendar(
									Utils.extractYear(fiveDaysForecastItem), Utils.extractMonth(fiveDaysForecastItem) - 1,
									Utils.extractDay(fiveDaysForecastItem));
		
		return	greG.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()) + " " + 
				Utils.extractDay(fiveDaysForecastItem) + " " +
				greG.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
		
	}
	
	public String getResumeSimple() {
		return fiveDaysForecastItem.getSymbolName();
	}
	
	
	public float getMaxTemp() {
		if (DBSingleton.DB.getShortTemperatureUnit().equals("C°")) {
			return fiveDaysForecastItem.getTemperatureMax();
		}
		
		// Celsius to Fahrenheit: 10 becomes 10 * 1.8 + 32 = 50.
		return (fiveDaysForecastItem.getTemperatureMax() * 1.8f) + 32;
	}
	
	
	public float getMinTemp() {
		if (DBSingleton.DB.getShortTemperatureUnit().equals("C°")) {
			return fiveDaysForecastItem.getTemperatureMin();
		}
		
		return (fiveDaysForecastItem.getTemperatureMin() * 1.8f) + 32;
	}
	
	
	public String getTempUnit() {
		return DBSingleton.DB.getShortTemperatureUnit();
	}
	
	
	public float getWind() {
		if (DBSingleton.DB.getShortTemperatureUnit().equals("C°")) {
			// The source speed is in metres per second, and multiplying by 3.6 gives km/h: 10 m/s
			// becomes 36 km/h.
			return ((fiveDaysForecastItem.getWindSpeedMps() * 3.6f));
		}
		
		// Multiplying again by 0.62 approximates mph: 10 m/s gives 36, then 22.32.
		return ((fiveDaysForecastItem.getWindSpeedMps() * 3.6f) * 0.62f);
	}
	
	
	public String getWindUnit() {
		if (DBSingleton.DB.getShortTemperatureUnit().equals("C°")) {
			return "km/h";
		}
		
		return "mph";
	}
	
	
	public String getFormattedTemp() {
		// The pattern "#" prints no decimals, and DecimalFormat rounds half-even by default, so
		// 22.32 prints as "22" and 22.5 as "22".
		DecimalFormat format = new DecimalFormat("#");
		
		// With min 4, max 5 in Celsius and wind 34, the result is "4 | 5 C° || 34 km/h".
		return format.format(getMinTemp()) + " | " + format.format(getMaxTemp())+ " "+ getTempUnit() + " || " + format.format(getWind())+" " + getWindUnit();
	}
	
	
	/**
	 * Builds the spoken sentence from fixed positions of the garleza_weather_t2s_details array, so
	 * that array needs at least 11 entries or the indexing throws. The order is date, summary, min
	 * phrases and value, max phrases and value, unit phrase, wind phrase and value, unit word,
	 * closing phrase.
	 */
	public String getSpeech(Context ctx) {
		StringBuilder string = new StringBuilder();
		
		DecimalFormat format = new DecimalFormat("#");
		
		// "Mercredi 7 Décembre, Partiellement Nuageux, [Le min est], 4, [Le max est], 5 degrés Celcius, [Le vent à une vitesse de], 34 km/h"
		string.append(getFormattedLongDate()).append(", ");
		string.append(getResumeSimple()).append(", ");
		
		string.append(ctx.getResources().getStringArray(R.array.garleza_weather_t2s_details)[2]);
		string.append(" ");
		string.append(ctx.getResources().getStringArray(R.array.garleza_weather_t2s_details)[4]);
		string.append(", ");
		string.append(format.format(getMinTemp())).append(", ");
		
		string.append(ctx.getResources().getStringArray(R.array.garleza_weather_t2s_details)[0]);
		string.append(" ");
		string.append(ctx.getResources().getStringArray(R.array.garleza_weather_t2s_details)[5]);
		string.append(", ");
		string.append(format.format(getMaxTemp())).append(", ");
		
		string.append(ctx.getResources().getStringArray(R.array.garleza_weather_t2s_details)[1]);
		string.append(" ");
		// This is the raw preference value or its locale fallback, such as "celsius", not the
		// short symbol.
		string.append(DBSingleton.DB.getLongTemperatureUnit());
		string.append(", ");
		
		string.append(ctx.getResources().getStringArray(R.array.garleza_weather_t2s_details)[6]);
		string.append(", ");
		string.append(format.format(getWind()));
		string.append(" ");
		
		// Follows the same unit check as getWind. Only the km/h case reads its word from index 10;
		// the other case appends a fixed English word.
		if (getWindUnit().equals("km/h")) {
			string.append(ctx.getResources().getStringArray(R.array.garleza_weather_t2s_details)[10]);
		}else {
			string.append("miles"); // TODO trouvé une AutoTranslate
		}
		
		string.append(" ");
		string.append(ctx.getResources().getStringArray(R.array.garleza_weather_t2s_details)[7]);
		
		return string.toString();
	}
	
	
}
