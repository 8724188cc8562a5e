/*
 * Reads year, month and day numbers out of a forecast item's day string by fixed character
 * positions, returning -1 when the string is null or too short.
 */
package com.garleza.meteo.openweather.utils;

import com.garleza.meteo.openweather.model.FiveDaysForecastItem;

public class Utils {

  public static int extractYear(FiveDaysForecastItem fiveDaysForecastItem) {
    int year = -1;
    // Length above 3 guarantees indices 0 to 3 exist; digits there are parsed, anything else
    // throws NumberFormatException.
    if (fiveDaysForecastItem.getDay() != null && fiveDaysForecastItem.getDay().length() > 3) {
      String yearStr = fiveDaysForecastItem.getDay().substring(0, 4);
      year = Integer.parseInt(yearStr);
    }
    return year;
  }

  public static int extractMonth(FiveDaysForecastItem fiveDaysForecastItem) {
    int month = -1;
    // Needs at least 7 characters so indices 5 and 6 can be read as a two-digit month.
    if (fiveDaysForecastItem.getDay() != null && fiveDaysForecastItem.getDay().length() > 6) {
      String yearStr = fiveDaysForecastItem.getDay().substring(5, 7);
      month = Integer.parseInt(yearStr);
    }
    return month;
  }

  public static int extractDay(FiveDaysForecastItem fiveDaysForecastItem) {
    int day = -1;
    if (fiveDaysForecastItem.getDay() != null && fiveDaysForecastItem.getDay().length() > 8) {
      // Takes everything from index 8 to the end, so the string must end with the day digits for
      // parsing to succeed.
      String yearStr = fiveDaysForecastItem.getDay().substring(8);
      day = Integer.parseInt(yearStr);
    }
    return day;
  }
}
