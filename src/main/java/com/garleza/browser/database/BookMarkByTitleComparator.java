package com.garleza.browser.database;

import java.util.Comparator;

/**
 * Utility class that compare two {@link BookMark} using the title
 */
public class BookMarkByTitleComparator implements Comparator<BookMark> {

    /**
     * Compare 2 {@link BookMark} depending in an alphabetic order.
     * <p>The way the comparison is done depends of the use or not of
     * the alphabeticOrder flag
     * <p>When a {@link BookMark} is the default one, it is sorted to be first whether
     * the alphabeticOrder flag is true or false
     */
    public static final BookMarkByTitleComparator BOOKMARKS_ALPAHBETIC_ORDER=new BookMarkByTitleComparator(true);

    /**
     * Compare 2 {@link BookMark} depending in a reverse alphabetic order.
     * <p>The way the comparison is done depends of the use or not of
     * the alphabeticOrder flag
     * <p>When a {@link BookMark} is the default one, it is sorted to be first whether
     * the alphabeticOrder flag is true or false
     */
    public static final BookMarkByTitleComparator BOOKMARKS_REVERSE_ALPAHBETIC_ORDER=new BookMarkByTitleComparator(false);

    /**
     * a multiplier to alternate between the alphabetic order and the reverse one.
     * <p>it only cares about the order in the list so it must be between the value
     * -1 and 1
     */
    private int multiplier;

    /**
     * Creates this comparator
     * @param alphabeticOrder a flag allowing the inversion of the comparison
     * depending on the order sought
     */
    private BookMarkByTitleComparator(boolean alphabeticOrder) {
        // Only the sign of a comparison matters to a sort, so 1 or -1 is enough to reverse the
        // order.
        if(alphabeticOrder) {
            multiplier=1;
        }
        else {
            multiplier=-1;
        }

    }

    /**
     * Compare two {@link BookMark}. The way the comparison is done depends
     * of the use or not of the alphabeticOrder flag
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
        // BOOK_MARK_CURRENT stays first in both alphabetic directions. The multiplier is never
        // applied to it.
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
                String text1=bookmark1.getTitle();
                String text2=bookmark2.getTitle();
                // compareToIgnoreCase is called on the first title, so that title must not be null
                // here.
                comparison=text1.compareToIgnoreCase(text2);
                if(comparison!=0) {
                    comparison*=multiplier;
                }
                else {
                    // Case-insensitive ties are broken case-sensitively so the order is total.
                    // Example: "Apple" against "apple" gives 'A'-'a' = 65-97 = -32, so "Apple"
                    // comes first in alphabetic order and last in reverse.
                    comparison=text1.compareTo(text2)*multiplier;
                }
            }
        }
        return comparison;
    }


}
