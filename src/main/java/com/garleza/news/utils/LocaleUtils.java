/*
 * Builds a Locale from a name like "en_US_POSIX", keeping language and country (en, US) and
 * dropping the variant.
 */
package com.garleza.news.utils;

import java.util.Locale;

public class LocaleUtils
{
	public static Locale createLocaleNoVariantFromString(String localeName)
	{
		Locale locale;

		String[] parts = localeName.split("_");
		if (parts.length == 3 || parts.length == 2)
		{
			locale = new Locale(parts[0], parts[1]);
		}
		else
		{
			locale = new Locale(localeName);
		}
		return locale;
	}
}
