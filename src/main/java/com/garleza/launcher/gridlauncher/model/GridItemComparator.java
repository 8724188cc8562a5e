/*
 * Three comparators for ordering grid items. The outer one sorts by getGoodLabel text,
 * case-sensitively, and the by-position one sorts by numeric position. The by-name one puts
 * applications before actions, treats any two actions as equal, and otherwise compares lower-cased
 * labels. In every comparator a null item sorts before a non-null one and two nulls compare equal,
 * and in the label comparisons a null label sorts before a non-null one.
 */
package com.garleza.launcher.gridlauncher.model;

import android.content.Context;

import java.util.Comparator;

public class GridItemComparator implements Comparator<GridItem> {

    final Context context;

    public GridItemComparator (Context context) {
        this.context = context;
    }

    /**
     * Labels come from getGoodLabel with the stored context; for an application the first call may
     * query PackageManager, after which the label is cached in the item.
     */
    public int compare(GridItem gridItem1, GridItem gridItem2) {

        int result = 0;

        if (gridItem1 != null || gridItem2 != null) {
            if (gridItem1 != null && gridItem2 == null) {
                result = 1;
            } else if (gridItem1 == null && gridItem2 != null) {
                result = -1;
            }

            else if (gridItem1.getGoodLabel(context) != null || gridItem2.getGoodLabel(context) != null) {
                // A null label sorts first: an item with no label against one labelled "Mail"
                // gives -1.
                if (gridItem1.getGoodLabel(context) != null && gridItem2.getGoodLabel(context) == null) { result = 1; }

                else if (gridItem1.getGoodLabel(context) == null && gridItem2.getGoodLabel(context) != null) { result = -1; }

                else {
                    // Plain String.compareTo orders by character code, so "Zoo" sorts before
                    // "apple" because 'Z' (90) is below 'a' (97).
                    result = gridItem1.getGoodLabel(context).compareTo(gridItem2.getGoodLabel(context));
                }
            }
        }

        return result;
    }




    public static class GridItemComparatorByName implements Comparator<GridItem> {

        final Context context;

        public GridItemComparatorByName (Context context) {
            this.context = context;
        }

        public int compare(GridItem gridItem1, GridItem gridItem2) {

            int result = 0;

            if (gridItem1 != null || gridItem2 != null) {
                if (gridItem1 != null && gridItem2 == null) {
                    result = 1;
                } else if (gridItem1 == null && gridItem2 != null) {
                    result = -1;
                } else if (gridItem1.getType() == GridItemType.ACTION && gridItem2.getType() == GridItemType.APPLICATION) {
                    // An application against an action gives the application first; for example,
                    // action "A" and application "B" sort as application "B", then action "A".
                    result = 1;
                } else if (gridItem1.getType() == GridItemType.APPLICATION && gridItem2.getType() == GridItemType.ACTION) {
                    result = -1;
                } else if (!(gridItem1.getType() == GridItemType.ACTION && gridItem2.getType() == GridItemType.ACTION)) {
                    // Two actions compare as 0, so a stable sort keeps their incoming order; any
                    // other pair, such as an add button against an application, falls through to
                    // label order.
                    if (gridItem1.getGoodLabel(context) != null || gridItem2.getGoodLabel(context) != null) {
                        if (gridItem1.getGoodLabel(context) != null && gridItem2.getGoodLabel(context) == null) {
                            result = 1;
                        } else if (gridItem1.getGoodLabel(context) == null && gridItem2.getGoodLabel(context) != null) {
                            result = -1;
                        } else {
                            // Lower-casing both sides makes "apple" sort before "Zoo", unlike the
                            // outer comparator.
                            result = gridItem1.getGoodLabel(context).toLowerCase().compareTo(gridItem2.getGoodLabel(context).toLowerCase());
                        }
                    }
                }
            }

            return result;
        }
    }

    public static class GridItemComparatorByPosition implements Comparator<GridItem> {

        public int compare(GridItem gridItem1, GridItem gridItem2) {

            int result = 0;

            if (gridItem1 != null || gridItem2 != null) {
                if (gridItem1 != null && gridItem2 == null) { result = 1; }

                else if (gridItem1 == null && gridItem2 != null) { result = -1; }

                else if (gridItem1.getPosition() != gridItem2.getPosition()){

                    // Positions are compared instead of subtracted, so extreme values such as
                    // Integer.MIN_VALUE cannot overflow the sign.
                    if (gridItem1.getPosition() > gridItem2.getPosition()) {
                        result = 1;
                    } else if (gridItem1.getPosition() < gridItem2.getPosition()) {
                        result = -1;
                    }
                }
            }

            return result;
        }
    }
}
