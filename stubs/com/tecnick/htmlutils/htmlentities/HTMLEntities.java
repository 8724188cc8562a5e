/*
 * Replacement for the HTMLEntities library (com.tecnick.htmlutils): decodes HTML entities by handing on
 * to Apache Commons Text.
 */
package com.tecnick.htmlutils.htmlentities;

import org.apache.commons.text.StringEscapeUtils;

public class HTMLEntities {

    /** @return the text with its HTML entities (named and numeric) turned into characters; null stays null */
    public static String unhtmlentities(String text) {
        return StringEscapeUtils.unescapeHtml4(text);
    }
}
