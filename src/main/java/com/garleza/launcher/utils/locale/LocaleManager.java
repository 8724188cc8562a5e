/*
 * Maps any Locale to one of a fixed set of supported locales. The constructor fills one table per
 * language, keyed by Locale.toString() forms such as "fr_CA" plus a "default" entry, and registers
 * each table in languages under its language code. getValidLocale picks the table by the input's
 * language and the entry by its full string. With the tables as built, unknown or null input ends
 * at en_US and the result is never null.
 */
package com.garleza.launcher.utils.locale;

import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

public class LocaleManager {

    /**
     * The outer key is a bare language code such as "pt". Each inner table maps full toString()
     * keys and "default" to the Locale returned for them. The fields are public and mutable, so
     * entries put here after construction are also consulted by getValidLocale.
     */
    public HashMap<String,HashMap<String,Locale>> languages = new HashMap<>();
    public HashMap<String,Locale> fr = new HashMap<>();
    public HashMap<String,Locale> en = new HashMap<>();
    public HashMap<String,Locale> de = new HashMap<>();
    public HashMap<String,Locale> it = new HashMap<>();
    public HashMap<String,Locale> nl = new HashMap<>();
    public HashMap<String,Locale> pt = new HashMap<>();
    public HashMap<String,Locale> es = new HashMap<>();
    public HashMap<String,Locale> da = new HashMap<>();
    public HashMap<String,Locale> fi = new HashMap<>();
    public HashMap<String,Locale> nb = new HashMap<>();
    public HashMap<String,Locale> sv = new HashMap<>();

    public LocaleManager() {
        fr.put("default", new Locale("fr", "FR"));
        fr.put("fr_FR", new Locale("fr", "FR"));
        fr.put("fr_CA", new Locale("fr", "CA"));

        en.put("default", new Locale("en", "US"));
        en.put("en_GB", new Locale("en", "GB"));
        en.put("en_US", new Locale("en", "US"));
        en.put("en_IN", new Locale("en", "IN"));
        // The key matches the toString() of EN_US_POSIX, whose variant is "POSIX", so that exact
        // locale is returned rather than the plain en_US default.
        en.put("en_US_POSIX", LocaleUtils.EN_US_POSIX);

        de.put("default", new Locale("de", "DE"));
        de.put("de_DE", new Locale("de", "DE"));

        it.put("default", new Locale("it", "IT"));
        it.put("it_IT", new Locale("it", "IT"));

        es.put("default", new Locale("es", "ES"));
        es.put("es_ES", new Locale("es", "ES"));

        // Portuguese falls back to Brazil: pt_PT is matched exactly, while any other pt locale,
        // e.g. pt_AO, gets pt_BR.
        pt.put("default", new Locale("pt", "BR"));
        pt.put("pt_PT", new Locale("pt", "PT"));
        pt.put("pt_BR", new Locale("pt", "BR"));

        nl.put("default", new Locale("nl", "NL"));
        nl.put("nl_NL", new Locale("nl", "NL"));
        da.put("default", new Locale("da", "DK"));
        da.put("da_DK", new Locale("da", "DK"));
        fi.put("default", new Locale("fi", "FI"));
        fi.put("fi_FI", new Locale("fi", "FI"));
        nb.put("default", new Locale("nb", "NO"));
        nb.put("nb_NO", new Locale("nb", "NO"));
        sv.put("default", new Locale("sv", "SE"));
        sv.put("sv_SE", new Locale("sv", "SE"));

        languages.put("en", en);
        languages.put("fr", fr);
        languages.put("de", de);
        languages.put("it", it);
        languages.put("es", es);
        languages.put("pt", pt);
        languages.put("nl", nl);
        languages.put("da", da);
        languages.put("fi", fi);
        languages.put("nb", nb);
        languages.put("sv", sv);
    }

    public Locale getValidLocale(Locale locale) {
        Locale lang = null;
        if (locale != null) {
            // The language key is the locale's language code, e.g. "pt_PT" gives "pt".
            String localeString = locale.getLanguage();
            Log.d("LocaleManager", "localeString=" + localeString);
            HashMap<String, Locale> subLang = languages.get(localeString);
            if (subLang != null) {
                // This check runs before the table lookup. en_IE has no key in the en table, so
                // without this branch it would fall to the en default, en_US.
                if (locale.toString().equals("en_IE")) {
                    lang = new Locale("en", "GB");
                } else if (subLang.containsKey(locale.toString())) {
                    lang = subLang.get(locale.toString());
                } else {
                    lang = subLang.get("default");
                }
            } else {
                // A language with no table, e.g. ja_JP, gets en_US, as does a null locale in the
                // outer else.
                lang = en.get("default");
            }
        } else {
            lang = en.get("default");
        }
        return lang;
    }
}
