/*
 * Fills the three parallel key tables for lower-case letters: seen holds key labels, used holds
 * the text of each successive press, and read holds the spoken name of each press. Only the spoken
 * names depend on the language tag. used and read must keep the same key count and the same number
 * of entries per key.
 */
package com.garleza.display.keyboard.translations;

/**
 * Lower-case multi-tap letter layout of the simple keyboard: the lower-case counterpart of
 * KeyBoardLetterUpperSimple, with the same 11 keys (key 1 "_-", 2 to 9 the letters, key 0 the space).
 */
public class KeyBoardLetterLowerSimple extends KeyBoardAbstract {

    /**
     * Index 9 is an empty key. Index 10 shows "_" as its label but produces a space.
     */
    public static final String[] lowerSeenDefault = {"_-", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz", "", "_"};
    public static final String[][] lowerUsedDefault = {{"_", "-"}, {"a", "b", "c"}, {"d", "e", "f"}, {"g", "h", "i"}, {"j", "k", "l"}, {"m", "n", "o"}, {"p", "q", "r", "s"}, {"t", "u", "v"}, {"w", "x", "y", "z"}, {""}, {" "}};
    /**
     * Spoken names for each press, aligned entry by entry with lowerUsedDefault.
     */
    public static final String[][] lowerReadDefault = {{"underscore", "hyphen"}, {"hey", "b", "c"}, {"d", "e", "f"}, {"g", "h", "i"}, {"j", "k", "l"}, {"m", "n", "o"}, {"p", "q", "r", "s"}, {"t", "u", "v"}, {"w", "x", "y", "z"}, {""}, {"space"}};

    public KeyBoardLetterLowerSimple(String pLanguageTag) {
        super(pLanguageTag);
        seen = lowerSeenDefault;
        used = lowerUsedDefault;
        // Only the language prefix is checked, so any tag beginning with "fr" gets French names
        // and every other tag gets English.
        if (pLanguageTag.startsWith("fr")) {
            read = new String[][]{{"tiret bas", "tiret haut"}, {"a", "b", "c"}, {"d", "euh", "f"}, {"g", "h", "i"}, {"j", "k", "l"}, {"m", "n", "o"}, {"p", "q", "r", "s"}, {"t", "u", "v"}, {"w", "x", "ygrec", "z"}, {""}, {"espace"}};
        } else {
            read = lowerReadDefault;
        }
    }
}
