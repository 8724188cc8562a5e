/*
 * Converts between Locale objects and text: names for display and for speech, parsing of
 * underscore-separated codes, and a comparison that ignores the variant.
 */
package com.garleza.utilities;

import java.util.Locale;

public class LocaleUtils
{
	private static final String TAG = LocaleUtils.class.getSimpleName();
    public static final Locale EN_US_POSIX= new Locale(Locale.US.getLanguage(), Locale.US.getCountry(),"POSIX");

    public static String localeToDisplay(Locale l)
    {
        // Names come in the default locale's language; e.g. with an English default, en_US gives
        // "English (United States)" here and "English United States" in localeToRead.
        String display = l.getDisplayLanguage();
        if (l.getDisplayCountry() != null && l.getDisplayCountry().length() > 0)
        {
            display += " (" + l.getDisplayCountry() + ")";
        }
        return display;
    }

    public static String localeToRead(Locale l)
    {
        String read = l.getDisplayLanguage();
        if (l.getDisplayCountry() != null && l.getDisplayCountry().length() > 0)
        {
            read += " " + l.getDisplayCountry();
        }
        return read;
    }

	public static Locale createLocaleFromString(String value)
	{
		Locale locale;
		// "en_US_POSIX" splits into three parts and "fr_FR" into two; any other count, such as
		// "en" or four parts, uses the whole string as the language.
		String tmp[] = value.split("_");
		if (tmp.length == 3)
		{
			locale = new Locale(tmp[0], tmp[1], tmp[2]);
		} else if (tmp.length == 2)
		{
			locale = new Locale(tmp[0], tmp[1]);
		} else
		{
			locale = new Locale(value);
		}
		return locale;
	}

	public static Locale createLocaleNoVariantFromLocale(Locale locale)
	{
		Locale locale2 = null;
		if(locale != null)
		{
			locale2 = new Locale(locale.getLanguage(),locale.getCountry());
		}
		return locale2;
	}

	public static boolean equalsIgnoreVariant(Locale obj,Locale other)
	{
		// Both sides are rebuilt from language and country only, so a null stays null and
		// en_US_POSIX equals en_US.
		obj = createLocaleNoVariantFromLocale(obj);
		other = createLocaleNoVariantFromLocale(other);

		if(obj == null && other == null)
		{
			return true;
		}
		else if(obj != null && other == null)
		{
			return false;
		}
		else if(obj == null && other != null)
		{
			return false;
		}
		else
		{
			return obj.equals(other);
		}
	}
}
