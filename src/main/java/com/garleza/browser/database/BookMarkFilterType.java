package com.garleza.browser.database;

/**
 * Restricts filtering by the isBookmarked flag. ALL skips that check.
 */
public enum BookMarkFilterType {

    /**
     *All BookMark have to be displayed
     */
    ALL,

    /**
     * Only bookmarked page (the user has asked to bookmark the page) has to be displayed
     */
    BOOKMARKED,

    /**
     * Only history page (the page is automatically added to the history adapter) has to be displayed
     */
    NOT_BOOKMARKED;

}
