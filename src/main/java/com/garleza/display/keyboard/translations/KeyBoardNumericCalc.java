package com.garleza.display.keyboard.translations;

/**
 * Calculator keypad: 12 keys in phone order. Keys 1 to 9 and 0 give their digit; the "*" key
 * cycles through the four operators and the "#" key through the decimal point and brackets.
 */
public class KeyBoardNumericCalc extends KeyBoardAbstract {

    public static final String[] calcSeenDefault = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "+-*/", "0", ".()"};
    public static final String[][] calcUsedDefault = {{"1"}, {"2"}, {"3"}, {"4"}, {"5"}, {"6"}, {"7"}, {"8"}, {"9"}, {"+", "-", "*", "/"}, {"0"}, {".", "(", ")"}};
    public static final String[][] calcReadDefault = {{"1"}, {"2"}, {"3"}, {"4"}, {"5"}, {"6"}, {"7"}, {"8"}, {"9"}, {"plus", "minus", "times", "divided by"}, {"0"}, {"point", "opening parenthesis", "closing parenthesis"}};

    public KeyBoardNumericCalc(String pLanguageTag) {
        super(pLanguageTag);
        seen = calcSeenDefault;
        used = calcUsedDefault;
        if (pLanguageTag.startsWith("fr")) {
            read = new String[][]{{"1"}, {"2"}, {"3"}, {"4"}, {"5"}, {"6"}, {"7"}, {"8"}, {"9"}, {"plus", "moins", "fois", "divisé par"}, {"0"}, {"virgule", "parenthèse ouvrante", "parenthèse fermante"}};
        } else {
            read = calcReadDefault;
        }
    }
}
