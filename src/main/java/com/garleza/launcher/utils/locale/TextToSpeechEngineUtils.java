package com.garleza.launcher.utils.locale;

import android.speech.tts.TextToSpeech;

import com.garleza.systemmanip.GarlezaGlobalSystemSettings;

import java.util.Locale;

/**
 * Gather some utilities methods about "TextToSpeech" engine(s), language(s), ...
 */
public class TextToSpeechEngineUtils {

    /**
     * Helpers pairing TTS engines with locales and writing the system TTS default.
     */
    @SuppressWarnings("unused")
    private static final String TAG = TextToSpeechEngineUtils.class.getSimpleName();

    // =============================================================================================
    // TextToSpeechEngineAndLangInfo
    // =============================================================================================

    /**
     * Class wrapper gathering information about a TTS engine and language info
     */
    public static class TextToSpeechEngineAndLangInfo implements Comparable<TextToSpeechEngineAndLangInfo> {

        /**
         * Locale.ROOT is only a field default; the constructor overwrites it with whatever is
         * passed, including null.
         */
        protected TextToSpeech.EngineInfo engineInfo = null;
        protected Locale locale = Locale.ROOT;

        public TextToSpeechEngineAndLangInfo(TextToSpeech.EngineInfo engineInfo, Locale locale) {
            this.engineInfo = engineInfo;
            this.locale = locale;
        }

        public TextToSpeech.EngineInfo getEngineInfo() {
            return engineInfo;
        }

        /**
         * Empty string when no engine info, so equals and compareTo can call String methods on the
         * result.
         */
        public String getEngineName() {
            return engineInfo != null ? engineInfo.name : "";
        }

        /**
         * The ISO3 form, e.g. "eng-USA", is what setAndroidTextToSpeech passes as the language.
         */
        public String getLanguage() {
            return LocaleUtils.localeToISO3(getLocale());
        }

        public Locale getLocale() {
            return locale;
        }

        public String getEngineDisplayName() {
            return getEngineInfo() != null ? getEngineInfo().label : "";
        }

        public String getDisplay() {
            String display = "";
            // Do not display the "POSIX" variant
            if (getLocale().getVariant() != null && getLocale().getVariant().length() > 0 && ! getLocale().getVariant().equals("POSIX")) {
                // Only non-POSIX variants are shown, so en_US and en_US_POSIX on one engine
                // display identically.
                display = getLocale().getVariant() + ", ";
            }
            display = display  + getEngineDisplayName();
            return display;
        }

        /**
         * Orders by engine label, then by getDisplay. getDisplay ends with that label, so the
         * second step in effect orders by the shown variant.
         */
        @Override
        public int compareTo(TextToSpeechEngineAndLangInfo comparedCustomStuff) {
            // Compare by engine's display names
            int returnCode = getEngineDisplayName().compareTo(comparedCustomStuff.getEngineDisplayName());
            // Then by display name
            if (returnCode == 0) {
                // A result of 0 here does not imply equals, which compares the engine name and the
                // full locale instead of labels.
                returnCode = getDisplay().compareTo(comparedCustomStuff.getDisplay());
            }
            return returnCode;
        }

        /**
         * Needed to be able to really test if existing language+country_variant is found in list
         */
        @Override
        public boolean equals(Object o) {
            boolean found = false;
            // Test if given object is exactly this one
            if (this == o) {
                found = true;
            } else {
                // Or maybe another one with same content
                if (o == null || getClass() != o.getClass()) {
                    found = false;
                } else {
                    // Test only engine name and locale equality
                    TextToSpeechEngineAndLangInfo compared = (TextToSpeechEngineAndLangInfo) o;
                    // Locale.equals includes the variant, so en_US and en_US_POSIX with one engine
                    // count as different entries.
                    found = getEngineName().equals(compared.getEngineName()) && getLocale().equals(compared.getLocale());
                }
            }
            return found;
        }
    }

    // =============================================================================================
    // TextToSpeech engine and Language setters
    // =============================================================================================

    /**
     * Sets the default Android TTS engine and language from the given info.
     */
    public static void setAndroidTextToSpeech(GarlezaGlobalSystemSettings garlezaGlobalSystemSettingsHelper,
                                              TextToSpeechEngineAndLangInfo ttsInfo) {
        // Engine name and ISO3 language are written together as the system default.
        garlezaGlobalSystemSettingsHelper.TextToSpeech_Settings.setDefaultTtsEngineAndLanguage(ttsInfo.getEngineName(),
                ttsInfo.getLanguage());
    }
}
