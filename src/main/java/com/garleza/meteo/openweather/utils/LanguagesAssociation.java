package com.garleza.meteo.openweather.utils;

import java.util.Locale;

public class LanguagesAssociation {

  /**
   * Returns a lowercased code from the supported list, trying the locale language before its
   * country; "en" when neither matches.
   */
  public static String getLanguage() {
    Locale locale = Locale.getDefault();
    String language = "en";

    // Search in language field first
    if (locale.getLanguage() != null && "fr|en|ru|it|es|sp|uk|ua|de|pt|ro|pl|fi|nl|bg|sv|se|zh|tr|hr|ca".contains(locale.getLanguage().toLowerCase())) {
      language = locale.getLanguage().toLowerCase();
    }
    // Otherwise search in country field
    else if (locale.getCountry() != null && "fr|en|ru|it|es|sp|uk|ua|de|pt|ro|pl|fi|nl|bg|sv|se|zh|tr|hr|ca".contains(locale.getCountry().toLowerCase())) {
      language = locale.getCountry().toLowerCase();
    }

    return language;
  }

}
