package com.garleza.gps.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.garleza.gps.R;
import com.garleza.gps.utils.GPSHelper.ALIGNEMENT;
import com.garleza.gps.utils.models.GeoPoint;
import com.garleza.gps.utils.models.Road;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Holds a trip's start and destination addresses and builds directions-service URLs from them or
 * from raw coordinates. It also fetches a Road from a URL or a KML file. Static helpers read house
 * numbers, compare bearings and pick string-array resources for spoken guidance, and decode
 * encoded polylines into GeoPoints. As a Parcelable, only the mData int is written, so a wrapper
 * rebuilt from a Parcel has no context and no addresses.
 */
public class GPSWrapper implements Parcelable {

	/** Base URL of the directions web service. */
	public static String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/xml?mode=";

	private Context mContext;
	private Address startAddress;
	private Address destAddress;

	/**
	 * Static, so every instance shares the most recently started extractor, and each
	 * obtainRoadFromURL call replaces it.
	 */
	private static RoadExtractor task;

	public GPSWrapper(Context context) {
		mContext = context;
	}

	public Address getStartAddress() {
		return startAddress;
	}

	public void setStartAddress(Address startAddress) {
		this.startAddress = startAddress;
	}

	public Address getDestAddress() {
		return destAddress;
	}

	public void setDestAddress(Address destAddress) {
		this.destAddress = destAddress;
	}

	public void clearAddresses() {
		setStartAddress(null);
		setDestAddress(null);
	}

	public static int chooseBestProximityNumber(int featureCurrent) {
		// Mapping by case: 0 or negative gives -1, 1 gives 7, 2 gives 8, and anything above 2
		// gives 2 if even and 1 if odd. For example, 5 gives 1 and 6 gives 2.
		int featureReturn = -1;

		if (featureCurrent <= 0) {
			featureReturn = -1;
		} else if (featureCurrent > 2) {
			featureReturn = (featureCurrent % 2 == 0) ? 2 : 1;
		} else {
			featureReturn = (featureCurrent > 1) ? 8 : 7;
		}

		return featureReturn;
	}

	public static int extractNumber(Address address) {
		int number = -1;

		// Reads only the leading decimal digits of the feature name. "12B" gives 12, while "B12",
		// an empty string or a null name gives -1.
		String feature = address.getFeatureName();
		if (feature != null) {
			int size = feature.length();
			int position = 0;
			while (position < size) {
				// 48 and 57 are the character codes of '0' and '9'.
				if (feature.charAt(position) < 48 || feature.charAt(position) > 57) {
					break;
				}
				position++;
			}

			if (position != 0) {
				number = Integer.parseInt(feature.substring(0, position));
			}
		}

		return number;
	}

	/* COMPUTE DIRECTION */

	public static ALIGNEMENT bearingsToAlignment(float currentBearing, float roadBearing) {
		float alpha = currentBearing;
		float beta = roadBearing;

		// Adding 360 keeps the operand non-negative for bearings in 0..360, so the remainder lies
		// in 0..360. For example, current 10 and road 350 give (10-350+360)%360 = 20, which is
		// aligned. Current 180 and road 0 give 180, which is opposed.
		float deltaAngle = (alpha - beta + 360) % 360;

		// Within 55 degrees either side of the road bearing counts as aligned, and within 55
		// degrees of the reverse counts as opposed. The bands between them are undetermined.
		if (deltaAngle < 55 || deltaAngle > 305) {
			return ALIGNEMENT.ALIGNED;
		} else if (deltaAngle > 125 && deltaAngle < 235) {
			return ALIGNEMENT.OPPOSED;
		}
		return ALIGNEMENT.UNDETERMINED;
	}

	/*
	 * return int array resources when you want vocal guidance
	 */
	public static int getResAlignement(ALIGNEMENT res, int numero) {
		// Numbers below 3 and above 2 send the same alignment to opposite arrays. Aligned with
		// number 5 gives increasing_right, while aligned with 1 gives decreasing_left. A number of
		// 0 falls into the below-3 branch.
		if (res == ALIGNEMENT.UNDETERMINED || numero == -1) {
			return -1;
		}

		if (numero < 3) {
			if (res == ALIGNEMENT.ALIGNED) {
				return R.array.garleza_gps_orientation_decreasing_left;
			} else if (res == ALIGNEMENT.OPPOSED) {
				return R.array.garleza_gps_orientation_increasing_right;
			}
		}

		if (numero > 2) {
			if (res == ALIGNEMENT.ALIGNED) {
				return R.array.garleza_gps_orientation_increasing_right;
			} else if (res == ALIGNEMENT.OPPOSED) {
				return R.array.garleza_gps_orientation_decreasing_left;
			}
		}

		return -1;
	}

	/*
	 * return int array resources when you want vocal guidance
	 */
	public static int getOddEven(ALIGNEMENT res, int numero) {
		// Uses the same split as getResAlignement, but between the odd and even arrays. Aligned
		// with 1 gives odd_right, while aligned with 4 gives even_right.
		if (res == ALIGNEMENT.UNDETERMINED || numero == -1) {
			return -1;
		}

		if (numero < 3) {
			if (res == ALIGNEMENT.ALIGNED) {
				return R.array.garleza_gps_odd_right;
			} else if (res == ALIGNEMENT.OPPOSED) {
				return R.array.garleza_gps_even_right;
			}
		}

		if (numero > 2) {
			if (res == ALIGNEMENT.ALIGNED) {
				return R.array.garleza_gps_even_right;
			} else if (res == ALIGNEMENT.OPPOSED) {
				return R.array.garleza_gps_odd_right;
			}
		}

		return -1;
	}

