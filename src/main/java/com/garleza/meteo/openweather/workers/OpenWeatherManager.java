/*
 * Process-wide singleton that owns one OpenWeatherStateMachine and relays its results to any
 * number of listeners. initialize must run before obtain16DaysForecast or release, since both use
 * the state machine it creates. A request becomes a state change carrying the coordinates; the
 * state machine later calls back into this object, which forwards each success or error to every
 * registered listener. The listener list is the only state shared between callers and the callback
 * path.
 */
package com.garleza.meteo.openweather.workers;

import android.content.Context;
import android.util.Pair;

import com.garleza.meteo.openweather.model.FiveDaysForecastItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OpenWeatherManager implements OpenWeatherStateMachine.OpenWeatherStateMachineListener {

  // Instance

  private static OpenWeatherManager openWeatherManager = null;

  /**
   * Created lazily on the first call; later calls return that same instance.
   */
  public static OpenWeatherManager getInstance() {
    if (openWeatherManager == null) {
      openWeatherManager = new OpenWeatherManager();
    }

    return openWeatherManager;
  }

  private Context context;

  private OpenWeatherStateMachine openWeatherStateMachine;

  // Listeners unregister on the main thread while callbacks iterate on the state machine's thread.
  private final List<OpenWeatherManagerListener> openWeatherManagerListeners = new CopyOnWriteArrayList<>();

  private OpenWeatherManager() {
  }

  /**
   * A null context is rejected before any field changes, leaving earlier state intact.
   */
  public void initialize(Context context) {
    if (context == null) {
      throw new IllegalArgumentException("Context must not be null");
    }

    this.context = context;
    this.openWeatherStateMachine = new OpenWeatherStateMachine(this.context, this);
  }

  /**
   * Listeners stay registered; only the context and the state machine's resources are dropped.
   */
  public void release() {
    this.context = null;
    this.openWeatherStateMachine.release();
  }

  public void obtain16DaysForecast(float latitude, float longitude) {
    // Coordinates are boxed into a Pair<Float, Float>, the form stateChanged casts the parameter
    // back to, with latitude first.
    openWeatherStateMachine.changeState(OpenWeatherStateMachine.WEATHER_TYPE_16DAYS_FORECAST, new Pair<>(latitude, longitude));
  }

  public void registerListener(OpenWeatherManagerListener openWeatherManagerListener) {
    // The contains check, which uses equals, keeps a listener from being added twice and so from
    // receiving each event twice.
    if (!openWeatherManagerListeners.contains(openWeatherManagerListener)) {
      openWeatherManagerListeners.add(openWeatherManagerListener);
    }
  }

  public void unregisterListener(OpenWeatherManagerListener openWeatherManagerListener) {
    openWeatherManagerListeners.remove(openWeatherManagerListener);
  }


  // OpenWeatherStateMachineListener overridden methods

  @Override
  public void on5DaysForecast(List<FiveDaysForecastItem> page, float latitude, float longitude) {
    // Iteration runs over a snapshot, so a listener removed mid-loop may still get this one call.
    for (OpenWeatherManagerListener listener : openWeatherManagerListeners) {
      listener.on5DaysForecast(page, latitude, longitude);
    }
  }

  @Override
  public void on16DaysForecast(List<FiveDaysForecastItem> page, float latitude, float longitude) {
    for (OpenWeatherManagerListener listener : openWeatherManagerListeners) {
      listener.on16DaysForecast(page, latitude, longitude);
    }
  }

  @Override
  public void onError(int requestId, Throwable throwable) {
    for (OpenWeatherManagerListener listener : openWeatherManagerListeners) {
      listener.onError(requestId, throwable);
    }
  }

  // Listener

  public interface OpenWeatherManagerListener {
    void on5DaysForecast(List<FiveDaysForecastItem> page, float latitude, float longitude);
    void on16DaysForecast(List<FiveDaysForecastItem> page, float latitude, float longitude);
    void onError(int requestId, Throwable throwable);
  }

}
