/*
 * Binds to GPSService and sends launch and stop requests for location updates over the binder,
 * holding them in a queue until the binding completes. Once connected, the manager registers its
 * own ConnectionManager as the service's listener and passes each location it receives to every
 * registered callback of the location-change type. The callback list is shared between the app
 * side and the binder callback, so it is guarded by callbacksLock. The constructor starts the
 * binding, and destroy() clears all state and unbinds.
 */
package com.garleza.gps.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.garleza.gps.aidl.IGPSListener;
import com.garleza.gps.aidl.IGPSGarleza;
import com.garleza.gps.services.GPSService;
import com.garleza.gps.utils.GPSHelper.CALLBACK_TYPE;
import com.garleza.gps.utils.GPSHelper.GPSCallback;
import com.garleza.gps.utils.GPSHelper.QUEUE_ACTION;

import java.util.ArrayList;

public class GPSManager {

	private Context context;
	/**
	 * Used twice: as the ServiceConnection for bindService and as the listener stub the service
	 * calls back with locations.
	 */
	private ConnectionManager iCManager;
	private String provider = LocationManager.GPS_PROVIDER;
	/**
	 * Set only in onServiceConnected and reset in onServiceDisconnected. Each request checks it to
	 * decide between sending now and queuing.
	 */
	IGPSGarleza igpsGarleza;

	private ArrayList<GPSCallback> callbacks;
	/**
	 * Static, so all GPSManager instances share this one lock.
	 */
	static final Object callbacksLock = new Object();
	
	/**
	 * Keeps requests made while unbound, in call order. They are replayed and cleared on
	 * connection.
	 */
	private ArrayList<QUEUE_ACTION> waitingQueue;

	public GPSManager(Context context) {
		this.context = context;
		this.iCManager = new ConnectionManager();
		callbacks = new ArrayList<GPSHelper.GPSCallback>();
		waitingQueue = new ArrayList<GPSHelper.QUEUE_ACTION>();

		Intent intent = new Intent(this.context, GPSService.class);
		// Binding is asynchronous, so igpsGarleza stays null until onServiceConnected runs.
		this.context.bindService(intent, iCManager, Context.BIND_AUTO_CREATE);
	}
	
	public void destroy() {
		synchronized (callbacksLock) {
			callbacks.clear();
		}
		waitingQueue.clear();
		// Runs before unbindService so the service still receives the stop while bound. If binding
		// never completed, the stop is only queued.
		stopLocationListener();

		this.context.unbindService(iCManager);
	}

	public void launchLocationListener() {
		if (igpsGarleza != null) {
			try {
				// Sent even when the GPS provider is off: the service skips disabled providers and
				// adds them when they are turned on, as long as this request stands.
				igpsGarleza.launchLocationListener();
			} catch (RemoteException e) {
				Log.e("GPSManager", "", e);
			}
		} else {
			waitingQueue.add(QUEUE_ACTION.LAUNCH_LOCATION_LISTENER);
		}
	}

	public void stopLocationListener() {
		if (igpsGarleza != null) {
			try {
				igpsGarleza.stopLocationListener();
			} catch (RemoteException e) {
				Log.e("GPSManager", "", e);
			}
		} else {
			waitingQueue.add(QUEUE_ACTION.STOP_LOCATION_LISTENER);
		}
	}

	public boolean isGpsProviderEnabled() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// The provider is fixed to GPS_PROVIDER. This reads the system setting directly and does
		// not depend on the service binding.
		return lm.isProviderEnabled(provider);
	}

	public void addCallback(GPSCallback callback) {
		synchronized (callbacksLock) {
			callbacks.add(callback);
		}
	}

	public void deleteCallback(int idFragment, CALLBACK_TYPE type) {
		synchronized (callbacksLock) {
			if (callbacks != null && !callbacks.isEmpty()) {
				// Walks backwards so a removal does not shift indices not yet visited. Every
				// callback matching both id and type is removed.
				for (int i = callbacks.size() - 1; i >= 0; i--) {
					GPSCallback callback = callbacks.get(i);
					if (callback.getId() == idFragment && type == callback.getType()) {
						callbacks.remove(callback);
					}
				}

				// Reached only when the list was non-empty on entry, so the listener stops when
				// the last callback leaves.
				if (callbacks.size() == 0) {
					stopLocationListener();
				}
			}
		}
	}

	class ConnectionManager extends IGPSListener.Stub implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			igpsGarleza = IGPSGarleza.Stub.asInterface(service);

			try {
				// Registering iCManager is what routes the service's updates into
				// onLocationChanged below.
				igpsGarleza.registerListener(iCManager);
			} catch (RemoteException e) {
				Log.e("GPSManager", "", e);
			}
			
			// igpsGarleza is already set here, so each replayed call goes straight to the service
			// instead of re-queuing. For example, a queued launch followed by a stop reaches the
			// service as launch, then stop.
			for (QUEUE_ACTION action : waitingQueue) {
				switch (action) {
				case LAUNCH_LOCATION_LISTENER:
					launchLocationListener();
					break;
				case STOP_LOCATION_LISTENER:
					stopLocationListener();
					break;

				default:
					break;
				}
			}
			waitingQueue.clear();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Requests made after this point go back into waitingQueue until the next connection.
			igpsGarleza = null;
		}

		@Override
		public void onLocationChanged(Location location) throws RemoteException {
			// The lock is held during dispatch. Because the lock is reentrant, a callback may
			// add or delete callbacks from inside onLocationChangeListener, so a copy is iterated.
			synchronized (callbacksLock) {
				for (GPSCallback callback : new ArrayList<GPSCallback>(callbacks)) {
					if (callback.getType() == CALLBACK_TYPE.CALLBACK_REGISTER_LOCATION_CHANGE) {
						callback.onLocationChangeListener(location);
					}
				}
			}
		}
	}
}
