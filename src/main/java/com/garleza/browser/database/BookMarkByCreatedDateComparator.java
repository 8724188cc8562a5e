package com.garleza.browser.database;

import java.util.Comparator;

/**
 * Utility class that compare two {@link BookMark} using the creation date
 */
public class BookMarkByCreatedDateComparator implements Comparator<BookMark> {

    /**
     * Compare 2 {@link BookMark} depending on their creation date.
     * <p>The way the comparison is done depends of the use or not of the newFirst flag
     * <p>When a {@link BookMark} is the default one, it is sorted to be first whether
     * the newFirst flag is true or false
     */
    public static final BookMarkByCreatedDateComparator BOOKMARKS_NEWER_FIRST=new BookMarkByCreatedDateComparator(true);

    /**
     * Compare 2 {@link BookMark} depending on their creation date.
     * <p>The way the comparison is done depends of the use or not of the newFirst flag
     * <p>When a {@link BookMark} is the default one, it is sorted to be first whether
     * the newFirst flag is true or false
     */
    public static final BookMarkByCreatedDateComparator BOOKMARKS_OLDER_FIRST=new BookMarkByCreatedDateComparator(false);

    /**
     * a flag allowing the inversion of the comparison depending on the order sought
     * <p>When true, the newer {@link BookMark} is sorted to be first
     */
    private final boolean newFirst;

    /**
     * Creates this comparator
     * @param newFirst a flag allowing the inversion of the comparison depending on
     * the order sought
     */
    private BookMarkByCreatedDateComparator(boolean newFirst) {
        this.newFirst=newFirst;
    }

    /**
     * Compare two {@link BookMark}. The way the comparison is done depends
     * of the use or not of the newFirst flag
     * <p>When a {@link BookMark} is the default one, it is sorted to be first
     * @param bookmark1 the first {@link BookMark} sorted
     * @param bookmark2 the second {@link BookMark} sorted
     * @return a 0 valued integer if both bookmark are equivalent, a negative
     * valued integer is the first bookmark comes before the second one and
     * a positive valued integer if the second bookmak comes first
     */
    @Override
    public int compare(BookMark bookmark1, BookMark bookmark2) {
        int comparison;
        // BOOK_MARK_CURRENT sorts before everything in both directions, so the add entry stays at
        // the top. Two references to it compare equal.
        if(bookmark1==BookMark.BOOK_MARK_CURRENT) {
            if(bookmark2==BookMark.BOOK_MARK_CURRENT) {
                comparison=0;
            }
            else {
                comparison=-1;
            }
        }
        else {
            if(bookmark2==BookMark.BOOK_MARK_CURRENT) {
                comparison=1;
            }
            else {
                // Millisecond timestamps are compared with < and > rather than subtracted, so a
                // large gap cannot overflow the int result.
                long time1=bookmark1.getCreatedDate().getTimeInMillis();
                long time2=bookmark2.getCreatedDate().getTimeInMillis();
                if(time1<time2) {
                    // newFirst only flips the sign for real bookmarks. Example: creation times of
                    // 1000 and 2000 ms give 1 with newFirst, putting the 2000 one first, and -1
                    // without.
                    if(newFirst) {
                        comparison=1;
                    }
                    else {
                        comparison=-1;
                    }
                }
                else if(time1>time2) {
                    if(newFirst) {
                        comparison=-1;
                    }
                    else {
                        comparison=1;
                    }

                }
                else {
                    // Equal creation times compare as 0, so neither order is preferred.
                    comparison=0;
                }
            }
        }
        return comparison;
    }
}
