package com.garleza.gps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.loading.FragmentScreenLoading;
import com.garleza.gps.GarlezaGPS;
import com.garleza.gps.utils.GPSHelper;
import com.garleza.gps.utils.GPSManager;
import com.garleza.gps.utils.GPSWrapper;

/**
 * Screen that display a waiting message while listening to location
 * changes.
 */
public abstract class FragmentAbstractWaitingLocation extends
		FragmentScreenLoading {

	/**
	 * GPS manager used to listen to location changes
	 */
	private GPSManager gpsManager = null;

	/**
	 * Message displayed in the center of the screen while waiting the loading
	 * finish
	 */
	private String message;

	/**
	 * GPS wrapper of the parent activity
	 */
	protected GPSWrapper wrapper;

	/**
	 * Constructor
	 * 
	 * @param message
	 *            see {@property message}
	 */
	public FragmentAbstractWaitingLocation(String message) {
		// The loading screen is built with a WRAP_CONTENT size.
		super(ViewGroup.LayoutParams.WRAP_CONTENT);

		this.message = message;
	}

	/**
	 * Create view and set the waiting message
	 * 
	 * @param inflater
	 *            inflater
	 * @param container
	 *            container
	 * @param savedInstanceState
	 *            is saved instance
	 * @return the newly created view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The superclass builds the view first; the waiting message is set afterwards.
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// Set text
		setTextContent(message);

		return v;
	}

	/**
	 * Create fragment
	 * 
	 * @param savedInstanceState
	 *            is saved instance
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parent activity must be a GarlezaGPS, or this cast throws. A null manager makes the
		// listener launch and the callback calls below do nothing.
		gpsManager = ((GarlezaGPS) parent).getGpsManager();
		wrapper = ((GarlezaGPS) parent).getGPSWrapper();
	}

	/**
	 * Resume and launch location update listener. Register to location
	 * changement
	 */
	@Override
	public void onResume() {

		// Launch gps listener
		if (gpsManager != null) {
			// The location listener is launched before the callback is registered, and both happen
			// before super.onResume().
			gpsManager.launchLocationListener();
		}
		registerListener(GPSHelper.CALLBACK_TYPE.CALLBACK_REGISTER_LOCATION_CHANGE);
		super.onResume();
	}

	/**
	 * Unregister location changement listener
	 */
	@Override
	public void onPause() {

		// Uses the same listener id and type as onResume, so getListenerID must return a stable
		// value between the two.
		unregisterListener(GPSHelper.CALLBACK_TYPE.CALLBACK_REGISTER_LOCATION_CHANGE);
		super.onPause();
	}

	/**
	 * Register callback
	 * 
	 * @param callbackType
	 *            callback type to register
	 */
	protected void registerListener(GPSHelper.CALLBACK_TYPE callbackType) {
		if (gpsManager != null) {
			// The callback is built by the subclass for this type and listener id.
			gpsManager.addCallback(getCallback(callbackType, getListenerID()));
		}
	}

	/**
	 * Unregister callback
	 * 
	 * @param callbackType
	 *            callback type to unregister
	 */
	protected void unregisterListener(GPSHelper.CALLBACK_TYPE callbackType) {
		if (gpsManager != null) {
			gpsManager.deleteCallback(getListenerID(), callbackType);
		}
	}

	/**
	 * Called when fragment is started
	 */
	@Override
	public void onStart() {
		super.onStart();
		GPSWrapper wrapper = ((GarlezaGPS) parent).getGPSWrapper();
		if (wrapper == null) {
			new GPSWrapper(parent);
		}
	}

	/**
	 * Listener id used to register and unregister callbacks
	 * 
	 * @return listener id
	 */
	abstract public int getListenerID();

	/**
	 * Callback to register for the given type
	 * 
	 * @param callbackType
	 *            callback type
	 * @param listenerID
	 *            listener id
	 * @return gps callback
	 */
	abstract public GPSHelper.GPSCallback getCallback(GPSHelper.CALLBACK_TYPE callbackType,
			int listenerID);
}
