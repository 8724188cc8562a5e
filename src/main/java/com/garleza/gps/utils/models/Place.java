/*
 * Holds one place as set by its constructor: name, rating as text, coordinates, an open-now status
 * with a separate filled flag, and a place id. The getters only read these fields, and toString
 * prints all seven.
 */
package com.garleza.gps.utils.models;

public class Place {
	private String name;
	private String rating;
	private double latitude;
	private double longitude;
	/**
	 * The false initializer has no lasting effect, because the single constructor always assigns
	 * this field; openNow is stored as given whatever this flag holds.
	 */
	private boolean isOpenStatusFilled = false;
	private boolean openNow;
	private String placeId;

	public Place(String name, String rating, double latitude, double longitude, boolean isOpenStatusFilled, boolean openNow, String placeId) {
		super();
		this.name = name;
		this.rating = rating;
		this.latitude = latitude;
		this.longitude = longitude;
		this.isOpenStatusFilled = isOpenStatusFilled;
		this.openNow = openNow;
		this.placeId = placeId;
	}
	
	public boolean isOpenNow() {
		return openNow;
	}
	
	public String getName() {
		return name;
	}
	public String getRating() {
		return rating;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	
	public boolean isOpenStatusFilled() {
		return isOpenStatusFilled;
	}
	
	public String getPlaceId() {
		return placeId;
	}
	
	@Override
	public String toString() {
		return "Place [name=" + name + ", rating=" + rating + ", latitude="
				+ latitude + ", longitude=" + longitude
				+ ", isOpenStatusFilled=" + isOpenStatusFilled + ", openNow="
				+ openNow + ", placeId=" + placeId + "]";
	}
}
