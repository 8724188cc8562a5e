package com.garleza.gps.utils.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.garleza.gps.utils.KMLHandler;

import java.util.ArrayList;

/**
 * Segment that have a start point, an end point (location), some points that can be drawn on the map or not 
 *
 */
public class Segment implements Parcelable {

	// name
	public String mName;
	// description
	public String mDescription;
	// Icon URL
	public String mIconUrl;
	// Latitude of the location
	public double mLatitude;
	// Longitude of the location
	public double mLongitude;
	// Latitude of end location
	public double mLatitudeEnd;
	// Longitude of end location
	public double mLongitudeEnd;
	// Points that can be drawn
	public ArrayList<GeoPoint> mPoints;
	// Distance in this leg
	public String mDistance = null;
	// Duration (in text) in this leg
	public String mDuration = null;
	// Text Color
	public String mTextColor = null;
	// Background Color
	public String mBackgroundColor = null;
	// Travel mode
	public KMLHandler.TRAVEL_MODE travel_mode = KMLHandler.TRAVEL_MODE.WALKING;
	// Line short name
	public String mLineshortName = null;
	
	public Segment() {
		
	}
	
	/**
	 * Must read the fields in exactly the order writeToParcel writes them: name, description, icon
	 * URL, start and end coordinates, then points.
	 */
	public Segment(Parcel in) {
		mName = in.readString();
		mDescription = in.readString();
		mIconUrl = in.readString();
		mLatitude = in.readDouble();
		mLongitude = in.readDouble();
		mLatitudeEnd = in.readDouble();
		mLongitudeEnd = in.readDouble();
		// GeoPoint's class loader is passed so the list elements can be rebuilt from the parcel.
		mPoints = in.readArrayList(GeoPoint.class.getClassLoader());
	}

	@Override
	public String toString() {
		return "Point [mName=" + mName + ", mDescription=" + mDescription
				+ ", mLatitude=" + mLatitude + ", mLongitude=" + mLongitude
				+ ", mLatitudeEnd=" + mLatitudeEnd
				+ ", mLongitudeEnd=" + mLongitudeEnd + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Only the fields listed here cross the parcel; distance, duration, colors, travel mode and
	 * line name come back with their field defaults.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mName);
		out.writeString(mDescription);
		out.writeString(mIconUrl);
		out.writeDouble(mLatitude);
		out.writeDouble(mLongitude);
		out.writeDouble(mLatitudeEnd);
		out.writeDouble(mLongitudeEnd);
		out.writeList(mPoints);
	}
	
	public static final Parcelable.Creator<Segment> CREATOR = new Creator<Segment>() {
		
		@Override
		public Segment[] newArray(int size) {
			return new Segment[size];
		}
		
		@Override
		public Segment createFromParcel(Parcel in) {
			return new Segment(in);
		}
	};
}
