package com.garleza.display.keyboard.translations;

/**
 * Localized dialer keypad: 12 keys in phone order, 1 to 9, "*", 0 and "#". The 0 key also gives
 * "+" on a second press, for international numbers.
 */
public class KeyBoardDialer extends KeyBoardAbstract {

    public static final String[] dialerSeenDefault = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0+", "#"};
    public static final String[][] dialerUsedDefault = {{"1"}, {"2"}, {"3"}, {"4"}, {"5"}, {"6"}, {"7"}, {"8"}, {"9"}, {"*"}, {"0", "+"}, {"#"}};
    public static final String[][] dialerReadDefault = {{"1"}, {"2"}, {"3"}, {"4"}, {"5"}, {"6"}, {"7"}, {"8"}, {"9"}, {"star"}, {"0", "plus"}, {"hash"}};

    public KeyBoardDialer(String pLanguageTag) {
        super(pLanguageTag);
        seen = dialerSeenDefault;
        used = dialerUsedDefault;
        if (pLanguageTag.startsWith("fr")) {
            read = new String[][]{{"1"}, {"2"}, {"3"}, {"4"}, {"5"}, {"6"}, {"7"}, {"8"}, {"9"}, {"étoile"}, {"0", "plus"}, {"dièse"}};
        } else {
            read = dialerReadDefault;
        }
    }
}