	public String getUrl(double fromLat, double fromLon, double toLat, double toLong, String myPref) {
		StringBuffer urlString = new StringBuffer();
		urlString.append(DIRECTIONS_URL);

		String locale = Locale.getDefault().getLanguage();
		SharedPreferences prefs = mContext.getSharedPreferences("gps_preference", Context.MODE_PRIVATE);
		String travel_mode = myPref;
		// Falls back to the unit string resource when the "typeofunits" preference is unset.
		String units_choice = prefs.getString("typeofunits", mContext.getResources().getString(R.string.garleza_gps_unit_mesure));

		// myPref must be non-null. Only "transit" adds a departure time, which is the current time
		// in whole seconds (12,345 ms becomes 12).
		if (travel_mode.equals("transit")) {
			long timeInSeconds = System.currentTimeMillis() / 1000L;
			travel_mode += "&departure_time=" + timeInSeconds;
		}

		urlString.append(travel_mode);
		urlString.append("&units=" + units_choice);
		urlString.append("&language=" + locale);
		urlString.append("&origin=");
		urlString.append(Double.toString(fromLat));
		urlString.append(",");
		urlString.append(Double.toString(fromLon));
		urlString.append("&destination=");

		// -1 for both values is the marker sent by the shorter overloads. It means the destination
		// comes from destAddress, which must then be set. The address lines are preferred when a
		// feature name exists, and coordinates are used otherwise.
		if (toLat != -1 && toLong != -1) { // Lat,Long
			urlString.append(toLat);
			urlString.append(",");
			urlString.append(toLong);
		} else if (destAddress.getFeatureName() != null && GPSWrapper.getFullAddress(destAddress) != null) { // Address Line
			urlString.append(URLEncoder.encode(GPSWrapper.getFullAddress(destAddress)));
		} else { // Lat,Long
			urlString.append(Double.toString(destAddress.getLatitude()));
			urlString.append(",");
			urlString.append(Double.toString(destAddress.getLongitude()));
		}

		urlString.append("&sensor=true");
		appendKey(urlString);

		return urlString.toString();
	}

	public String getUrl(double fromLat, double fromLon, String myPref) {
		return getUrl(fromLat, fromLon, -1, -1, myPref);
	}

	public String getUrl(String myPref) {
		// startAddress must be set before this overload is called.
		return getUrl(startAddress.getLatitude(), startAddress.getLongitude(), myPref);
	}

	private void appendKey(StringBuffer buffer) {
		buffer.append("&key=");
		buffer.append("YOUR_GOOGLE_API_KEY");
	}

	/*
	 * return Address Line
	 */
	public static String getFullAddress(Address startAddress) {
		// Joins address lines from index 0 up to the first null, each followed by a space. Lines
		// "1 Main St" and "Town" give "1 Main St Town ". No lines, or only blank ones, give null.
		String fullAddress = "";
		boolean more = true;
		int index = 0;

		while (more) {
			if (startAddress.getAddressLine(index) != null) {
				fullAddress += startAddress.getAddressLine(index);
				fullAddress += " ";
			} else {
				more = false;
			}
			index++;
		}

		if (fullAddress.trim().equals("")) {
			fullAddress = null;
		}

		return fullAddress;
	}

	public Road obtainRoadFromURL(String url) {

		// Both extractors are started on the same URL, but only RoadExtractor is waited on. get()
		// blocks the caller until it finishes. Failures are logged and give null.
		task = new RoadExtractor(url, mContext);
		KMLExtractor kmlExtractor = new KMLExtractor();
		Road mRoad = null;

		try {
			task.execute();
			kmlExtractor.execute(url);
		} catch (Throwable e) {
			Log.e("GPSWrapper", "", e);
		}

		try {
			mRoad = task.get();
		} catch (InterruptedException e) {
			Log.e("GPSWrapper", "", e);
		} catch (ExecutionException e) {
			Log.e("GPSWrapper", "", e);
		} catch (CancellationException e) {
			Log.e("GPSWrapper", "", e);
		}

		return mRoad;
	}

	public static Road obtainRoadFromKML(String filePath, Context mContext) {
		Road mRoad = null;
		File file = new File(filePath);
		// A missing file gives null without calling the parser.
		if (file.exists()) {
			mRoad = KMLExtractor.fromKMLToRoad(file, mContext);
		}
		return mRoad;
	}

	/**
	 * Each value is a run of 5-bit groups stored as characters offset by 63, where 0x20 marks that
	 * another group follows. Values are deltas added to running totals and scaled by 1e-5. For
	 * example, "A?" gives 'A'-63 = 2, then 1, so the point is (0.00001, 0).
	 */
	public static List<GeoPoint> decode(String encoded) {

		List<GeoPoint> poly = new ArrayList<GeoPoint>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;

		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// The lowest bit holds the sign. Result 2 gives 1, and result 3 gives ~1 = -2.
			int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			GeoPoint p = new GeoPoint(lat * 1e-05, lng * 1e-05);
			poly.add(p);
		}

		return poly;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The only state that goes through a Parcel. It is not set by the public constructor.
	 */
	private int mData;

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mData);
	}

	public static final Parcelable.Creator<GPSWrapper> CREATOR = new Parcelable.Creator<GPSWrapper>() {
		public GPSWrapper createFromParcel(Parcel in) {
			return new GPSWrapper(in);
		}

		public GPSWrapper[] newArray(int size) {
			return new GPSWrapper[size];
		}
	};

	private GPSWrapper(Parcel in) {
		mData = in.readInt();
	}
}
