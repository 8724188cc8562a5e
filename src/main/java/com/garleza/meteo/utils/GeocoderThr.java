/*
 * Runs a forward geocoding lookup of a place name on its own thread and reports to the given
 * handler, so the outcome is handled on the handler's thread. Each run posts the start message
 * first, then one outcome message.
 */
package com.garleza.meteo.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.garleza.meteo.fragments.FragmentGeocoderLoading;

import java.io.IOException;
import java.util.List;

public class GeocoderThr extends Thread {

	/**
	 * Caps the number of results requested from getFromLocationName.
	 */
	private final int NB_MAX_RESULTS = 2;
	private Geocoder geo = null;
	private Context context = null;
	private List<Address> listAddr = null;
	private String location = null;
	private FragmentGeocoderLoading.HandlerFrangmentChooseCity handler = null;
	
	public GeocoderThr(Context _context, String _location, FragmentGeocoderLoading.HandlerFrangmentChooseCity _handler) {
		context = _context;
		handler = _handler;
		location = _location;
		// Geocoder(Context) uses the default locale for the results.
		geo = new Geocoder(context);
	}
	
	// message 2 : loading started
	// message 0 : results found (the address list is sent with it)
	// message 1 : no results or geocoder error
	@Override
	public void run() {
		try {
			
			handler.sendMessage(handler.obtainMessage(2));
			
			listAddr = geo.getFromLocationName(location, NB_MAX_RESULTS);
			
			// A null list and an empty list are both reported as no result.
			if (listAddr == null || listAddr.size() < 1) {
				
				handler.sendMessage(handler.obtainMessage(1));
				
			}else {
				
				handler.sendMessage(handler.obtainMessage(0, listAddr));
				
			}
		} catch (IOException e) {
			e.printStackTrace();
			
			handler.sendMessage(handler.obtainMessage(1));
			
		}
	}
	
}
