package com.garleza.browser.utilities;

import android.content.Context;
import android.content.res.Resources;

import com.garleza.browser.R;
import com.garleza.browser.GarlezaConstants;

import org.mozilla.gecko.GeckoAppShell;
import org.mozilla.gecko.GeckoEvent;

/**
 * Holds static helpers for the browser: URL comparison, toast broadcasts, element speech text and
 * color formatting.
 */
public class GarlezaUtilities implements GarlezaConstants {

    private static final String[] IMPORTANT_FOR_ACCESSIBILITY = {"BUTTON", "INPUT", "SELECT", "TEXTAREA", "A"};
    private static final String[] REJECT_FROM_ACCESSIBILITY = {"OPTION"};
    private static final String[] SAME_LINE_TAGS = {"B", "I", "STRONG", "TIME", "SUB", "SUP"};
    private static final char[] HEXADECIMAL_CHARACTERS = new char[16];
    private static final String[] SPECIAL_TEXT_LIST;

    static {
        //Initialize hexadecimal characters
        int i;
        // Fills the lookup table so indexes 0 to 9 give '0' to '9' and 10 to 15 give 'A' to 'F';
        // for example, index 11 gives 'B'.
        for (i = 0; i <= 9; i++) {
            HEXADECIMAL_CHARACTERS[i] = (char) ('0' + i);
        }
        for (i = 0; i <= 5; i++) {
            HEXADECIMAL_CHARACTERS[i + 10] = (char) ('A' + i);
        }

        // SPECIAL_TEXT_LIST gets one entry per NodeType value, in declaration order, each holding
        // that value's getName().
        NodeType[] values = NodeType.values();
        int length = values.length;
        final String[] tabSpecialText = new String[length];
        for (i = 0; i < length; i++) {
            tabSpecialText[i] = values[i].getName();
        }
        SPECIAL_TEXT_LIST = tabSpecialText;
    }

    /**
     * Check if both urls are the same. Known only difference between 2 urls is :
     * - same chain
     * - one chain end with '/' characters, the other has the same characters added to it.
     */
    public static boolean areSameUrl(String url1, String url2) {
        // Trailing '/' characters are ignored, so "a/b//" and "a/b" match. Two strings made only
        // of slashes also match, because both end indexes fall to -1.
        boolean result = true;
        if (url1 == null) {
            result = (url2 == null);
        } else if (url2 == null) {
            result = false;
        } else if (!url1.equals(url2)) {
            char[] chars1 = url1.toCharArray();
            int current1 = chars1.length - 1;
            while (current1 >= 0 && chars1[current1] == '/') {
                current1 -= 1;
            }
            char[] chars2 = url2.toCharArray();
            int current2 = chars2.length - 1;
            while (current2 >= 0 && chars2[current2] == '/') {
                current2 -= 1;
            }
            // Only strings with the same length after trimming can match; they are then compared
            // character by character.
            if (current1 == current2) {
                //last character reach at the same position.
                for (int i = 0; i <= current1; i++) {
                    if (chars1[i] != chars2[i]) {
                        return false;
                    }
                }
            } else {
                result = false;
            }

        }
        return result;
    }

    /**
     * Method to call when a toast is clicked.
     *
     * @param id id of the Toast clicked.
     */
    public static void broadcastToastClick(final String id) {
        GeckoAppShell.sendEventToGecko(GeckoEvent.createBroadcastEvent("Toast:Click", id));
    }

    /**
     * Method to call when a toast is hidden (timeout or else).
     *
     * @param id id of the Toast hidden.
     */
    public static void broadcastToastHidden(final String id) {
        GeckoAppShell.sendEventToGecko(GeckoEvent.createBroadcastEvent("Toast:Hidden", id));
    }

    /**
     * Method to know if an element and all its parents are either leaves or inline text tags.
     *
     * @param element the element to check.
     * @return true if every element of the parent chain is a leaf or a same-line tag.
     */
    public static boolean hasTextOnlyParents(ElementHTML element) {
        boolean result = true;
        ElementHTML parent = element;
        // Walks up to the root and stops at the first ancestor that is neither a leaf nor an
        // inline tag.
        while (parent != null && result) {
            if (!parent.isLeaf()) {
                if (!isTagIndicatesSameLine(parent.getType())) {
                    result = false;
                }
            }
            parent = parent.getParent();
        }
        return result;
    }

    /**
     * Method to know if an element with a given tag might have multiple embedded text elements. These elements are
     * considered to be part of the same line.
     *
     * @param tag the HTML Tag tested
     * @return true if the tag is an inline one (might be split into multiple text elements).
     */
    public static boolean isTagIndicatesSameLine(String tag) {
        boolean result = false;
        for (String tagTested : SAME_LINE_TAGS) {
            // Matching ignores case. A null tag never matches, so it returns false.
            if (tagTested.equalsIgnoreCase(tag)) {
                return true;
            }
        }
        return result;
    }

    /**
     * Method to retrieve data from a current element.
     *
     * @param context        context used to access resources
     * @param currentElement element that needs to be spoken.
     * @return text to speak regarding the Current Element.
     */
    public static String obtainTextToSpeak(Context context, ElementHTML currentElement) {
        Resources res = context.getResources();
        String tag = currentElement.getType();
        String textToSpeak = currentElement.obtainTextToSpeak();
        // An empty description is replaced by the placeholder before the type wording is added, so
        // typed elements still get a spoken label.
        if (textToSpeak.length() == 0) {
            textToSpeak = res.getString(R.string.garlezaElementEmptyDescription);
        }
        // These tag tests are case sensitive, unlike isTagIndicatesSameLine.
        if ("BUTTON".equals(tag)) {
            textToSpeak = textToSpeak + ", " + res.getString(R.string.garlezaElementTypeButton);
        } else if ("INPUT".equals(tag) || "TEXTAREA".equals(tag)) {
            textToSpeak = textToSpeak + ", " + res.getString(R.string.garlezaElementTypeEditText);
        } else if ("A".equals(tag)) {
            textToSpeak = textToSpeak + ", " + res.getString(R.string.garlezaElementTypeLink);
        } else if ("SELECT".equals(tag)) {
            textToSpeak = textToSpeak + ", " + res.getString(R.string.garlezaElementTypeSelect);
        } else if (tag != null && tag.startsWith("H")) {
            //Header Title
            try {
                //What's concatenated to "H" is the title level.
                int level = Integer.parseInt(tag.substring(1));
                // This runs only when the text after "H" parses as an int; "H2" gives level 2.
                // Tags such as "HR" or "HTML" throw during parsing and keep the plain text.
                textToSpeak = textToSpeak + ", " + res.getString(R.string.garlezaElementTypeTitle, level);
            } catch (Exception e) { /*Do nothing*/}
        }
        return textToSpeak;
    }

    /**
     * Method to transform a color integer as @ARGB 8888 format to HTML String.
     * For that, we use hexadecimal and ignore Alpha Channel.
     *
     * @param color integer signifying a color *must* be in @ARGB 8888
     * @return html color string
     */
    public static String toHTMLColor(int color) {
        char[] result = new char[7];
        result[0] = '#';
        // The first shift of 20 reads bits 20 to 23, so the alpha bits 24 to 31 are never read.
        // For example, 0xFF336699 gives "#336699". The & 0x0F mask keeps the index in 0 to 15 even
        // for negative colors.
        int divisor = 20;
        for (int i = 1; i <= 6; i++) {
            result[i] = HEXADECIMAL_CHARACTERS[(color >> divisor) & 0x0F];
            divisor -= 4;
        }

        return new String(result);
    }
}
