package com.garleza.minigames.dice421;

import java.util.Random;

/**
 * The random dice number generator, not uniformly balanced (that's on purpose), just to be a little bit less random.
 */
public class RandomDiceNumberGenerator {
    // the object for the random
    private static Random RANDOM_OBJECT = null;

    /**
     * Returns a random number for a dice value.
     *
     * @return an int between 1 and 6.
     */
    public static int getRandomDiceValue() {
        // 0 is never drawn, so this call never rerolls.
        return getRandomDiceValue(0);
    }

    /**
     * Returns a random number for a dice value.
     *
     * @param forbiddenValue a value that is likely to be rerolled if drawn.
     * @return an int between 1 and 6.
     */
    public static int getRandomDiceValue(int forbiddenValue) {
        // initialize if not already done.
        if (RANDOM_OBJECT == null) {
            // The Random is created on first use and shared by every later call.
            RANDOM_OBJECT = new Random();
        }
        // generates a random number between 1 and 6
        int randomValue = RANDOM_OBJECT.nextInt(6) + 1;
        // in the case the random value equals the forbidden value
        // then we have about a 70% chance to regenerate again
        // (that way you see sequences of the same number less often)
        if (randomValue == forbiddenValue) {
            int randomPercentage = RANDOM_OBJECT.nextInt(100);

            // a percentage reroll
            if (randomPercentage > 30f) {
                // The reroll avoids no value, so it can give the same face again (1 in 6). The
                // recursion goes at most one level deep.
                randomValue = getRandomDiceValue();
            }
        }
        return randomValue;
    }
}
