package com.garleza.browser.database;

import java.util.Comparator;

/**
 * The BookMarkSortType indicate the type of sort to be used on the list of bookmakt to be displayed
 */
public enum BookMarkSortType {

    /**
     * the bookmark title will be sorted from A to Z
     */
    BOOKMARKS_TITLE_ALPAHBETIC_ORDER(BookMarkByTitleComparator.BOOKMARKS_ALPAHBETIC_ORDER),

    /**
     * the bookmark title will be sorted from Z to A
     */
    BOOKMARKS_TITLE_REVERSE_ALPAHBETIC_ORDER(BookMarkByTitleComparator.BOOKMARKS_REVERSE_ALPAHBETIC_ORDER),

    /**
     * the bookmark title will be sorted by factor time. The bookmark the more recent will be first
     */
    BOOKMARKS_CREATION_NEWER_FIRST(BookMarkByCreatedDateComparator.BOOKMARKS_NEWER_FIRST),

    /**
     * the bookmark title will be sorted by factor time. The bookmark the older will be first
     */
    BOOKMARKS_CREATION_OLDER_FIRST(BookMarkByCreatedDateComparator.BOOKMARKS_OLDER_FIRST);


    /**
     * The comparator to sort the element of this sort type
     */
    private final Comparator<BookMark> bookMarkComparator;

    /**
     * Creates the element
     * @param bookMarkComparator the comparator to sort the element of this type
     */
    BookMarkSortType(Comparator<BookMark> bookMarkComparator) {
        // Each constant reuses a shared comparator instance, and all of them keep
        // BOOK_MARK_CURRENT first whatever the direction. Title orders break case-insensitive ties
        // case-sensitively. Creation orders compare epoch milliseconds and leave equal times
        // unordered.
        this.bookMarkComparator = bookMarkComparator;
    }

    /**
     * Gets the bookmark comparator to sort the {@link BookMark} using this sort type
     *
     * @return the comparator to be used to sort {@link BookMark} in the same way
     * than this sort type
     */
    public Comparator<BookMark> getBookMarkComparator() {
        return this.bookMarkComparator;
    }
}
