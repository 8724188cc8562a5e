package com.garleza.news.utils;

import java.util.Locale;

public class LocaleUtils
{
	public static Locale createLocaleNoVariantFromString(String action)
	{
		Locale locale;

		// "fr_FR_x" gives language fr and country FR, dropping the variant. Any other part count
		// uses the whole string.
		String[] tmp = action.split("_");
		if (tmp.length == 3 || tmp.length == 2)
		{
			locale = new Locale(tmp[0], tmp[1]);
		}
		else
		{
			locale = new Locale(action);
		}
		return locale;
	}
}
