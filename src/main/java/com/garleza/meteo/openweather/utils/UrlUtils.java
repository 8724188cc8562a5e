/*
 * Builds OpenWeatherMap request URLs for one location: a fixed base address, an endpoint path
 * carrying latitude and longitude, then shared query parameters asking for XML, metric units and
 * the app language.
 */
package com.garleza.meteo.openweather.utils;

public class UrlUtils
{
  /** Base address of the OpenWeatherMap API. */
  public static String HEADER = "https://api.openweathermap.org/data/2.5/";


  /**
   * Every parameter starts with '&', so this suffix must follow a path that already opened the
   * query with '?'.
   */
  public static String buildEndRequest() {
    final String id = "YOUR_OPENWEATHER_APP_ID";

    final String openApiId = "&appid=" + id;
    final String xmlMode = "&mode=xml";
    final String unit = "&units=metric";
    final String language = "&lang=" + LanguagesAssociation.getLanguage();

    return openApiId + xmlMode + unit + language;
  }

  public static String build5DaysForecastUrl(float latitude, float longitude) {
    final String header = HEADER;
    // Floats concatenate via Float.toString, so (1.5f, 2f) gives "forecast?lat=1.5&lon=2.0".
    final String location = "forecast?lat=" + latitude + "&lon=" + longitude;

    return header + location + buildEndRequest();
  }

  public static String build16DaysForecastUrl(float latitude, float longitude) {
    final String header = HEADER;
    final String location = "forecast/daily?lat=" + latitude + "&lon=" + longitude;

    return header + location + buildEndRequest();
  }

}
