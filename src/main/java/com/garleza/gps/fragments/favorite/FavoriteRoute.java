/*
 * Plain holder for one routes row, with public mutable fields that the migration code reads
 * directly. Travel mode, language and units default to empty strings and the kml path to null, but
 * the only constructor overwrites them all.
 */
package com.garleza.gps.fragments.favorite;

public class FavoriteRoute {

	public long id;
	public String mDescription;
	public double lat_start;
	public double long_start;
	public double lat_dest;
	public double long_dest;
	public String travel_mode = "";
	public String language = "";
	public String units = "";
	public String kmlpath = null;
	public String mAlias;
	public String mDescriptionDeparture;
	public String mDescriptionEnd;
	
	public FavoriteRoute(long id, String description, 
			double lat_start, double long_start, 
			double lat_dest, double long_dest, 
			String travel_mode, String language, String units, String kmlpath, String alias, String originTitle, String destTitle) {
		super();
		this.id = id;
		this.mDescription = description;
		this.lat_start = lat_start;
		this.long_start = long_start;
		this.lat_dest = lat_dest;
		this.long_dest = long_dest;
		this.travel_mode = travel_mode;
		this.language = language;
		this.units = units;
		this.kmlpath = kmlpath;
		this.mAlias = alias;
		this.mDescriptionDeparture = originTitle;
		this.mDescriptionEnd = destTitle;
	}

	/**
	 * The description is the only field with an accessor; the other fields are read directly.
	 */
	public String getDescription() {
		return mDescription;
	}

}
