package com.fsck.k9.helper;

import android.text.Html;

/** K-9 Mail replacement (stubs/): HTML to plain text and back, through android.text.Html. */
public class HtmlConverter {
    public static String htmlToText(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().replace('\uFFFC', ' ').trim();
    }

    public static String textToHtml(String text) {
        return Html.escapeHtml(text).replace("\n", "<br/>");
    }
}
