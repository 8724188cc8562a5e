/*
 * Holds one saved city of the weather history as a plain value: id, name and coordinates are fixed
 * at construction, and only the list position can change, through setIndex.
 */
package com.garleza.meteo.utils;

/** One city of the weather history: its slot, its name and where it is. */
public class HistoricItem
{
	private final int id;
	private int index;
	private final String city;
	private final float latitude;
	private final float longitude;

	public HistoricItem(int id, int index, String city, float latitude, float longitude)
	{
		this.id = id;
		this.index = index;
		this.city = city;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getId()
	{
		return id;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public String getCity()
	{
		return city;
	}

	/**
	 * Coordinates are stored as float, so the returned double has only float precision.
	 */
	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}
}
