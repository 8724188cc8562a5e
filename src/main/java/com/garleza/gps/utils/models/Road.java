package com.garleza.gps.utils.models;

/** A route from the directions service: its name, description, total distance and duration, and its steps. */
public class Road
{
	public String mName;
	public String mDescription;
	public String mDistance;
	public String mDuration;
	public Segment[] mPoints = new Segment[0];

	public Segment[] getPoints()
	{
		return mPoints;
	}
}
