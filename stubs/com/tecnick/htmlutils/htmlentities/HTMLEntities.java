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

    /** @return the text with its special characters written as HTML entities; null stays null */
    public static String htmlentities(String text) {
        return StringEscapeUtils.escapeHtml4(text);
    }

    /** @return the text with "&amp;amp;" turned back into '&amp;' */
    public static String unhtmlAmpersand(String text) {
        return text.replace("&amp;", "&");
    }

    /** @return the text with "&amp;lt;" and "&amp;gt;" turned back into '&lt;' and '&gt;' */
    public static String unhtmlAngleBrackets(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">");
    }

    /** @return the text with "&amp;quot;" turned back into '"' */
    public static String unhtmlDoubleQuotes(String text) {
        return text.replace("&quot;", "\"");
    }

    /** @return the text with both kinds of quote entities turned back into quotes */
    public static String unhtmlQuotes(String text) {
        return unhtmlSingleQuotes(unhtmlDoubleQuotes(text));
    }

    /** @return the text with "&amp;#039;" and "&amp;apos;" turned back into '\'' */
    public static String unhtmlSingleQuotes(String text) {
        return text.replace("&#039;", "'").replace("&#39;", "'").replace("&apos;", "'");
    }
}
