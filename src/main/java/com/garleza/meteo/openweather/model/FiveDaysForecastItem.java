/*
 * Holds one forecast entry as a mutable bean that a parser fills field by field through its
 * setters. Callers can read back only the day, location name, symbol name and number, wind speed,
 * and minimum and maximum temperature, the only fields with getters. A field that is never set
 * keeps its Java default: null for strings and boxed numbers, 0 for primitives, so an unset
 * maximum temperature reads as 0.
 */
package com.garleza.meteo.openweather.model;

/**
 * One day (or time slot) of an OpenWeatherMap forecast, as PagesParser reads it from the XML.
 */
public class FiveDaysForecastItem
{
	/**
	 * Times are kept as the raw text received; nothing here parses or checks them.
	 */
	private String timeFrom;
	private String timeTo;
	private String day;
	private String locationName;
	private String symbolName;
	/**
	 * Read back through getSymbolNumber; 0 when never set.
	 */
	private int symbolNumber;
	private String symbolVar;
	private String precipitationType;
	private String precipitationUnit;
	/**
	 * Boxed, so an absent value stays null rather than 0.
	 */
	private Float precipitationValue;
	/**
	 * Boxed like the precipitation value and may be null; the code and name of the direction are
	 * kept separately as text.
	 */
	private Float directionDeg;
	private String directionCode;
	private String directionName;
	/**
	 * Stored as a primitive, although its setter takes a Float.
	 */
	private float windSpeedMps;
	private String windSpeedName;
	/**
	 * Temperatures are stored with no conversion, in whatever unit temperatureUnit holds.
	 */
	private float temperatureMax;
	private float temperatureMin;
	private float temperatureValue;
	private String temperatureUnit;
	private String pressureunit;
	/**
	 * The pressure is a primitive, so an unset value reads as 0, with its unit text kept
	 * alongside.
	 */
	private float pressurevalue;
	private String humidityUnit;
	private int humidityValue;
	/**
	 * The count may be null, while the clouds value is kept as text.
	 */
	private Integer cloudsAll;
	private String cloudsUnit;
	private String cloudsValue;

	public void setTimeFrom(String timeFrom)
	{
		this.timeFrom = timeFrom;
	}

	public void setTimeTo(String timeTo)
	{
		this.timeTo = timeTo;
	}

	public void setDay(String day)
	{
		this.day = day;
	}

	public String getDay()
	{
		return day;
	}

	public void setLocationName(String locationName)
	{
		this.locationName = locationName;
	}

	public String getLocationName()
	{
		return locationName;
	}

	public void setSymbolName(String symbolName)
	{
		this.symbolName = symbolName;
	}

	public String getSymbolName()
	{
		return symbolName;
	}

	public void setSymbolNumber(int symbolNumber)
	{
		this.symbolNumber = symbolNumber;
	}

	public int getSymbolNumber()
	{
		return symbolNumber;
	}

	public void setSymbolVar(String symbolVar)
	{
		this.symbolVar = symbolVar;
	}

	public void setPrecipitationType(String precipitationType)
	{
		this.precipitationType = precipitationType;
	}

	public void setPrecipitationUnit(String precipitationUnit)
	{
		this.precipitationUnit = precipitationUnit;
	}

	public void setPrecipitationValue(Float precipitationValue)
	{
		this.precipitationValue = precipitationValue;
	}

	public void setDirectionDeg(Float directionDeg)
	{
		this.directionDeg = directionDeg;
	}

	public void setDirectionCode(String directionCode)
	{
		this.directionCode = directionCode;
	}

	public void setDirectionName(String directionName)
	{
		this.directionName = directionName;
	}

	/**
	 * The Float argument is unboxed into a primitive field, so it must not be null: unboxing null
	 * throws a NullPointerException.
	 */
	public void setWindSpeedMps(Float windSpeedMps)
	{
		this.windSpeedMps = windSpeedMps;
	}

	public float getWindSpeedMps()
	{
		return windSpeedMps;
	}

	public void setWindSpeedName(String windSpeedName)
	{
		this.windSpeedName = windSpeedName;
	}

	public void setTemperatureMax(float temperatureMax)
	{
		this.temperatureMax = temperatureMax;
	}

	public float getTemperatureMax()
	{
		return temperatureMax;
	}

	public void setTemperatureMin(float temperatureMin)
	{
		this.temperatureMin = temperatureMin;
	}

	public float getTemperatureMin()
	{
		return temperatureMin;
	}

	public void setTemperatureValue(float temperatureValue)
	{
		this.temperatureValue = temperatureValue;
	}

	public void setTemperatureUnit(String temperatureUnit)
	{
		this.temperatureUnit = temperatureUnit;
	}

	public void setPressureunit(String pressureunit)
	{
		this.pressureunit = pressureunit;
	}

	public void setPressurevalue(float pressurevalue)
	{
		this.pressurevalue = pressurevalue;
	}

	public void setHumidityUnit(String humidityUnit)
	{
		this.humidityUnit = humidityUnit;
	}

	public void setHumidityValue(int humidityValue)
	{
		this.humidityValue = humidityValue;
	}

	public void setCloudsAll(Integer cloudsAll)
	{
		this.cloudsAll = cloudsAll;
	}

	public void setCloudsUnit(String cloudsUnit)
	{
		this.cloudsUnit = cloudsUnit;
	}

	public void setCloudsValue(String cloudsValue)
	{
		this.cloudsValue = cloudsValue;
	}
}
