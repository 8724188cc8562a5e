/*
 * Pairs a text-to-speech engine with a locale and writes such a pair into the global system
 * settings as the default engine and language. The nested class gives the engine name, an ISO3
 * language string, and display labels built from the locale variant and the engine label. It
 * orders pairs by engine label and then by that display text. Equality rests on engine name and
 * locale only, so two pairs with the same engine name and locale are equal whatever their labels.
 */
package com.garleza.settings.languages;

import android.speech.tts.TextToSpeech;

import com.garleza.systemmanip.GarlezaGlobalSystemSettings;

import java.util.Locale;

public class TextToSpeechEngineUtils {

    private static final String TAG = TextToSpeechEngineUtils.class.getSimpleName();

    // -----------------------------------------------------------------------------------------------------------------
    // Utility methods
    // -----------------------------------------------------------------------------------------------------------------

    public static void setAndroidTextToSpeech(GarlezaGlobalSystemSettings systemSettings, TextToSpeechEngineAndLangInfo ttsInfo) {
        // The engine name is "" when the pair has no engine info, and the language comes from
        // getLanguage, so both arguments are strings even for a pair without an engine.
        systemSettings.TextToSpeech_Settings.setDefaultTtsEngineAndLanguage(ttsInfo.getEngineName(), ttsInfo.getLanguage());
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Sub-classes
    // -----------------------------------------------------------------------------------------------------------------

    public static class TextToSpeechEngineAndLangInfo implements Comparable<TextToSpeechEngineAndLangInfo> {

        /**
         * The constructor overwrites both defaults with the given values, so locale is Locale.ROOT
         * only when that is what was passed in.
         */
        protected TextToSpeech.EngineInfo engineInfo = null;
        protected Locale                  locale     = Locale.ROOT;

        public TextToSpeechEngineAndLangInfo(TextToSpeech.EngineInfo engineInfo, Locale locale) {
            this.engineInfo = engineInfo;
            this.locale     = locale;
        }

        public TextToSpeech.EngineInfo getEngineInfo() {
            return engineInfo;
        }

        public String getEngineName() {
            return (engineInfo != null) ? engineInfo.name : "";
        }

        /**
         * Delegates to LocaleUtils.localeToISO3 on the stored locale; this is the language value
         * passed to the system settings.
         */
        public String getLanguage() {
            return LocaleUtils.localeToISO3(getLocale());
        }

        public Locale getLocale() {
            return locale;
        }

        /**
         * Rebuilds the locale from language and country only, so en_US_Foo becomes en_US; a null
         * locale gives Locale.ROOT.
         */
        public Locale getLocaleNoVariant() {
            return (locale != null) ? new Locale(locale.getLanguage(), locale.getCountry()) : Locale.ROOT;
        }

        public String getEngineDisplayName() {
            return (getEngineInfo() != null) ? getEngineInfo().label : "";
        }

        /**
         * Prefixes the variant and a comma to the engine label, skipping empty variants and
         * "POSIX"; for locale en_US_Foo and label L the result is "Foo, L", and for en_US it is
         * just "L".
         */
        public String getDisplay() {
            String display = "";
            if (getLocale().getVariant() != null && getLocale().getVariant().length() > 0 && !getLocale().getVariant().equals("POSIX")) {
                display = getLocale().getVariant() + ", ";
            }
            return display + getEngineDisplayName();
        }

        /**
         * Same rule as getDisplay but joined with a single space, so en_US_Foo with label L gives
         * "Foo L".
         */
        public String getRead() {
            String display = "";
            if (getLocale().getVariant() != null && getLocale().getVariant().length() > 0 && !getLocale().getVariant().equals("POSIX")) {
                display = getLocale().getVariant() + " ";
            }
            return display + getEngineDisplayName();
        }

        @Override
        public int compareTo(TextToSpeechEngineAndLangInfo another) {
            // When the engine labels tie, getDisplay decides, and since it ends with the same
            // label the order then depends on the variant prefix.
            int returnCode = getEngineDisplayName().compareTo(another.getEngineDisplayName());
            if (returnCode == 0) {
                returnCode = getDisplay().compareTo(another.getDisplay());
            }
            return returnCode;
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;

            if (this == o) {
                result = true;
            } else if (o == null || getClass() != o.getClass()) {
                result = false;
            } else {
                // Compares the engine name rather than its label, and the full locale including
                // its variant.
                result = (
                        (getEngineName().equals(((TextToSpeechEngineAndLangInfo)o).getEngineName())) &&
                        (getLocale().equals(((TextToSpeechEngineAndLangInfo)o).getLocale()))
                );
            }

            return result;
        }
    }
}
