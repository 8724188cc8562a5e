package com.garleza.display.keyboard.translations;

/**
 * Filter keypad of the searchable lists: 11 keys in phone order. Each letter key cycles through
 * its letters and then its digit, and key 0 gives the space. The first key deletes (the list
 * screens handle it, see FragmentScreenListDynamicFilter.zeroIsDel), so it only shows a label.
 */
public class KeyBoardFilter extends KeyBoardAbstract {

    public static final String[] filterSeenDefault = {"\u232b", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz", "", "_"};
    public static final String[][] filterUsedDefault = {{""}, {"a", "b", "c", "2"}, {"d", "e", "f", "3"}, {"g", "h", "i", "4"}, {"j", "k", "l", "5"}, {"m", "n", "o", "6"}, {"p", "q", "r", "s", "7"}, {"t", "u", "v", "8"}, {"w", "x", "y", "z", "9"}, {""}, {" ", "0"}};
    public static final String[][] filterReadDefault = {{""}, {"hey", "b", "c", "2"}, {"d", "e", "f", "3"}, {"g", "h", "i", "4"}, {"j", "k", "l", "5"}, {"m", "n", "o", "6"}, {"p", "q", "r", "s", "7"}, {"t", "u", "v", "8"}, {"w", "x", "y", "z", "9"}, {""}, {"space", "0"}};

    public KeyBoardFilter(String pLanguageTag) {
        super(pLanguageTag);
        seen = filterSeenDefault;
        used = filterUsedDefault;
        if (pLanguageTag.startsWith("fr")) {
            read = new String[][]{{""}, {"a", "b", "c", "2"}, {"d", "euh", "f", "3"}, {"g", "h", "i", "4"}, {"j", "k", "l", "5"}, {"m", "n", "o", "6"}, {"p", "q", "r", "s", "7"}, {"t", "u", "v", "8"}, {"w", "x", "y", "z", "9"}, {""}, {"espace", "0"}};
        } else {
            read = filterReadDefault;
        }
    }
}
