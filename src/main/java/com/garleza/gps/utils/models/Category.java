package com.garleza.gps.utils.models;

/** A kind of place to look for around the user: its shown name, its key for the places service, its row. */
public class Category
{
	public enum TYPE { CATEGORY, SUB_CATEGORY }

	private final String name;
	private final String key;
	private final int index;

	public Category(String name, String key, int index)
	{
		this.name = name;
		this.key = key;
		this.index = index;
	}

	public String getName()
	{
		return name;
	}

	public String getKey()
	{
		return key;
	}

	public int getIndex()
	{
		return index;
	}
}
