package com.garleza.display.keyboard.translations;

/**
 * Numeric keypad of the simple keyboard: 11 keys in phone order, 1 to 9, then "*" and 0. Each key
 * gives one character, spoken as itself except "*".
 */
public class KeyBoardNumericSimple extends KeyBoardAbstract {

    public static final String[] numericSeenDefault = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0"};
    public static final String[][] numericUsedDefault = {{"1"}, {"2"}, {"3"}, {"4"}, {"5"}, {"6"}, {"7"}, {"8"}, {"9"}, {"*"}, {"0"}};
    public static final String[][] numericReadDefault = {{"1"}, {"2"}, {"3"}, {"4"}, {"5"}, {"6"}, {"7"}, {"8"}, {"9"}, {"star"}, {"0"}};

    public KeyBoardNumericSimple(String pLanguageTag) {
        super(pLanguageTag);
        seen = numericSeenDefault;
        used = numericUsedDefault;
        if (pLanguageTag.startsWith("fr")) {
            read = new String[][]{{"1"}, {"2"}, {"3"}, {"4"}, {"5"}, {"6"}, {"7"}, {"8"}, {"9"}, {"étoile"}, {"0"}};
        } else {
            read = numericReadDefault;
        }
    }
}
