/*
 * Immutable value holder for one saved address row: id, description, coordinates and alias are set
 * once in the constructor and only read afterwards.
 */
package com.garleza.gps.fragments.favorite;

public class FavoriteAddress {

	private long id;
	private String mDescription;
	private double lat;
	private double lon;
	private String mAlias;
	
	public FavoriteAddress(long id, String description, double lat, double lon,String alias) {
		super();
		this.id = id;
		this.mDescription = description;
		this.lat = lat;
		this.lon = lon;
		this.mAlias = alias;
	}

	public long getId() {
		return id;
	}

	public String getDescription() {
		return mDescription;
	}

	/**
	 * Converting the object to a string gives the description, so any text display shows it rather
	 * than the alias.
	 */
	public String toString() {
		return mDescription;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public String getAlias() {
		return mAlias;
	}
}
