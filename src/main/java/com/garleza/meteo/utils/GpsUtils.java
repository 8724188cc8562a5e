package com.garleza.meteo.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.meteo.fragments.FragmentAskGpsActivation;
import com.garleza.meteo.fragments.FragmentMeteoMenu;
import com.garleza.utilities.UtilityBox;
import com.garleza.weather.R;

public class GpsUtils {
	
	@SuppressWarnings("unused")
	private static final String TAG = GpsUtils.class.getSimpleName();
	
	/**
	 * Cached across calls, even across contexts. Pass forceReCreateLocationManager to rebuild it
	 * from the given context.
	 */
	private static LocationManager locationManager = null;
	
	/**
	 * Check that provider that you pass to the method is enabled. Exemple of provider :
	 * <ul>
	 * 		<li>LocationManager.GPS_PROVIDER</li>
	 * 		<li>LocationManager.NETWORK_PROVIDER</li>
	 * </ul>
	 * @param provider
	 * @param context
	 * @param forceReCreateLocationManager : <ul><li>true recreates the location manager from the given context</li><li>false reuses the existing manager</li></ul>
	 * @return boolean if the specified provider is enabled
	 */
	public static boolean isProviderEnabled(String provider, Context context, boolean forceReCreateLocationManager) {
		
		if (locationManager == null || forceReCreateLocationManager)
			locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		
		// Any exception from the provider query is logged and reported as disabled.
		try {
			return locationManager.isProviderEnabled(provider);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return false;
	}
	
	
	/**
	 * Check that provider that you pass to the method is enabled. Exemple of provider :
	 * <ul>
	 * 		<li>LocationManager.GPS_PROVIDER</li>
	 * 		<li>LocationManager.NETWORK_PROVIDER</li>
	 * </ul>
	 * <br/>
	 * Do basically <code>isProviderEnabled(provider, context, false);</code>
	 * @param provider
	 * @param context
	 * @return boolean if the specified provider is enabled
	 */
	public static boolean isProviderEnabled(String provider, Context context) {
		return isProviderEnabled(provider, context, false);
	}
	
	
	/**
	 * On the Garleza ROM the user is asked to turn location on. Elsewhere the menu opens with the
	 * no-localisation titles.
	 */
	public static FragmentScreen getFragmentError(final Context context) {
		if (UtilityBox.isGarlezaRom(context))
			return new FragmentAskGpsActivation();
		else {
			return new FragmentMeteoMenu(R.array.garleza_weather_menu_fragment_menu_title_no_localisation);
		}

	}
	
	
	/**
	 * Allow you to activate the gps, this method is very arrogant and ask the activation without prompting the user.
	 * @param activity
	 * @param locationMode
	 */
	public static void activateGPS(SkeletonActivity activity, int locationMode) {
		
		// From KitKat on, the mode goes through the activity's global settings object. Older
		// releases use a custom service intent asking for the network provider.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getGarlezaGlobalSystemSettings().Location_Settings.setLocationMode(locationMode);
		}else {
			Intent i = new Intent("com.garleza.action.CHANGE_GPS_STATE");
			i.putExtra("com.garleza.extra.ENABLE", true);
			i.putExtra("com.garleza.extra.EXTRA_CONSTANTE", LocationManager.NETWORK_PROVIDER);
			final ComponentName name = activity.startService(i);
			
			
			// startService returns null when no service matches the intent, so a broadcast is
			// tried as a second route.
			if (name == null) {
				//Trying to send as broadcast
				Intent intent = new Intent("com.garleza.action.GPS");
			    intent.putExtra("com.garleza.extra.GPS_ENABLE", true);
			    activity.sendBroadcast(intent);
			}
		}
	}

}
