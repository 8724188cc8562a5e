package com.garleza.meteo.datas;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.garleza.meteo.fragments.FragmentWeatherDataLoading;

/**
 * Finds a position and posts it to the weather handler. A position is sent as what 0 with a
 * latitude/longitude Pair; what 6 means none was found.
 */
public class GPSandNetwork implements LocationListener {

    private static final String TAG = GPSandNetwork.class.getSimpleName();
    private Context context = null;
    private LocationManager locationManager;
    private FragmentWeatherDataLoading.HandlerWeather handlerWheather = null;
    private InternalHandler internalHandler;

    public GPSandNetwork(Context context, FragmentWeatherDataLoading.HandlerWeather handlerWeather) { // constructor
        this.context = context;
        this.handlerWheather = handlerWeather;
        internalHandler = new InternalHandler();
    }

    /**
     * Tries the network provider first, then GPS. With neither enabled, it re-checks after 20 s.
     */
    public void updateLocation() { // Options of the service depending on the activation
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) { // WiFi or cell network
            // After 60 s, message 1 reports the timeout; a position arriving first cancels it.
            internalHandler.sendMessageDelayed(Message.obtain(internalHandler, 1), 60000L);
            // A recent cached fix is sent at once. Updates are still requested, so a fresher fix
            // can follow.
            if (isLastKnownLocationUsable(LocationManager.NETWORK_PROVIDER)) {
                handleLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
            }
            // Updates come at most every 400 ms or 1 m of movement. Message 2 removes them after
            // 60 s.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 400L, 1.0F, this);
            // stop listening for updates after one minute
            internalHandler.sendMessageDelayed(Message.obtain(internalHandler, 2), 60000L);
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) { // GPS
            if (isLastKnownLocationUsable(LocationManager.GPS_PROVIDER)) {
                handleLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
            } else {
                // The GPS branch requests no updates. Without a recent fix, it reports at once.
                handleNetworkProviderTimeout(); // no recent fix - report no location to fragment
            }
        } else { // no activated
            // After 20 s, message 1 checks the last GPS fix again, then sends it or what 6. A
            // position arriving first cancels this.
            internalHandler.sendMessageDelayed(Message.obtain(internalHandler, 1), 20000L);
        }
    }

    // A last known location is usable if it is at most six hours old
    private boolean isLastKnownLocationUsable(String whichProvider) {
        Location location = locationManager.getLastKnownLocation(whichProvider);
        long elapsedTime = Long.MAX_VALUE;
        if (location != null) {
            elapsedTime = System.currentTimeMillis() - location.getTime();
        }
        // 21600000 ms is 6 hours. A null location counts as Long.MAX_VALUE, so it is never usable.
        return elapsedTime <= 21600000L;
    }

    @Override
    public void onLocationChanged(Location location) { // call when the coordinates have changed
        handleLocation(location);
    }

    @Override
    public void onProviderDisabled(String provider) { // call when the service is not activated
    }

    @Override
    public void onProviderEnabled(String provider) { // call when the service is activated
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d(TAG, "onStatusChanged : s");
    }

    /**
     * Handle location received from GPS and/or Network
     *
     * @param location
     */
    private void handleLocation(Location location) {
        // Cancels the pending 20 s check, so the fragment does not get a "no location" message
        // after a position.
        internalHandler.removeMessages(1);
        Pair<Double, Double> positions = Pair.create(location.getLatitude(), location.getLongitude());
        handlerWheather.sendMessage(handlerWheather.obtainMessage(0, positions));
    }

    void stopRequestingLocations() {
        // Only valid after updateLocation, which sets locationManager.
        locationManager.removeUpdates(this);
    }

    void handleNetworkProviderTimeout() {
        if (isLastKnownLocationUsable(LocationManager.GPS_PROVIDER)) {
            handleLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        } else {
            handlerWheather.sendMessage(handlerWheather.obtainMessage(6));
        }
    }

    /**
     * Created in the constructor, so messages run on the Looper of the thread that built this
     * object.
     */
    private class InternalHandler extends Handler {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handleNetworkProviderTimeout();
                    break;
                case 2:
                    stopRequestingLocations();
                    break;
            }
        }
    }

}
