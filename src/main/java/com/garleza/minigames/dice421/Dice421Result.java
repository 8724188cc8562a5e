package com.garleza.minigames.dice421;

import java.util.Arrays;

/**
 * This class represents the result of a triple dice roll in the 421 game.
 */
public class Dice421Result {
    public int diceValue1 = 0;
    public int diceValue2 = 0;
    public int diceValue3 = 0;
    public int score = 0;
    public ResultType resultType = ResultType.Nothing;
    /**
     * This is set only for Mac and Zenzi and stays 0 for every other type.
     */
    public int resultTypeNumber = 0;

    /**
     * Creates the result using the 3 values in parameter (between 1 and 6). Once created everything it's calculated
     * and results can be used right away.
     *
     * @param diceValue1 the first dice value.
     * @param diceValue2 the second dice value.
     * @param diceValue3 the third dice value.
     */
    public Dice421Result(int diceValue1, int diceValue2, int diceValue3) {
        // The values are not range-checked; 0, 0, 0 would be scored as a Zenzi worth 0.
        this.diceValue1 = diceValue1;
        this.diceValue2 = diceValue2;
        this.diceValue3 = diceValue3;
        calculateResult();
    }

    /**
     * Constructor that use an array of 3 dice to get their values.
     *
     * @param dices the array of dices to get values from.
     * @see Dice421Result#Dice421Result(int, int, int)
     */
    public Dice421Result(Dice[] dices) {
        this(dices[0].getValue(), dices[1].getValue(), dices[2].getValue());
    }

    /**
     * Calculates the results of the 3 values according to to the 421 rules.
     */
    protected void calculateResult() {
        // sort values to make everything easier
        int[] diceValuesArray = new int[]{diceValue1, diceValue2, diceValue3};
        // The checks below rely on ascending order, so index 0 holds the smallest value.
        Arrays.sort(diceValuesArray);
        // try all cases
        // Nenette - 421
        if (diceValuesArray[0] == 1 && diceValuesArray[1] == 2 && diceValuesArray[2] == 4) {
            resultType = ResultType.FourTwentyOne;
            score = 10;
        }
        // Nenette - Mac (2 times 1)
        else if (diceValuesArray[0] == 1 && diceValuesArray[1] == 1) {
            resultType = ResultType.Mac;
            resultTypeNumber = diceValuesArray[2];
            // For example, 1, 1, 5 scores 5, and 1, 1, 1 scores 7.
            score = (resultTypeNumber == 1) ? 7 : resultTypeNumber;
        }
        // Nenette - Zenzi (3 times the same value)
        else if (diceValue1 == diceValue2 && diceValue2 == diceValue3) {
            resultType = ResultType.Zenzi;
            resultTypeNumber = diceValue1;
            score = resultTypeNumber;
        }
        // Nenette - Sequence (3 consecutive numbers)
        else if (diceValuesArray[0] + 1 == diceValuesArray[1] && diceValuesArray[1] + 1 == diceValuesArray[2]) {
            resultType = ResultType.Sequence;
            score = 2;
        }
        // Nenette - Nenette (1 time 1 and 2 times 2, all combinations)
        else if (diceValuesArray[0] == 1 && diceValuesArray[1] == 2 && diceValuesArray[2] == 2) {
            resultType = ResultType.Nenette;
            score = 2;
        }
        // no nenette, just a score of 1
        else {
            // resultType stays Nothing and resultTypeNumber stays 0 here.
            score = 1;
        }
    }


    /**
     * An enum to caracterize all possible result types.
     */
    public enum ResultType {
        /** Nenette - 421 (1, 2 and 4) - 10 points */
        FourTwentyOne,
        /** Nenette - Mac (2 times 1 and one other value) - score is the value of other value (or 7 if it's 1) */
        Mac,
        /** Nenette - Zenzi (3 times the same value) - score is the value */
        Zenzi,
        /** Nenette - Sequence (3 consecutive numbers) - 2 points */
        Sequence,
        /** Nenette - Nenette (1, 2 and 2) - 2 points */
        Nenette,
        /** No nenette - 1 point (any value) */
        Nothing
    }

}
