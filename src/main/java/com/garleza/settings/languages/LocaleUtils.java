/*
 * Static helpers between Locale and strings: a shown form "Language (Country)", a spoken form
 * "Language Country", an ISO3 code joined with hyphens, parsing from an underscore-separated code,
 * removing the variant, and comparing locales while ignoring the variant.
 */
package com.garleza.settings.languages;

import java.util.Locale;

public class LocaleUtils {
    private static final String TAG = LocaleUtils.class.getSimpleName();
    /**
     * en_US with the variant "POSIX"; equalsIgnoreVariant treats it as equal to plain en_US.
     */
    public static final Locale EN_US_POSIX =  new Locale(Locale.US.getLanguage(), Locale.US.getCountry(),"POSIX");

    public static String localeToDisplay(Locale loc) {
        // Names come in the default locale. With English as default, Locale("fr","FR") gives
        // "French (France)"; with no country, only "French".
        String output = loc.getDisplayLanguage();
        if((loc.getDisplayCountry() != null)&&(loc.getDisplayCountry().length()>0)) {
            output = output+ " (" + loc.getDisplayCountry() + ")";
        }

        return output;
    }

    public static String localeToRead(Locale loc) {
        // Same names as localeToDisplay but joined by a space, such as "French France", for
        // speech.
        String output = loc.getDisplayLanguage();
        if((loc.getDisplayCountry() != null)&&(loc.getDisplayCountry().length()>0)) {
            output = output+ " " + loc.getDisplayCountry();
        }

        return output;
    }

    public static String localeToISO3(Locale loc) {
        // Uses three-letter codes with hyphens. For example, Locale("fr","FR") gives "fra-FRA" and
        // en_US_POSIX gives "eng-USA-POSIX".
        String output = loc.getISO3Language();
        if((loc.getISO3Country() != null)&&(loc.getISO3Country().length()>0)) {
            output = output + "-" +loc.getISO3Country();
        }

        if((loc.getVariant() != null)&&(loc.getVariant().length()>0)) {
            output = output + "-" +loc.getVariant();
        }

        return output;
    }

    public static Locale createLocaleFromString(String localeCode) {
        Locale output;
        // For example, "en_US_POSIX" gives three parts (language, country, variant), "fr_FR" gives
        // two, and "fr" falls through to Locale("fr"). Four or more parts also fall through, with
        // the whole string used as the language.
        String[] splitStr= localeCode.split("_");
        if(splitStr.length==3){
            output = new Locale(splitStr[0],splitStr[1],splitStr[2]);
        } else if(splitStr.length==2){
            output = new Locale(splitStr[0],splitStr[1]);
        } else {
            output = new Locale(localeCode);
        }
        return output;
    }

    /**
     * Returns null for null input; otherwise a new locale with the same language and country and
     * no variant.
     */
    public static Locale createLocaleNoVariantFromLocale(Locale locale) {
        Locale output = null;

        if(locale!= null) {
            output = new Locale(locale.getLanguage(), locale.getCountry());
        }

        return output;
    }

    public static boolean equalsIgnoreVariant(Locale loc1, Locale loc2) {
        boolean equality=false;

        // on retire les variantes pour la comparaison
        loc1 = createLocaleNoVariantFromLocale(loc1);
        loc2 = createLocaleNoVariantFromLocale(loc2);


        // Two nulls count as equal and a single null as unequal. Otherwise Locale.equals compares
        // the variant-free copies, so en_US_POSIX equals en_US.
        if((loc1==null) && (loc2==null)) {
            equality=true;
        } else if((loc1==null) && (loc2!=null)) {
            equality=false;
        } else if((loc1!=null) && (loc2==null)) {
            equality=false;
        } else {
            equality = loc1.equals(loc2);
        }

        return equality;
    }
}
