/*
 * Builds the upper-case letter layout of a phone-style keypad, plus spoken names for its keys, for
 * one language tag. The constructor passes the tag to KeyBoardAbstract, then fills the inherited
 * seen, used and read fields. seen holds each key's label, used holds the strings each key yields,
 * and read holds a spoken name for each of those strings at the same row and column. Every branch
 * reuses the same seen and used arrays. Only read differs, and it is built from a per-language
 * word for capital kept in the shared static readSuffix.
 */
package com.garleza.display.keyboard.translations;

import java.util.Locale;

public class KeyBoardLetterUpperSimple extends KeyBoardAbstract {


    /**
     * Static, so every instance and the class initialiser share one value. Its initial " capital"
     * is fixed into upperReadDefault when the class loads. Each non-English branch below
     * overwrites it before building its own read table, so after construction it holds the suffix
     * of the last such language. Later English or fallback instances still read " capital",
     * because they use the prebuilt table.
     */
    static String readSuffix = " capital";

    /**
     * Key labels, index-aligned with the rows of upperUsedDefault and upperReadDefault: eleven
     * keys, with index 9 blank and index 10 labelled "_". final fixes only the reference, so the
     * elements stay writable and every instance shares these same arrays.
     */
    public static final String[] upperSeenDefault = {"_-", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "", "_"};
    /**
     * Strings each key produces, one row per key; row length equals the letter count of the
     * matching label, so label "PQRS" at index 6 maps to four entries. Index 9 holds a single
     * empty string, and index 10 holds a single space rather than the "_" shown on its label.
     */
    public static final String[][] upperUsedDefault = {{"_", "-"}, {"A", "B", "C"}, {"D", "E", "F"}, {"G", "H", "I"}, {"J", "K", "L"}, {"M", "N", "O"}, {"P", "Q", "R", "S"}, {"T", "U", "V"}, {"W", "X", "Y", "Z"}, {""}, {" "}};
    /**
     * Built once at class load from the initial suffix, so entry [1][0] is "A capital" however
     * readSuffix changes later. Each row matches its used row in length, so one key index and
     * position address the same character in both tables.
     */
    public static final String[][] upperReadDefault = {{"underscore", "hyphen"}, {"A" + readSuffix, "B" + readSuffix, "C" + readSuffix}, {"D" + readSuffix, "E" + readSuffix, "F" + readSuffix}, {"G" + readSuffix, "H" + readSuffix, "I" + readSuffix}, {"J" + readSuffix, "K" + readSuffix, "L" + readSuffix}, {"M" + readSuffix, "N" + readSuffix, "O" + readSuffix}, {"P" + readSuffix, "Q" + readSuffix, "R" + readSuffix, "S" + readSuffix}, {"T" + readSuffix, "U" + readSuffix, "V" + readSuffix}, {"W" + readSuffix, "X" + readSuffix, "Y" + readSuffix, "Z" + readSuffix}, {""}, {"space"}};

