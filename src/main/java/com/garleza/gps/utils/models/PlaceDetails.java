/*
 * Holds the details of one place, all set once in the constructor: id, name, address, phone,
 * coordinates, opening weekday strings, website and reviews. Getters read the fields back; the
 * place id has no getter and appears only in toString.
 */
package com.garleza.gps.utils.models;

import java.util.Arrays;

public class PlaceDetails {
	
	private String mPlace_id;
	private String mName;
	private String mAddress;
	private String mPhone;
	private double mLatitude;
	private double mLongitude;
	private String[] mOpening_weekdays;
	private String website;
	private Review[] reviews;
	
	public PlaceDetails(String place_id, String name, String address,
			String phone, double latitude, double longitude,
			String[] opening_weekdays, String website, Review[] reviews) {
		super();
		mPlace_id = place_id;
		mName = name;
		mAddress = address;
		mPhone = phone;
		mLatitude = latitude;
		mLongitude = longitude;
		// The weekday and review arrays are stored and returned as the same references, so a later
		// change through the caller's array or through a getter's result shows up here too.
		mOpening_weekdays = opening_weekdays;
		this.website = website;
		this.reviews = reviews;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getAddress() {
		return mAddress;
	}
	
	public String getPhone() {
		return mPhone;
	}
	
	public double getLatitude() {
		return mLatitude;
	}
	
	public double getLongitude() {
		return mLongitude;
	}
	
	public String[] getOpening_weekdays() {
		return mOpening_weekdays;
	}
	
	public String getWebsite() {
		return website;
	}
	
	public Review[] getReviews() {
		return reviews;
	}
	
	@Override
	public String toString() {
		return "PlaceDetails [mPlace_id=" + mPlace_id + ", mName=" + mName
				+ ", mAddress=" + mAddress + ", mPhone=" + mPhone
				+ ", mLatitude=" + mLatitude + ", mLongitude=" + mLongitude
				+ ", mOpening_weekdays=" + Arrays.toString(mOpening_weekdays)
				+ ", website=" + website + ", reviews="
				+ Arrays.toString(reviews) + "]";
	}
}
