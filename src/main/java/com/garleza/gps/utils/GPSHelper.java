package com.garleza.gps.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPSHelper {

	/** Base URL of the geocoding web service. */
	public static String GEOCODE_URL = "https://maps.googleapis.com/maps/api/geocode/json?";

	public interface GPSCallback {
		public abstract void onLocationChangeListener(Location location);

		public int getId();

		public CALLBACK_TYPE getType();
	}

	public enum INPUT_MODE {
		START, DESTINATION, FAVORITE
	}

	public enum ALIGNEMENT {
		ALIGNED, OPPOSED, UNDETERMINED
	}

	public enum QUEUE_ACTION {
		LAUNCH_LOCATION_LISTENER, STOP_LOCATION_LISTENER
	}

	public enum CALLBACK_TYPE {
		CALLBACK_REGISTER_LOCATION_CHANGE
	}

	/**
	 * Geocodes one address in the background. Mode 0 takes a query string in params[0]. Mode 1
	 * takes latitude and longitude as boxed Doubles in params[0] and params[1]. Returns null when
	 * nothing is found.
	 */
	public static class AddressFactory extends AsyncTask<Object, String, Address> {

		private Context context;
		private int mode;

		public AddressFactory(Context context, int mode) {
			this.context = context;
			this.mode = mode;
		}

		@Override
		protected Address doInBackground(Object... params) {

			Address mAddress = null;

			Geocoder gc = new Geocoder(context);

			// Cancellation is checked only once, before the lookup starts.
			if (isCancelled()) {
				return null;
			}

			try {
				List<Address> addresses = null;
				// Asks for up to six matches, but only the first one is ever returned.
				if (mode == 0) {
					// Search address from string
					addresses = gc.getFromLocationName((String) params[0], 6);
				} else if (mode == 1) {
					// Search address from latitude/longitude
					addresses = gc.getFromLocation((double) params[0], (double) params[1], 6);
				}

				if (addresses != null && addresses.size() != 0) {
					return addresses.get(0);
				}
				// The web geocoding fallback is only used when the Geocoder fails
				if (addresses != null) {
					return null;
				}
			} catch (IOException e) {
				// Only an IOException or a null result from the Geocoder reaches the web geocoding
				// request below. A successful lookup returns before it.
				Log.e("GPSHelper", "", e);
			}

			String jsonURL = GEOCODE_URL;

			String addressFrom = null;
			if (mode == 0) {
				try {
					addressFrom = URLEncoder.encode((String) params[0], "UTF-8");
					jsonURL += "address=" + addressFrom;
				} catch (UnsupportedEncodingException e) {
					Log.e("GPSHelper", "", e);
					return null;
				}
			} else if (mode == 1) {
				jsonURL += "latlng=" + String.valueOf(params[0]) + "," + String.valueOf(params[1]);
			}

			// Appends the full locale string, for example "fr_FR", not only the language code.
			jsonURL += "&language=" +Locale.getDefault();

			jsonURL = appendKey(jsonURL);

			StringBuilder result = new StringBuilder();

			BufferedReader bufferedReader = null;
			try {
				URL url = new URL(jsonURL);

				URLConnection conn = (HttpURLConnection) url.openConnection();
				InputStream inputStream = new BufferedInputStream(conn.getInputStream());

				bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

				String line;

				while ((line = bufferedReader.readLine()) != null) {
					result.append(line);
				}
			} catch (Exception e) {
				Log.e("GPSHelper", "", e);
				return null;
			} finally {
				if (bufferedReader != null) {
					try {
						bufferedReader.close();
					} catch (IOException e) {
						Log.e("GPSHelper", "", e);
						return null;
					}
				}
			}

			if (TextUtils.isEmpty(result.toString())) {
				return null;
			}

			try {
				JSONObject jsonObject = new JSONObject(result.toString());

				JSONArray jsonArray = jsonObject.getJSONArray("results");

				if (jsonArray == null || jsonArray.length() == 0) {
					return null;
				}

				JSONObject firstElement = jsonArray.getJSONObject(0);

				JSONObject geometry = firstElement.getJSONObject("geometry");

				String formattedAddress = "";
				if (firstElement.has("formatted_address")) {
					formattedAddress = firstElement.getString("formatted_address");
				}

				if (geometry != null) {
					double lat = geometry.getJSONObject("location").getDouble("lat");
					double lng = geometry.getJSONObject("location").getDouble("lng");

					mAddress = new Address(Locale.getDefault());
					if (!TextUtils.isEmpty(formattedAddress)) {
						mAddress.setAddressLine(0, formattedAddress);
					}
					mAddress.setLatitude(lat);
					mAddress.setLongitude(lng);
				} else {
					return null;
				}
			} catch (JSONException e) {
				Log.e("GPSHelper", "", e);
				return null;
			}

			return mAddress;
		}

		private String appendKey(String jsonURL) {
			jsonURL += "&key=";
			jsonURL += "YOUR_GOOGLE_API_KEY";
			return jsonURL;
		}
	}

	/** Determines whether one Location reading is better than the current Location fix
	 * @param location  The new Location that you want to evaluate
	 * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	 */
	public static boolean isBetterLocation(Location location, Location currentBestLocation) {
		boolean isBetter = false;

		// 1000 * 60 * 2 = 120000 ms.
		int TWO_MINUTES = 1000 * 60 * 2;

		// location must be non-null; only the current fix may be null.
		if (currentBestLocation == null) {
			// A new location is always better than no location
			isBetter = true;
		} else {

			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			// If it's significantly newer, use it
			if (isSignificantlyNewer) {
				isBetter = true;
				// If the new location is more than two minutes older, it must be worse
			} else if (isSignificantlyOlder) {
				isBetter = false;
			} else {

				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				// A newer fix from the same provider is still accepted when it is up to 200 m less
				// accurate.
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

				// Determine location quality using a combination of timeliness and accuracy
				if (isMoreAccurate) {
					isBetter = true;
				} else if (isNewer && !isLessAccurate) {
					isBetter = true;
				} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
					isBetter = true;
				}
			}
		}

		return isBetter;
	}

	/** Checks whether two providers are the same */
	public static boolean isSameProvider(String provider1, String provider2) {
		// Two null providers are treated as the same.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	public static void activateGPS(Context context) {
		Intent intent = new Intent("com.garleza.action.CHANGE_GPS_STATE");
		intent.putExtra("com.garleza.extra.ENABLE", true);
		intent.putExtra("com.garleza.extra.EXTRA_CONSTANTE", "gps");
		// startService returns null (or throws on newer platforms) when no service handles the
		// action. The same request is then sent as a broadcast instead.
		ComponentName cn = null;
		try {
			cn = context.startService(intent);
		} catch (IllegalArgumentException e) {
			Log.e("GPSHelper", "", e);
		}

		if (cn == null) {
			Intent broadcastIntent = new Intent("com.garleza.action.GPS");
			broadcastIntent.putExtra("com.garleza.extra.GPS_ENABLE", true);
			context.sendBroadcast(broadcastIntent);
		}
	}
}
