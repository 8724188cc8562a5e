/*
 * Holds a latitude and longitude in public mutable fields; it is written to and rebuilt from a
 * Parcel as two doubles, latitude first.
 */
package com.garleza.gps.utils.models;

import android.os.Parcel;
import android.os.Parcelable;

/** A point on the earth, in degrees; it travels in a Segment's parcel. */
public class GeoPoint implements Parcelable
{
	public double latitude;
	public double longitude;

	public GeoPoint(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString()
	{
		// Gives "lat,lng", as in "48.85,2.35".
		return latitude + "," + longitude;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeDouble(latitude);
		out.writeDouble(longitude);
	}

	public static final Parcelable.Creator<GeoPoint> CREATOR = new Parcelable.Creator<GeoPoint>()
	{
		@Override
		public GeoPoint createFromParcel(Parcel in)
		{
			// Java evaluates arguments left to right, so the first double read becomes the
			// latitude, matching the order of writeToParcel.
			return new GeoPoint(in.readDouble(), in.readDouble());
		}

		@Override
		public GeoPoint[] newArray(int size)
		{
			return new GeoPoint[size];
		}
	};
}
