package com.garleza.audioreader.downloader.utils;

public class BookshareUtils {
    /** Base address of the Bookshare API (a setting: runs and tests point it at a local server). */
    public static String API_URL = "https://api.bookshare.org/";

    /**
     * Ensures exactly one slash before the suffix: "a/b" and "a/b/" both become "a/b/format/xml/".
     */
    public static String addFormatToLink(String toModify) {
        if (toModify.lastIndexOf("/") != toModify.length() - 1)
            toModify += "/";
        toModify += "format/xml";
        toModify += "/";
        return toModify;
    }

    public static String addApiKeyToLink(String toModify) {
        // The trailing slash is dropped before the query: "a/format/xml/" becomes
        // "a/format/xml?api_key=…".
        if (toModify.lastIndexOf("/") == toModify.length() - 1)
            toModify = toModify.substring(0, toModify.length() - 1);
        toModify += "?api_key=";
        toModify += "YOUR_BOOKSHARE_API_KEY";
        return toModify;
    }

    public static String addFormatAndApiKeyToLink(String toModify) {
        return addApiKeyToLink(addFormatToLink(toModify));
    }
}
