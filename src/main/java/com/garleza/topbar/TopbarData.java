/*
 * Lists the status values a topbar service can report, each with a numeric id and a value type for
 * parsing its string form. Ids are grouped in hundreds by area: general, phone, wifi, battery and
 * so on. getFromId maps a received id back to a constant through a synchronized cache.
 * getObjectValue turns a raw string into a Boolean, an Integer or the unchanged string.
 */
package com.garleza.topbar;

import android.annotation.SuppressLint;

import java.util.HashMap;

public enum TopbarData
{
	Time(0, Type.String),
	TimeShort(1, Type.String),
	Date(2, Type.String),
	AirplaneMode(3, Type.Boolean),

	SimState(100, Type.Integer),
	SignalLevel(102, Type.Integer),
	DataState(103, Type.Integer),
	NetworkType(104, Type.Integer),
	NetworkOperator(105, Type.String),
	ActiveNetworkType(106, Type.Integer),

	WifiState(300, Type.Integer),
	WifiRssiLevel(301, Type.Integer),
	WifiSsid(302, Type.String),

	BatteryState(400, Type.Integer),
	BatteryLevel(401, Type.Integer),

	GpsState(500, Type.Boolean),

	BluetoothEnabled(600, Type.Boolean),
	BluetoothState(601, Type.Integer),

	NfcState(700, Type.Boolean),

	AlarmState(800, Type.Boolean),
	RingerMode(900, Type.Integer)
	;

	@SuppressLint("UseSparseArrays")
	private static final HashMap<Integer, TopbarData> CACHED_DATAMAP = new HashMap<Integer, TopbarData>();
	private              int                          id             = 0;
	private              Type                         type           = null;

	TopbarData(int id, Type type)
	{
		this.id = id;
		this.type = type;
	}

	public int getId()
	{
		return this.id;
	}

	public Type getType()
	{
		return this.type;
	}

	/**
	 * Integer parsing throws NumberFormatException on non-numeric text, and Boolean parsing yields
	 * false for anything but "true" in any case.
	 */
	public Object getObjectValue(String value)
	{
		Object objectValue = value;
		switch (this.type)
		{
			case Boolean:
				objectValue = Boolean.parseBoolean(value);
				break;
			case Integer:
				objectValue = Integer.parseInt(value);
				break;
			default:
				break;
		}
		return objectValue;
	}

	/**
	 * The first lookup of an id scans every constant, and later lookups read the cache. E.g. 301
	 * caches WifiRssiLevel. 101 caches null, so a later call finds the key and returns null
	 * without scanning again.
	 */
	public static synchronized TopbarData getFromId(int id)
	{
		TopbarData field = null;
		if (!CACHED_DATAMAP.containsKey(id))
		{
			boolean found = false;
			for (TopbarData data : TopbarData.values())
			{
				if (id == data.getId())
				{
					CACHED_DATAMAP.put(id, data);
					field = data;
					found = true;
				}
			}
			// Unknown ids are cached as null too
			if (!found)
			{
				CACHED_DATAMAP.put(id, null);
			}
		}
		else
		{
			field = CACHED_DATAMAP.get(id);
		}
		return field;
	}

	public enum Type
	{
		Integer,
		Boolean,
		String
	}
}
