package com.garleza.radio.utils;

import java.util.Locale;

/**
 * Holds one country choice: either a locale with a popular flag, or, from the no-argument
 * constructor, a specific entry with no locale, which CountryComparator sorts ahead of entries
 * that have a locale.
 */
public class CountryItem
{
	private Locale locale = null;
	private boolean popularCountry = false;
	private boolean visible = true;
	private boolean isSpecific = false;
	
	public CountryItem()
	{
		isSpecific = true;
	}
	
	public CountryItem(Locale pLocale, boolean pIsPopularCountry)
	{
		locale = pLocale;
		popularCountry = pIsPopularCountry;
	}
	
	public Locale getLocale()
	{
		return locale;
	}	
	
	public boolean isSpecific()
	{
		return isSpecific;
	}

	public boolean isPopularCountry()
	{
		return popularCountry;
	}
	
	public boolean isVisible()
	{
		return visible;
	}
	
	public void setVisible(boolean value)
	{
		visible = value;
	}
}
