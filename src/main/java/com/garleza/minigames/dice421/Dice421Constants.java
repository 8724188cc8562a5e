package com.garleza.minigames.dice421;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The constants used in the game.
 */
public abstract class Dice421Constants {

    /**
     * Class to define the maximum number of turns in a game (5, 10, 15, 20 and 25 turns).
     */
    public static abstract class MaxTurns {
        // all the possible values
        private static final Integer[] OPTIONS = {5, 10, 15, 20, 25};
        // the default value
        public static final int DEFAULT = OPTIONS[0];

        /**
         * Returns the list of possible max turns values.
         * @return the list of possible values.
         */
        public static ArrayList<Integer> getOptions() {
            // A new list is built on each call, so callers can change it without touching OPTIONS.
            ArrayList<Integer> maxTurnsOptions = new ArrayList<Integer>();
            Collections.addAll(maxTurnsOptions, OPTIONS);
            return maxTurnsOptions;
        }

        /**
         * Returns whether a value is an acceptable maximum number of turns.
         * @param maxTurns the max turns value to test.
         * @return true if it's a valid value, false if not.
         */
        public static boolean isValidOption(int maxTurns) {
            // binarySearch needs OPTIONS sorted in ascending order; a value added out of order can
            // make valid options be reported as invalid.
            return Arrays.binarySearch(OPTIONS, maxTurns) >= 0;
        }
    }

}
