package com.garleza.browser.utilities;

/**
 * A link inside a page text: the characters from start to end lead to url.
 */
public class LinkArea {

    private final int start;
    private final int end;
    private final String url;

    public LinkArea(int start, int end, String url) {
        this.start = start;
        this.end = end;
        this.url = url;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getUrl() {
        return url;
    }
}
