/*
 * Builds a Road from directions-style XML, one SAX callback at a time. startElement clears the
 * text buffer and raises flags for the container elements being entered, characters appends
 * trimmed text, and endElement uses the buffer and flags to decide where the text goes. A step
 * element opens a Segment that collects instructions, points, coordinates and transit details. The
 * Segment is appended to the Road when the step closes with a description. Distance and duration
 * text outside any step become the Road's totals.
 */
package com.garleza.gps.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garleza.gps.R;
import com.garleza.gps.utils.models.GeoPoint;
import com.garleza.gps.utils.models.Road;
import com.garleza.gps.utils.models.Segment;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class KMLHandler extends DefaultHandler {

	private static final String TAG = KMLHandler.class.getName();
	
	public enum TRAVEL_MODE{TRANSIT, WALKING, DRIVING};

	/**
	 * Holds the text seen since the most recent start tag, so a parent's end tag sees its last
	 * child's text, not its own.
	 */
	private String mString;
	private Segment currentSegment = null;
	/**
	 * Switched by the start tags of start_location and end_location, so lat and lng go to the
	 * start or end coordinates of the current Segment.
	 */
	private boolean startLocation;

	private boolean insideDuration;
	private boolean insideDistance;
	private boolean insidePolyline; //inside step

	//transit
	private boolean insideVehicle;
	private boolean insideAgency;
	private boolean insideDeparture;
	private boolean insideArrival;
	private boolean insideLine;

	private AddressCleaner cleaner;
	private Context mContext;
	
	/**
	 * When true, instructions, decoded points and the Road totals are written to the log.
	 */
	private boolean DEBUG = true;
	
	/**
	 * Read by the caller once parsing ends.
	 */
	public Road mRoad;
	
	public KMLHandler(Context context) {
		mRoad = new Road();
		cleaner = new AddressCleaner(context);
		mContext = context;
	}

	@Override  
	public void startElement(String uri, String localName, 
			String name, Attributes attributes) throws SAXException {  
		if(localName.equalsIgnoreCase("step")) {
			currentSegment = new Segment();
		} else if(localName.equalsIgnoreCase("start_location")) {
			startLocation = true;
		} else if(localName.equalsIgnoreCase("end_location")) {
			startLocation = false;
		} else if(localName.equalsIgnoreCase("duration")) {
			insideDuration = true;
		} else if(localName.equalsIgnoreCase("distance")) {
			insideDistance = true;
		} else if(localName.equalsIgnoreCase("vehicle")) {
			insideVehicle = true;
		} else if(localName.equalsIgnoreCase("agency")) {
			insideAgency = true;
		} else if(localName.equalsIgnoreCase("departure_stop")) {
			insideDeparture = true;
		} else if(localName.equalsIgnoreCase("arrival_stop")) {
			insideArrival = true;
		} else if(localName.equalsIgnoreCase("line")) {
			insideLine = true;
		} else if(localName.equalsIgnoreCase("polyline")) {
			insidePolyline = true;
		}
		// Reset here so that text of an earlier element never leaks into this one.
		mString = new String();  
	}

	@Override  
	public void characters(char[] ch, int start, int length) 
			throws SAXException { 
		String chars = new String(ch, start, length).trim();
		mString = mString.concat(chars);
	}

	@Override  
	public void endElement(String uri, String localName, 
			String name) throws SAXException {  
		double latitude = 0;
		double longitude = 0;
		// Every branch, including those that clear a flag, needs non-empty buffered text, so an
		// element with no text inside it or after its last child leaves its flag set.
		if (mString.length() > 0) {
			if (localName.equalsIgnoreCase("start_address")) {
				String value = clean(mString);
				// Only the part before the first comma is kept, so the start address serves as a
				// short route name.
				value = shortAddressComa(value);
				//as a name
				mRoad.mName = value;
			} else if(localName.equalsIgnoreCase("end_address")) {
				String value = clean(mString);
				value = shortAddressComa(value);
				mRoad.mDescription = value;
			} else if(localName.equalsIgnoreCase("html_instructions")) {
				String value = clean(mString);
				currentSegment.mDescription = value;
				if(DEBUG) {
					Log.e(TAG, "endElement() - Instruction: " + value);
				}
			} else if(localName.equalsIgnoreCase("points") && insidePolyline) {
				// GPSWrapper.decode receives the trimmed text, and its result is copied into the
				// Segment's own list.
				List<GeoPoint> gPts = GPSWrapper.decode(mString.trim());
				currentSegment.mPoints = new ArrayList<GeoPoint>(gPts);
				if(DEBUG) {
					if (gPts != null && !gPts.isEmpty()) {
						Log.d(TAG, "<<<<<<<<<<<<<<<<<<<");
						for(GeoPoint latLng:gPts) {
							Log.d(TAG, "SubPoint: " + latLng.toString());
						}
						Log.d(TAG, ">>>>>>>>>>>>>>>>>>>");
					} else {
						Log.d(TAG, "null or empty");
					}
				}
			} else if(localName.equalsIgnoreCase("polyline")) {
				insidePolyline = false;
			} else if(localName.equalsIgnoreCase("duration")) {
				insideDuration = false;
			} else if(localName.equalsIgnoreCase("text") && insideDistance) {
				if(currentSegment != null) {
					currentSegment.mDistance = mString;
				} else {
					mRoad.mDistance = clean(mString);
					if(DEBUG) {
						Log.e(TAG, "Final distance=" + mRoad.mDistance);
					}
				}
			} else if(localName.equalsIgnoreCase("short_name")) {
				mString = clean(mString);
				if(insideLine) {
					currentSegment.mDescription = 	Character.toUpperCase(mContext.getResources().getString(R.string.garleza_gps_line).charAt(0))
					+ mContext.getResources().getString(R.string.garleza_gps_line).substring(1)
					+ " "
					+ mString
					+ ", "
					+ currentSegment.mDescription;
					currentSegment.mLineshortName = mString;
				} else {
					currentSegment.mDescription += " " + mString;
				}
			} else if(localName.equalsIgnoreCase("name") && !insideVehicle && !insideAgency) {
				mString = clean(mString);
				if(insideDeparture) {
					currentSegment.mDescription = currentSegment.mDescription + " " + mContext.getResources().getString(R.string.garleza_gps_of);
				}
				if(insideArrival) {
					currentSegment.mDescription = currentSegment.mDescription + " " + mContext.getResources().getString(R.string.garleza_gps_to);
				}
				currentSegment.mDescription = currentSegment.mDescription + " " + mString;

			} else if(localName.equalsIgnoreCase("num_stops")) {
				// Appends the count and the localised stops word, e.g. ", 5 stops".
				currentSegment.mDescription = currentSegment.mDescription + ", " + mString + " " + mContext.getResources().getString(R.string.garleza_gps_stops);
			} else if(localName.equalsIgnoreCase("lat") && startLocation && currentSegment != null) {
				latitude = Double.parseDouble(mString);
				currentSegment.mLatitude = latitude;
			} else if(localName.equalsIgnoreCase("lng") && startLocation && currentSegment != null) {
				longitude = Double.parseDouble(mString);
				currentSegment.mLongitude = longitude;
			} else if(localName.equalsIgnoreCase("lat") && !startLocation && currentSegment != null) {
				latitude = Double.parseDouble(mString);
				currentSegment.mLatitudeEnd = latitude;
			} else if(localName.equalsIgnoreCase("lng") && !startLocation && currentSegment != null) {
				longitude = Double.parseDouble(mString);
				currentSegment.mLongitudeEnd = longitude;
			} else if(localName.equalsIgnoreCase("step")) {
				// A step without a description is not added, and currentSegment stays set until
				// the next step starts.
				if(currentSegment != null && !TextUtils.isEmpty(currentSegment.mDescription)) {
					addSegment(currentSegment);
					currentSegment = null;
				}

			} else if(localName.equalsIgnoreCase("text") && insideDuration) {
				if(currentSegment == null) {
					mRoad.mDuration = mString;
					if(DEBUG)Log.e(TAG, "Final duration: " + mRoad.mDuration);
				} else {
					currentSegment.mDuration = mString;
				}

			} else if(localName.equalsIgnoreCase("vehicle")) {
				insideVehicle = false;

			} else if(localName.equalsIgnoreCase("agency")) {
				insideAgency = false;

			} else if(localName.equalsIgnoreCase("departure_stop")) {
				insideDeparture = false;

			} else if(localName.equalsIgnoreCase("arrival_stop")) {
				insideArrival = false;
			} else if(localName.equalsIgnoreCase("distance")) {
				insideDistance = false;
			} else if(localName.equalsIgnoreCase("line")) {
				insideLine = false;
			} else if(localName.equalsIgnoreCase("travel_mode")) {
				// Only TRANSIT and DRIVING are recognised, ignoring case; any other mode, such as
				// BICYCLING, becomes WALKING.
				TRAVEL_MODE travelMode;
				if(mString.equalsIgnoreCase("TRANSIT")) {
					travelMode = TRAVEL_MODE.TRANSIT;
				} else if(mString.equalsIgnoreCase("DRIVING")) {
					travelMode = TRAVEL_MODE.DRIVING;
				} else {
					travelMode = TRAVEL_MODE.WALKING;
				}
				currentSegment.travel_mode = travelMode;
			} else if(localName.equalsIgnoreCase("color") && currentSegment != null) {
				currentSegment.mBackgroundColor = mString;
			} else if(localName.equalsIgnoreCase("text_color") && currentSegment != null) {
				currentSegment.mTextColor = mString;
			}
		}
	}

	/**
	 * Replaces each "<...>" span with a space before AddressCleaner runs. For example, "Turn
	 * <b>left</b>" becomes "Turn  left ". The loop stops once no "<" is followed by a ">".
	 */
	private String clean(String value) {
		String beginning = "<";
		String ending = ">";
		int indexBeginning = value.indexOf(beginning);
		// Searching for ">" from the position of "<" means a ">" that comes before the first "<"
		// is left in place.
		int indexEnding = indexBeginning == -1 ? -1 : value.indexOf(ending, indexBeginning);
		while(indexBeginning != -1 && indexEnding != -1) {
			value = value.substring(0, indexBeginning).concat(" ").concat(value.substring(indexEnding + 1, value.length()));
			indexBeginning = value.indexOf(beginning);
			indexEnding = indexBeginning == -1 ? -1 : value.indexOf(ending, indexBeginning);
		}
		value = cleaner.applyClean(value);
		return value;
	}

	/**
	 * Keeps the text before the first comma, so "A, B, C" becomes "A"; text without a comma is
	 * returned unchanged.
	 */
	private String shortAddressComa(String value) {
		String coma = ",";
		int index = value.indexOf(coma);
		if(index != -1) {
			value = value.substring(0, index);
		}
		return value;
	}
	
	/**
	 * Grows the array by one per call by copying it, so n steps cost about n²/2 element copies;
	 * mRoad.mPoints must be non-null before the first call.
	 */
	public void addSegment(Segment segment) {
		Segment[] result = new Segment[mRoad.mPoints.length + 1];
		for(int i = 0; i < mRoad.mPoints.length; i++) {
			result[i] = mRoad.mPoints[i];
		}
		result[result.length - 1] = segment;
		mRoad.mPoints = result;
	}


}
