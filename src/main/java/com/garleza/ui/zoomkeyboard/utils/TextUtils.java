/*
 * Keyboard text helpers: strip accents, turn a key code into a one-character string cased by shift
 * state, and cut out the word around a cursor. Casing skips characters in a static set that the
 * static block fills once.
 */
package com.garleza.ui.zoomkeyboard.utils;

import java.text.Normalizer;
import java.util.HashSet;

public class TextUtils {
    private static final HashSet<String> EXCLUDED_CHAR_FROM_UPPER = new HashSet<String>();
    static {
        EXCLUDED_CHAR_FROM_UPPER.add(""+Character.toString((char)0x00B5)); // micro sign (µ)
    }

    public static String removeAccents(String string) {
        // NFD splits an accented letter into a base letter and a combining mark, and the regex
        // drops every non-ASCII character, so "é" becomes "e" while a non-Latin letter disappears
        // entirely.
        return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    public static String unicodeToString(int primaryCode) {
        String unicodeString = null;
        // Codes of zero or below yield null, which the shifted overload passes through unchanged.
        if(primaryCode > 0) unicodeString = Character.toString((char)primaryCode);
        return unicodeString;
    }

    public static String unicodeToString(int primaryCode, boolean isShifted) {
        String unicodeString = unicodeToString(primaryCode);
        if(unicodeString != null && !isExcludedCharacterFromUpperCase(unicodeString)) {
            if(isShifted) unicodeString = unicodeString.toUpperCase();
            else unicodeString = unicodeString.toLowerCase();
        }
        return unicodeString;
    }

    public static boolean isExcludedCharacterFromUpperCase(String character) {
        return EXCLUDED_CHAR_FROM_UPPER.contains(character);
    }

    public static String findWordOnCursor(String text, int cursorPosition) {
        int leftLimit = 0, rightLimit = text.length();
        final int min = Math.min(rightLimit, cursorPosition);
        if(min > 0) {
            String subText = text.substring(0, min);
            int lastSpaceIndex = subText.lastIndexOf(" ");
            int lastNewLineIndex = subText.lastIndexOf("\n");

            int leftLimitTmp = Math.max(lastSpaceIndex, lastNewLineIndex);
            if(leftLimitTmp > -1 && leftLimitTmp < min) leftLimit = leftLimitTmp;
        }
        if(min < text.length()) {
            String subText = text.substring(min);
            int lastSpaceIndex = subText.indexOf(" ");
            int lastNewLineIndex = subText.indexOf("\n");

            // With both separators found the nearer one wins, with one found max picks it, and
            // with neither it stays -1 so the right limit stays at the text end.
            int rightLimitTmp = lastSpaceIndex > -1 && lastNewLineIndex > -1? Math.min(lastSpaceIndex, lastNewLineIndex) : Math.max(lastSpaceIndex, lastNewLineIndex);
            if(rightLimitTmp > -1 && rightLimitTmp + min < rightLimit) rightLimit = rightLimitTmp + min;
        }
        // Example: "hello world foo" with cursor 8 sets left to 5, the space, and right to 11,
        // returning " world" with its leading separator.
        return text.substring(leftLimit, rightLimit);
    }
}
