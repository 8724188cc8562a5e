/*
 * Bound service that sends GPS and network location fixes to one remote IGPSListener through the
 * AIDL stub returned from onBind. Clients call launchLocationListener to start updates and
 * stopLocationListener to end them, and the updatesRequested flag records that choice. Provider
 * changes, from the PROVIDERS_CHANGED broadcast or from a listener's enable and disable callbacks,
 * run updateLocationListeners. It adds listeners for newly enabled providers while updates are
 * requested and removes those of disabled providers. The register, unregister and update methods
 * are synchronized on the service because stub calls arrive on binder threads and broadcasts on
 * the main thread.
 */
package com.garleza.gps.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.garleza.gps.aidl.IGPSListener;
import com.garleza.gps.aidl.IGPSGarleza;

import java.util.HashMap;

public class GPSService extends Service {
	private final GPSGarleza iGPS = new GPSGarleza();


	private LocationManager locationManager;
	/**
	 * Maps a provider name to its listener; the containsKey checks keep at most one listener per
	 * provider, so repeated launch calls do not stack updates.
	 */
	private HashMap<String, LocationListener> locationListeners = new HashMap<String, LocationListener>();
	private IGPSListener iListener;
	/**
	 * Written from binder threads by the stub and read when provider changes are reconciled.
	 */
	private volatile boolean updatesRequested;

	@Override
	public IBinder onBind(Intent intent) {
		return iGPS;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		registerReceiver(receiver,
				new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
	}

	@Override
	public void onDestroy() {
		// Listeners are removed before the receiver, so no updates remain requested once the
		// service is gone.
		unregisterLocationListeners();

		unregisterReceiver(receiver);

		super.onDestroy();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					LocationManager.PROVIDERS_CHANGED_ACTION)) {
				updateLocationListeners();
			}
		}
	};

	public class GPSGarleza extends IGPSGarleza.Stub {

		public GPSGarleza() {

		}

		@Override
		public void launchLocationListener() throws RemoteException {

			updatesRequested = true;
			registerLocationListeners();

		}

		@Override
		public void stopLocationListener() throws RemoteException {
			updatesRequested = false;
			unregisterLocationListeners();
		}

		@Override
		public void registerListener(IGPSListener listener) throws RemoteException {
			// Replaces any earlier listener; fixes go only to the latest one.
			iListener = listener;
		}

		@Override
		public void unregisterListener() throws RemoteException {
			iListener = null;
			
		}

	}

	private void registerLocationListeners() {
		registerLocationListener(LocationManager.GPS_PROVIDER);
		registerLocationListener(LocationManager.NETWORK_PROVIDER);
	}

	private void unregisterLocationListeners() {
		unregisterLocationListener(LocationManager.GPS_PROVIDER);
		unregisterLocationListener(LocationManager.NETWORK_PROVIDER);
	}

	@SuppressWarnings("unused")
	private synchronized void registerLocationListener(String provider) {
		// A disabled provider gets no listener here; updateLocationListeners adds one once the
		// provider is enabled while updates are requested.
		if (locationManager != null && locationManager.isProviderEnabled(provider)) {
			if (!locationListeners.containsKey(provider)) {
				locationListeners.put(provider, new LocationListenerObject(provider));
				// Updates come at most every 5000 ms and 5 m for this provider.
				locationManager.requestLocationUpdates(provider, 5000, 5, locationListeners.get(provider));

			} else {

			}
		} else {
			if (locationListeners.containsKey(provider)) {

			}
		}
	}

	@SuppressWarnings("unused")
	private synchronized void unregisterLocationListener(String provider) {

		if (locationManager != null) {
			if (locationListeners.containsKey(provider)) {
				locationManager.removeUpdates(locationListeners.get(provider));
				locationListeners.remove(provider);
			} else {

			}
		} else {

		}
	}

	/**
	 * This runs on every provider change and starts updates only while launchLocationListener
	 * is in effect.
	 */
	private synchronized void updateLocationListeners() {
		if (locationManager != null) {
			// Example: turning GPS off removes its listener even after stopLocationListener;
			// turning it back on re-registers only if updatesRequested is still true.
			if (updatesRequested && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationListeners.containsKey(LocationManager.GPS_PROVIDER)) {
				registerLocationListener(LocationManager.GPS_PROVIDER);
			} else if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && locationListeners.containsKey(LocationManager.GPS_PROVIDER)) {
				unregisterLocationListener(LocationManager.GPS_PROVIDER);
			}
			if (updatesRequested && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !locationListeners.containsKey(LocationManager.NETWORK_PROVIDER)) {
				registerLocationListener(LocationManager.NETWORK_PROVIDER);
			} else if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && locationListeners.containsKey(LocationManager.NETWORK_PROVIDER)) {
				unregisterLocationListener(LocationManager.NETWORK_PROVIDER);
			}
		}
	}

	public class LocationListenerObject implements LocationListener {
		private String provider;

		public LocationListenerObject(String provider) {
			this.provider = provider;
		}

		@Override
		public void onLocationChanged(Location location) {

			if (iListener != null) {
				try {
					// A RemoteException is swallowed: the fix is dropped and iListener stays set.
					iListener.onLocationChanged(location);
				} catch (RemoteException e) {
				}
			} else {
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			// The provider argument is ignored; both providers are reconciled.
			updateLocationListeners();
		}

		@Override
		public void onProviderEnabled(String provider) {
			updateLocationListeners();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}
}