    /**
     * The tag must be non-null, since startsWith and equals are called on it. Only "fr" and "en"
     * are matched as prefixes, so "fr-CA" takes the French branch. Every other language compares
     * the whole tag with the bare code, because Locale("de").getLanguage() is "de"; a tag such as
     * "de-DE" therefore falls to the English fallback.
     */
    public KeyBoardLetterUpperSimple(String pLanguageTag) {
        super(pLanguageTag);

        // Example: for "fr-FR", readSuffix becomes " majuscule" and read[1][0] becomes "a" + "
        // majuscule" = "a majuscule". readSuffix must be set before the array literal, because the
        // concatenations read it at that moment.
        if (pLanguageTag.startsWith("fr")) {
            readSuffix = " majuscule";
            seen = upperSeenDefault;
            used = upperUsedDefault;
            read = new String[][]{{"tiret bas", "tiret haut"}, {"a" + readSuffix, "b" + readSuffix, "c" + readSuffix}, {"d" + readSuffix, "euh" + readSuffix, "f" + readSuffix}, {"g" + readSuffix, "h" + readSuffix, "i" + readSuffix}, {"j" + readSuffix, "k" + readSuffix, "l" + readSuffix}, {"m" + readSuffix, "n" + readSuffix, "o" + readSuffix}, {"p" + readSuffix, "q" + readSuffix, "r" + readSuffix, "s" + readSuffix}, {"t" + readSuffix, "u" + readSuffix, "v" + readSuffix}, {"w" + readSuffix, "x" + readSuffix, "ygrec" + readSuffix, "z" + readSuffix}, {""}, {"espace"}};
        } else if (pLanguageTag.startsWith("en")) {
            // Uses the prebuilt English table and leaves readSuffix unchanged, so readSuffix keeps
            // whatever an earlier non-English instance wrote.
            seen = upperSeenDefault;
            used = upperUsedDefault;
            read = upperReadDefault;
        } else if (pLanguageTag.equals(new Locale("de").getLanguage())) {
            readSuffix = " Majuskel";
            seen = upperSeenDefault;
            used = upperUsedDefault;
            read = new String[][]{{"Unterstrich", "bindestrich"}, {"a" + readSuffix, "b" + readSuffix, "c" + readSuffix}, {"d" + readSuffix, "e" + readSuffix, "f" + readSuffix}, {"g" + readSuffix, "h" + readSuffix, "i" + readSuffix}, {"j" + readSuffix, "k" + readSuffix, "l" + readSuffix}, {"m" + readSuffix, "n" + readSuffix, "o" + readSuffix}, {"p" + readSuffix, "q" + readSuffix, "r" + readSuffix, "s" + readSuffix}, {"t" + readSuffix, "u" + readSuffix, "v" + readSuffix}, {"w" + readSuffix, "x" + readSuffix, "y" + readSuffix, "z" + readSuffix}, {""}, {"Leerzeichen"}};
        } else if (pLanguageTag.equals(new Locale("it").getLanguage())) {
            readSuffix = " Maiuscolo";
            seen = upperSeenDefault;
            used = upperUsedDefault;
            read = new String[][]{{"trattino basso", "trattino"}, {"a" + readSuffix, "b" + readSuffix, "c" + readSuffix}, {"d" + readSuffix, "e" + readSuffix, "f" + readSuffix}, {"g" + readSuffix, "h" + readSuffix, "i" + readSuffix}, {"j" + readSuffix, "k" + readSuffix, "l" + readSuffix}, {"m" + readSuffix, "n" + readSuffix, "o" + readSuffix}, {"p" + readSuffix, "q" + readSuffix, "r" + readSuffix, "s" + readSuffix}, {"t" + readSuffix, "u" + readSuffix, "v" + readSuffix}, {"w" + readSuffix, "x" + readSuffix, "y" + readSuffix, "z" + readSuffix}, {""}, {"Spazio"}};
        } else if (pLanguageTag.equals(new Locale("es").getLanguage())) {
            readSuffix = " Mayúscula";
            seen = upperSeenDefault;
            used = upperUsedDefault;
            read = new String[][]{{"guion bajo", "guion"}, {"a" + readSuffix, "b" + readSuffix, "c" + readSuffix}, {"d" + readSuffix, "e" + readSuffix, "f" + readSuffix}, {"g" + readSuffix, "h" + readSuffix, "i" + readSuffix}, {"j" + readSuffix, "k" + readSuffix, "l" + readSuffix}, {"m" + readSuffix, "n" + readSuffix, "o" + readSuffix}, {"p" + readSuffix, "q" + readSuffix, "r" + readSuffix, "s" + readSuffix}, {"t" + readSuffix, "u" + readSuffix, "v" + readSuffix}, {"w" + readSuffix, "x" + readSuffix, "y" + readSuffix, "z" + readSuffix}, {""}, {"Espacio"}};
        } else if (pLanguageTag.equals(new Locale("pt").getLanguage())) {
            readSuffix = " maiúscula";
            seen = upperSeenDefault;
            used = upperUsedDefault;
            read = new String[][]{{"traço inferior", "hífen"}, {"a" + readSuffix, "b" + readSuffix, "c" + readSuffix}, {"d" + readSuffix, "e" + readSuffix, "f" + readSuffix}, {"g" + readSuffix, "h" + readSuffix, "i" + readSuffix}, {"j" + readSuffix, "k" + readSuffix, "l" + readSuffix}, {"m" + readSuffix, "n" + readSuffix, "o" + readSuffix}, {"p" + readSuffix, "q" + readSuffix, "r" + readSuffix, "s" + readSuffix}, {"t" + readSuffix, "u" + readSuffix, "v" + readSuffix}, {"w" + readSuffix, "x" + readSuffix, "y" + readSuffix, "z" + readSuffix}, {""}, {"espaço"}};
        } else if (pLanguageTag.equals(new Locale("nl").getLanguage())) {
            readSuffix = " hoofdletter";
            seen = upperSeenDefault;
            used = upperUsedDefault;
            read = new String[][]{{"underscore", "koppelteken"}, {"a" + readSuffix, "b" + readSuffix, "c" + readSuffix}, {"d" + readSuffix, "e" + readSuffix, "f" + readSuffix}, {"g" + readSuffix, "h" + readSuffix, "i" + readSuffix}, {"j" + readSuffix, "k" + readSuffix, "l" + readSuffix}, {"m" + readSuffix, "n" + readSuffix, "o" + readSuffix}, {"p" + readSuffix, "q" + readSuffix, "r" + readSuffix, "s" + readSuffix}, {"t" + readSuffix, "u" + readSuffix, "v" + readSuffix}, {"w" + readSuffix, "x" + readSuffix, "y" + readSuffix, "z" + readSuffix}, {""}, {"spatie"}};
        } else if (pLanguageTag.equals(new Locale("sv").getLanguage())) {
            readSuffix = " versal";
            seen = upperSeenDefault;
            used = upperUsedDefault;
            // For this language and the three that follow, the first row reads the symbols
            // themselves, "_" and "-", rather than words.
            read = new String[][]{{"_", "-"}, {"a" + readSuffix, "b" + readSuffix, "c" + readSuffix}, {"d" + readSuffix, "e" + readSuffix, "f" + readSuffix}, {"g" + readSuffix, "h" + readSuffix, "i" + readSuffix}, {"j" + readSuffix, "k" + readSuffix, "l" + readSuffix}, {"m" + readSuffix, "n" + readSuffix, "o" + readSuffix}, {"p" + readSuffix, "q" + readSuffix, "r" + readSuffix, "s" + readSuffix}, {"t" + readSuffix, "u" + readSuffix, "v" + readSuffix}, {"w" + readSuffix, "x" + readSuffix, "y" + readSuffix, "z" + readSuffix}, {""}, {"mellanslag"}};
        } else if (pLanguageTag.equals(new Locale("fi").getLanguage())) {
            readSuffix = "  suuri alkukirjain";
            seen = upperSeenDefault;
            used = upperUsedDefault;
            read = new String[][]{{"_", "-"}, {"a" + readSuffix, "b" + readSuffix, "c" + readSuffix}, {"d" + readSuffix, "e" + readSuffix, "f" + readSuffix}, {"g" + readSuffix, "h" + readSuffix, "i" + readSuffix}, {"j" + readSuffix, "k" + readSuffix, "l" + readSuffix}, {"m" + readSuffix, "n" + readSuffix, "o" + readSuffix}, {"p" + readSuffix, "q" + readSuffix, "r" + readSuffix, "s" + readSuffix}, {"t" + readSuffix, "u" + readSuffix, "v" + readSuffix}, {"w" + readSuffix, "x" + readSuffix, "y" + readSuffix, "z" + readSuffix}, {""}, {"väli"}};
        } else if (pLanguageTag.equals(new Locale("nb").getLanguage())) {
            readSuffix = " store bokstaver";
            seen = upperSeenDefault;
            used = upperUsedDefault;
            read = new String[][]{{"_", "-"}, {"a" + readSuffix, "b" + readSuffix, "c" + readSuffix}, {"d" + readSuffix, "e" + readSuffix, "f" + readSuffix}, {"g" + readSuffix, "h" + readSuffix, "i" + readSuffix}, {"j" + readSuffix, "k" + readSuffix, "l" + readSuffix}, {"m" + readSuffix, "n" + readSuffix, "o" + readSuffix}, {"p" + readSuffix, "q" + readSuffix, "r" + readSuffix, "s" + readSuffix}, {"t" + readSuffix, "u" + readSuffix, "v" + readSuffix}, {"w" + readSuffix, "x" + readSuffix, "y" + readSuffix, "z" + readSuffix}, {""}, {"mellomrom"}};
        } else if (pLanguageTag.equals(new Locale("da").getLanguage())) {
            readSuffix = " store bogstaver";
            seen = upperSeenDefault;
            used = upperUsedDefault;
            read = new String[][]{{"_", "-"}, {"a" + readSuffix, "b" + readSuffix, "c" + readSuffix}, {"d" + readSuffix, "e" + readSuffix, "f" + readSuffix}, {"g" + readSuffix, "h" + readSuffix, "i" + readSuffix}, {"j" + readSuffix, "k" + readSuffix, "l" + readSuffix}, {"m" + readSuffix, "n" + readSuffix, "o" + readSuffix}, {"p" + readSuffix, "q" + readSuffix, "r" + readSuffix, "s" + readSuffix}, {"t" + readSuffix, "u" + readSuffix, "v" + readSuffix}, {"w" + readSuffix, "x" + readSuffix, "y" + readSuffix, "z" + readSuffix}, {""}, {"mellemrum"}};
        } else {
            // Any tag not matched above, including regional variants of the equality-matched
            // languages, gets the same tables as "en".
            seen = upperSeenDefault;
            used = upperUsedDefault;
            read = upperReadDefault;
        }
    }

}
