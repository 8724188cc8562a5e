/*
 * Pairs an Android text-to-speech engine with a Locale in a small value type that can be sorted
 * and used as a key. Ordering goes by engine label, then by the display string. Equality and
 * hashing go by engine package name and locale. The outer class holds only that nested type and a
 * log tag.
 */
package com.garleza.audioreader.fragments.common.utils;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class TextToSpeechEngineUtils {

    private static final String TAG = TextToSpeechEngineUtils.class.getSimpleName();


    public static class TextToSpeechEngineAndLangInfo implements Comparable<TextToSpeechEngineAndLangInfo> {
        protected TextToSpeech.EngineInfo engineInfo = null;
        /**
         * The constructor replaces this default with whatever locale it is given.
         */
        protected Locale locale = Locale.ROOT;

        public TextToSpeechEngineAndLangInfo(TextToSpeech.EngineInfo engineInfo, Locale locale) {
            this.engineInfo = engineInfo;
            this.locale = locale;
        }

        public TextToSpeech.EngineInfo getEngineInfo() {
            return engineInfo;
        }

        public String getEngineName() {
            // A null engine gives an empty name, so equals and hashCode still compare and hash it.
            return (engineInfo != null) ? engineInfo.name : "";
        }

        public Locale getLocale() {
            return locale;
        }

        public String getEngineDisplayName() {
            return (getEngineInfo() != null) ? getEngineInfo().label : "";
        }

        /**
         * Puts the locale variant and ", " in front of the label unless the variant is empty or
         * "POSIX". Example: variant "f1" with label "Voice" gives "f1, Voice"; with a null engine
         * it gives "f1, ".
         */
        public String getDisplay() {
            String display = "";
            if (getLocale().getVariant() != null && getLocale().getVariant().length() > 0 && !getLocale().getVariant().equals("POSIX")) {
                display = getLocale().getVariant() + ", ";
            }
            return display + getEngineDisplayName();
        }

        /**
         * Same as getDisplay but joins with one space, so the example above reads "f1 Voice".
         */
        public String getRead() {
            String read = "";
            if (getLocale().getVariant() != null && getLocale().getVariant().length() > 0 && !getLocale().getVariant().equals("POSIX")) {
                read = getLocale().getVariant() + " ";
            }
            return read + getEngineDisplayName();
        }

        /**
         * Entries with the same label and the same variant compare as 0 even when their language
         * or engine package name differ, so a sorted set keeps only one of them.
         */
        @Override
        public int compareTo(TextToSpeechEngineAndLangInfo another) {
            int returnCode = getEngineDisplayName().compareTo(another.getEngineDisplayName());
            if (returnCode == 0)
                returnCode = getDisplay().compareTo(another.getDisplay());
            return returnCode;
        }

        @Override
        public boolean equals(final Object o) {
            boolean returnCode = false;
            if (this == o)
                returnCode = true;
            else if (o == null || getClass() != o.getClass())
                returnCode = false;
            else {
                TextToSpeechEngineAndLangInfo textToSpeechEngineAndLangInfo = (TextToSpeechEngineAndLangInfo) o;
                returnCode = getEngineName().equals(textToSpeechEngineAndLangInfo.getEngineName()) && getLocale().equals(textToSpeechEngineAndLangInfo.getLocale());
            }

            return returnCode;
        }

        @Override
        public int hashCode() {
            // Uses the same two parts as equals, so equal objects get equal hashes; a null locale
            // adds 0.
            return 31 * getEngineName().hashCode() + (getLocale() != null ? getLocale().hashCode() : 0);
        }
    }
}
