/*
 * Treats each request type as a state: entering a state downloads the matching OpenWeatherMap XML
 * page for the coordinates passed with it, parses it into forecast items and reports them to a
 * single listener. Only IOException is caught and turned into onError with the request id; other
 * exceptions thrown while downloading or parsing propagate out of stateChanged. The download
 * blocks, so the work runs on whatever thread the base StateMachine uses to call stateChanged.
 */
package com.garleza.meteo.openweather.workers;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.garleza.meteo.openweather.model.FiveDaysForecastItem;
import com.garleza.meteo.openweather.utils.UrlUtils;
import com.garleza.meteo.openweather.workers.parsers.PagesParser;
import com.garleza.utilities.StateMachine;

import java.io.IOException;
import java.util.List;

public class OpenWeatherStateMachine extends StateMachine<Object> {

  // Request Id

  public static final int WEATHER_TYPE_CURRENT_WEATHER = 1;

  /**
   * These ids double as the requestId passed to onError, letting listeners tell which request
   * failed.
   */
  public static final int WEATHER_TYPE_5DAYS_FORECAST = 2;

  public static final int WEATHER_TYPE_16DAYS_FORECAST = 3;

  // Private

  private static final String TAG = OpenWeatherStateMachine.class.getName();

  private Context context;

  private OpenWeatherStateMachineListener openWeatherStateMachineListener;

  public OpenWeatherStateMachine(Context context, OpenWeatherStateMachineListener openWeatherStateMachineListener) {
    this.context = context;
    this.openWeatherStateMachineListener = openWeatherStateMachineListener;
  }

  /**
   * Clears the context and listener references, then calls the base class destroy().
   */
  public void release() {
    this.context = null;
    this.openWeatherStateMachineListener = null;
    destroy();
  }

  @Override
  public boolean stateChanged(int previousState, int newState, Object parameter) {

    // Unknown state values fall through without any work, and previousState is never consulted.
    switch (newState) {

      case WEATHER_TYPE_CURRENT_WEATHER:
        obtainCurrentWeather();
        break;

      case WEATHER_TYPE_5DAYS_FORECAST:
        // The parameter must be a Pair<Float, Float> with latitude first; any other type throws
        // ClassCastException here.
        Pair<Float, Float> location = (Pair<Float, Float>) parameter;
        obtain5DaysForecast(location.first, location.second);
        break;

      case WEATHER_TYPE_16DAYS_FORECAST:
        Pair<Float, Float> location2 = (Pair<Float, Float>) parameter;
        obtain16DaysForecast(location2.first, location2.second);
        break;

    }

    return false;
  }

  private void obtainCurrentWeather() {
  }

  private void obtain5DaysForecast(float latitude, float longitude) {
    try {
      // download returns null for an empty response, and that null reaches the parser unchanged.
      String body = PagesDownloader.download(UrlUtils.build5DaysForecastUrl(latitude, longitude));
      List<FiveDaysForecastItem> page = PagesParser.parse5DaysForecast(body);
      openWeatherStateMachineListener.on5DaysForecast(page, latitude, longitude);
    } catch (IOException e) {
      Log.e(TAG, "obtain5DaysForecast: ", e);
      // Logged, then reported with the 5-day id so listeners can tell this failure from a 16-day
      // one.
      openWeatherStateMachineListener.onError(WEATHER_TYPE_5DAYS_FORECAST, e);
    }
  }

  private void obtain16DaysForecast(float latitude, float longitude) {
    try {
      String body = PagesDownloader.download(UrlUtils.build16DaysForecastUrl(latitude, longitude));
      // Daily forecasts reuse FiveDaysForecastItem as their element type, so both callbacks share
      // one model.
      List<FiveDaysForecastItem> page = PagesParser.parse16DaysForecast(body);
      openWeatherStateMachineListener.on16DaysForecast(page, latitude, longitude);
    } catch (IOException e) {
      Log.e(TAG, "obtain16DaysForecast: ", e);
      openWeatherStateMachineListener.onError(WEATHER_TYPE_16DAYS_FORECAST, e);
    }
  }


  public interface OpenWeatherStateMachineListener {
    void on5DaysForecast(List<FiveDaysForecastItem> page, float latitude, float longitude);
    void on16DaysForecast(List<FiveDaysForecastItem> page, float latitude, float longitude);
    void onError(int requestId, Throwable throwable);
  }
}
