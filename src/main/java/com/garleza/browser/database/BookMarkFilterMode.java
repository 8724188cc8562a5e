package com.garleza.browser.database;

/**
 * Chooses how the filter text must occur in the title or url. BookMarkFilter starts in START_WORD.
 */
public enum BookMarkFilterMode {

    /**
     * The BookMark has to contains the filter string to be displayed
     */
    CONTAINS,

    /**
     * The BookMark has to starts with the filter string to be displayed
     */
    START,

    /**
     * The BookMark has to ends with the filter string to be displayed
     */
    END,

    /**
     * The one word of the BookMark has to starts with the filter string to be displayed
     */
    START_WORD,

    /**
     * The one word of the BookMark has  to ends with the filter string to be displayed
     */
    END_WORD;

}
