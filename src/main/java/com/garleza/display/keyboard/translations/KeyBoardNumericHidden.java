/*
 * Builds a twelve-key numeric keypad layout and spoken names for its keys, for one language tag.
 * The constructor passes the tag to KeyBoardAbstract and fills the inherited seen, used and read
 * fields. Every branch assigns the same seen and used arrays and chooses only the read table by
 * language. read has one single-entry row per key, so row i of read lines up with row i of used.
 */
package com.garleza.display.keyboard.translations;

import java.util.Locale;

public class KeyBoardNumericHidden extends KeyBoardAbstract {


    /**
     * Labels for the twelve keys; the last key is labelled "MODE" while used maps it to "#". final
     * fixes only the reference, so the elements stay writable and every instance shares them.
     */
    public static final String[] lowerSeenDefault = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "MODE"};
    public static final String[][] lowerUsedDefault = {{"1"}, {"2"}, {"3"}, {"4"}, {"5"}, {"6"}, {"7"}, {"8"}, {"9"}, {"*"}, {"0"}, {"#"}};
    /**
     * English read table, also used for any unmatched tag; its last row names the "#" key as
     * "hash".
     */
    public static final String[][] lowerReadDefault = {{"star"}, {"star"}, {"star"}, {"star"}, {"star"}, {"star"}, {"star"}, {"star"}, {"star"}, {"star"}, {"star"}, {"hash"}};

    /**
     * The tag must be non-null. Only "fr" is matched as a prefix, so "fr-BE" takes the French
     * branch. The other languages require the tag to equal the bare code exactly, since new
     * Locale("de").getLanguage() returns "de". There is no "en" branch, so English tags take the
     * default.
     */
    public KeyBoardNumericHidden(String pLanguageTag) {
        super(pLanguageTag);

        // Each language branch builds a fresh read array on every construction, while seen and
        // used point at the shared static arrays.
        if (pLanguageTag.startsWith("fr")) {
            seen = lowerSeenDefault;
            used = lowerUsedDefault;
            read = new String[][]{{"étoile"}, {"étoile"}, {"étoile"}, {"étoile"}, {"étoile"}, {"étoile"}, {"étoile"}, {"étoile"}, {"étoile"}, {"étoile"}, {"étoile"}, {"dièze"}};
        } else if (pLanguageTag.equals(new Locale("de").getLanguage())) {
            seen = lowerSeenDefault;
            used = lowerUsedDefault;
            read = new String[][]{{"stern"}, {"stern"}, {"stern"}, {"stern"}, {"stern"}, {"stern"}, {"stern"}, {"stern"}, {"stern"}, {"stern"}, {"stern"}, {"Doppelkreuz"}};
        } else if (pLanguageTag.equals(new Locale("it").getLanguage())) {
            seen = lowerSeenDefault;
            used = lowerUsedDefault;
            read = new String[][]{{"asterisco"}, {"asterisco"}, {"asterisco"}, {"asterisco"}, {"asterisco"}, {"asterisco"}, {"asterisco"}, {"asterisco"}, {"asterisco"}, {"asterisco"}, {"asterisco"}, {"cancelletto"}};
        } else if (pLanguageTag.equals(new Locale("es").getLanguage())) {
            seen = lowerSeenDefault;
            used = lowerUsedDefault;
            read = new String[][]{{"asterisco"}, {"asterisco"}, {"asterisco"}, {"asterisco"}, {"asterisco"}, {"asterisco"}, {"asterisco"}, {"asterisco"}, {"asterisco"}, {"asterisco"}, {"asterisco"}, {"Almohadilla"}};
        } else if (pLanguageTag.equals(new Locale("pt").getLanguage())) {
            seen = lowerSeenDefault;
            used = lowerUsedDefault;
            read = new String[][]{{"asterisco"}, {"asterisco"}, {"asterisco"}, {"asterisco"}, {"asterisco"}, {"asterisco"}, {"asterisco"}, {"asterisco"}, {"asterisco"}, {"asterisco"}, {"asterisco"}, {"cardinal"}};
        } else if (pLanguageTag.equals(new Locale("nl").getLanguage())) {
            seen = lowerSeenDefault;
            used = lowerUsedDefault;
            read = new String[][]{{"ster"}, {"ster"}, {"ster"}, {"ster"}, {"ster"}, {"ster"}, {"ster"}, {"ster"}, {"ster"}, {"ster"}, {"ster"}, {"hekje"}};
        } else if (pLanguageTag.equals(new Locale("sv").getLanguage())) {
            seen = lowerSeenDefault;
            used = lowerUsedDefault;
            read = new String[][]{{"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"nummertecken"}};
        } else if (pLanguageTag.equals(new Locale("nb").getLanguage())) {
            seen = lowerSeenDefault;
            used = lowerUsedDefault;
            read = new String[][]{{"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"nummertegn"}};
        } else if (pLanguageTag.equals(new Locale("fi").getLanguage())) {
            seen = lowerSeenDefault;
            used = lowerUsedDefault;
            read = new String[][]{{"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"ruutu"}};
        } else if (pLanguageTag.equals(new Locale("da").getLanguage())) {
            seen = lowerSeenDefault;
            used = lowerUsedDefault;
            read = new String[][]{{"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"asterisk"}, {"nummertegn"}};
        } else {
            // Reached for English, for unlisted languages and for regional tags such as "de-AT".
            seen = lowerSeenDefault;
            used = lowerUsedDefault;
            read = lowerReadDefault;
        }

    }


}
