/*
 * Builds query strings for nearby searches, next pages and place details, downloads each answer on
 * a new thread, turns the JSON into Place or PlaceDetails objects and posts the result or any
 * exception to the main looper. Network errors, error statuses and missing required JSON fields
 * all end in onError, never in a partial result. getDistance stands apart: it formats a distance
 * for display.
 */
package com.garleza.gps.utils;

import android.os.Handler;
import android.os.Looper;

import com.garleza.gps.utils.models.Place;
import com.garleza.gps.utils.models.PlaceDetails;
import com.garleza.gps.utils.models.Review;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Places around the user and a place's details from the places web service (JSON). Each request
 * runs on its own thread; the callbacks arrive on the main thread.
 */
public class PlacesUtils
{
	/** Base address of the places web service. */
	public static String PLACES_URL = "https://maps.googleapis.com/maps/api/place/";

	private static final String KEY = "YOUR_GOOGLE_API_KEY";
	private static final int RADIUS_METRES = 1000;

	public interface PlacesCallback
	{
		void onPlacesLoaded(List<Place> places, String nextPageToken);

		void onError(Exception e);
	}

	public interface DetailsCallback
	{
		void onDetailsLoaded(PlaceDetails details);

		void onError(Exception e);
	}

	/**
	 * Searches within RADIUS_METRES of the point for the given type, in the device's language; the
	 * answer's next page token can be passed to the other overload.
	 */
	public static void getPlaces(double latitude, double longitude, String type, PlacesCallback callback)
	{
		loadPlaces("nearbysearch/json?location=" + latitude + "," + longitude + "&radius=" + RADIUS_METRES + "&type=" + encode(type)
				+ "&language=" + Locale.getDefault().getLanguage() + "&key=" + KEY, callback);
	}

	public static void getPlaces(String nextPageToken, PlacesCallback callback)
	{
		// Sends only the token and the key; the location, type and language of the first request
		// are not repeated.
		loadPlaces("nearbysearch/json?pagetoken=" + encode(nextPageToken) + "&key=" + KEY, callback);
	}

	public static void getDetails(final String placeId, final DetailsCallback callback)
	{
		final String query = "details/json?place_id=" + encode(placeId) + "&language=" + Locale.getDefault().getLanguage() + "&key=" + KEY;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Any failure here, including a missing result object, is posted to onError
					// instead.
					final PlaceDetails details = readDetails(new JSONObject(download(query)).getJSONObject("result"));
					post(new Runnable()
					{
						@Override
						public void run()
						{
							callback.onDetailsLoaded(details);
						}
					});
				}
				catch (final Exception e)
				{
					post(new Runnable()
					{
						@Override
						public void run()
						{
							callback.onError(e);
						}
					});
				}
			}
		}).start();
	}

	/** The distance between two points, led by its separator: ", 250 metres" or ", 1.3 miles" ("imperial"). */
	public static String getDistance(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude, String units)
	{
		float[] result = new float[1];
		android.location.Location.distanceBetween(fromLatitude, fromLongitude, toLatitude, toLongitude, result);
		double metres = result[0];
		if ("imperial".equals(units))
		{
			double miles = metres / 1609.344;
			// Below 0.1 miles the distance is given in feet: 100 m gives ", 328 feet", 3000 m
			// gives ", 1.9 miles".
			return miles < 0.1 ? String.format(Locale.US, ", %d feet", Math.round(metres * 3.28084)) : String.format(Locale.US, ", %.1f miles", miles);
		}
		// Locale.US keeps the decimal point: 250 m gives ", 250 metres", 1300 m gives ", 1.3
		// kilometres".
		return metres < 1000 ? String.format(Locale.US, ", %d metres", Math.round(metres)) : String.format(Locale.US, ", %.1f kilometres", metres / 1000);
	}

	private static void loadPlaces(final String query, final PlacesCallback callback)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					JSONObject answer = new JSONObject(download(query));
					JSONArray results = answer.getJSONArray("results");
					final List<Place> places = new ArrayList<Place>();
					for (int i = 0; i < results.length(); i++)
					{
						JSONObject result = results.getJSONObject(i);
						JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
						JSONObject hours = result.optJSONObject("opening_hours");
						// name, geometry and place_id are required and a missing one fails the
						// whole page; rating is kept as a string or null, and the two booleans
						// tell whether open_now was given and what it was.
						places.add(new Place(result.getString("name"), result.has("rating") ? result.getString("rating") : null,
								location.getDouble("lat"), location.getDouble("lng"), hours != null && hours.has("open_now"),
								hours != null && hours.optBoolean("open_now"), result.getString("place_id")));
					}
					// Null when the answer has no further page.
					final String nextPageToken = answer.optString("next_page_token", null);
					post(new Runnable()
					{
						@Override
						public void run()
						{
							callback.onPlacesLoaded(places, nextPageToken);
						}
					});
				}
				catch (final Exception e)
				{
					post(new Runnable()
					{
						@Override
						public void run()
						{
							callback.onError(e);
						}
					});
				}
			}
		}).start();
	}

	private static PlaceDetails readDetails(JSONObject result) throws Exception
	{
		JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
		JSONObject hours = result.optJSONObject("opening_hours");
		String[] weekdays = null;
		// weekdays stays null without opening hours text, while reviews becomes an empty array
		// when absent.
		if (hours != null && hours.has("weekday_text"))
		{
			JSONArray text = hours.getJSONArray("weekday_text");
			weekdays = new String[text.length()];
			for (int i = 0; i < text.length(); i++)
			{
				weekdays[i] = text.getString(i);
			}
		}
		JSONArray reviewArray = result.optJSONArray("reviews");
		Review[] reviews = new Review[reviewArray == null ? 0 : reviewArray.length()];
		for (int i = 0; i < reviews.length; i++)
		{
			JSONObject review = reviewArray.getJSONObject(i);
			// optString without a fallback gives an empty string for a missing review field.
			reviews[i] = new Review(review.optString("author_name"), review.optString("rating"), review.optString("text"));
		}
		return new PlaceDetails(result.getString("place_id"), result.getString("name"), result.optString("formatted_address", null),
				result.optString("formatted_phone_number", null), location.getDouble("lat"), location.getDouble("lng"), weekdays,
				result.optString("website", null), reviews);
	}

	private static String download(String query) throws Exception
	{
		// An error status makes getInputStream throw, so such answers reach onError rather than
		// the JSON parser.
		HttpURLConnection conn = (HttpURLConnection) new URL(PLACES_URL + query).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try (InputStream in = conn.getInputStream())
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n >= 0; n = in.read(buffer))
			{
				out.write(buffer, 0, n);
			}
			// The body is gathered in 4 KB reads and decoded as UTF-8 only once complete, so
			// multi-byte characters split across reads stay intact.
			return out.toString("UTF-8");
		}
		finally
		{
			// Runs after the stream is closed, on success and on failure.
			conn.disconnect();
		}
	}

	private static String encode(String value)
	{
		try
		{
			// A null value is sent as an empty string; UTF-8 is always supported, so the exception
			// branch is not expected to run.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static void post(Runnable runnable)
	{
		// Callbacks therefore run on the main thread, in the order posted, and may touch views.
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
