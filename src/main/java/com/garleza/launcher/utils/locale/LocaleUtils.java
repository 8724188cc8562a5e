package com.garleza.launcher.utils.locale;

import java.util.Locale;

public class LocaleUtils {

    /**
     * Static helpers that format and build Locale values.
     */
    @SuppressWarnings("unused")
    private static final String TAG = LocaleUtils.class.getSimpleName();

    /**
     * Same language and country as Locale.US plus the "POSIX" variant; toString() gives
     * "en_US_POSIX".
     */
    public static final Locale EN_US_POSIX = new Locale(Locale.US.getLanguage(), Locale.US.getCountry(), "POSIX");

    /** Return a string like, "Français" or "English (United States)"),
     * as precise as possible using given informations
     */
    public static String localeToDisplay(Locale locale) {

        // The no-argument getDisplay* methods render names in the default locale, so the text
        // depends on the device language.
        String displayName = locale.getDisplayLanguage();
        if ((locale.getDisplayCountry() != null) && (locale.getDisplayCountry().length() > 0)) {
            displayName = displayName + " (" + locale.getDisplayCountry() + ")";
        }
        return displayName;
    }

    /** Return a string like, "Français" or "English United States",
     * as precise as possible using given informations
     */
    public static String localeToRead(Locale locale) {
        String readName = locale.getDisplayLanguage();
        if ((locale.getDisplayCountry() != null) && (locale.getDisplayCountry().length() > 0)) {
            readName = readName + " " + locale.getDisplayCountry();
        }
        return readName;
    }

    /** Return ISO3 locale components composed by iso 639 language code
     * and iso 3166 country code, followed by the variant if any
     */
    public static String localeToISO3(Locale locale) {

        // Example: fr_FR gives "fra-FRA", and EN_US_POSIX gives "eng-USA-POSIX". getISO3Country
        // and getISO3Language throw MissingResourceException for codes with no three-letter form.
        String localeISO3Name = locale.getISO3Language();
        if ((locale.getISO3Country() != null) && (locale.getISO3Country().length() > 0)) {
            localeISO3Name = localeISO3Name + "-" + locale.getISO3Country();
        }
        if ((locale.getVariant() != null) && (locale.getVariant().length() > 0)) {
            localeISO3Name = localeISO3Name + "-" + locale.getVariant();
        }
        return localeISO3Name;
    }

    /** Build a Locale instance based on a given String (composed language, country and variant with '_') */
    public static Locale createLocaleFromString(String localeStr) {
        // String.split drops trailing empty parts, so "fr_" has one part. Four or more parts, like
        // one part, go whole into the language field.
        String[] localeParts = localeStr.split("_");
        Locale locale;
        if (localeParts.length == 3)
            locale = new Locale(localeParts[0], localeParts[1], localeParts[2]);
        else if (localeParts.length == 2)
            locale = new Locale(localeParts[0], localeParts[1]);
        else
            locale = new Locale(localeStr);
        return locale;
    }

    /** Will create a new Locale based on given one, but initialized without variant */
    public static Locale createLocaleNoVariantFromLocale(Locale locale) {
        // Returns null for null input, so equalsIgnoreVariant can treat two nulls as equal.
        Locale localeNoVariant = null;
        if (locale != null) {
            localeNoVariant = new Locale(locale.getLanguage(), locale.getCountry());
        }
        return localeNoVariant;
    }

    /**
     * Two nulls are equal; null and non-null are not. Example: en_US and en_US_POSIX are equal
     * here.
     */
    public static boolean equalsIgnoreVariant(Locale locale1, Locale locale2) {
        boolean localesAreEqual = false;
        Locale locale1NoVariant = createLocaleNoVariantFromLocale(locale1);
        Locale locale2NoVariant = createLocaleNoVariantFromLocale(locale2);
        if (locale1NoVariant == null && locale2NoVariant == null) {
            localesAreEqual = true;
        } else if (locale1NoVariant != null && locale2NoVariant == null) {
            localesAreEqual = false;
        } else if (locale1NoVariant == null && locale2NoVariant != null) {
            localesAreEqual = false;
        } else {
            localesAreEqual = locale1NoVariant.equals(locale2NoVariant);
        }
        return localesAreEqual;
    }
}
