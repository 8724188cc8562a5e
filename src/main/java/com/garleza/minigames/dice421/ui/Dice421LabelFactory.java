/*
 * Builds GarlezaLabel objects, each with a display text and a read (spoken) text, from the state
 * of a Dice421GameEngine and localized string resources. Each builder reads one part of the engine
 * state: the last roll result, turn counters, turn state, or dice values and lock flags. The
 * builders that depend on the last result, and the instructions builder when the turn state is
 * null, return null. buildCompleteLabel calls several builders in a fixed order, skips the null
 * ones, and chains the rest onto the first label with a dash-comma separator. The withInstructions
 * flag adds spoken instruction text to the read part only.
 */
package com.garleza.minigames.dice421.ui;

import android.content.Context;

import com.garleza.minigames.R;
import com.garleza.minigames.dice421.Dice421GameEngine;
import com.garleza.minigames.dice421.Dice421Result;
import com.garleza.minigames.dice421.Dice421Settings;
import com.garleza.minigames.utils.GarlezaLabel;

import java.util.ArrayList;

/**
 * Factory to help building complex labels for the Dice421.
 *
 */
class Dice421LabelFactory {
    /**
     * Build the "Dice rolled..." text.
     */
    public static GarlezaLabel buildDiceRolledLabel(Dice421GameEngine gameEngine, Context context) {

        // Stays null while the engine has no last result, so callers must check for null.
        GarlezaLabel label = null;

        Dice421Result result = gameEngine.getLastResults();
        if (result != null) {
            // The same formatted string is passed as both the display and the read text, with the
            // three dice values filling the template.
            String text = context.getString(R.string.garleza_minigames_421_dice_rolled_template_read, result.diceValue1, result.diceValue2, result.diceValue3);
            label = new GarlezaLabel(text, text);
        }

        return label;
    }

    /**
     * Build the "combination" text.
     */
    public static GarlezaLabel buildCombinationLabel(Dice421GameEngine gameEngine, Context context) {

        GarlezaLabel label = null;

        Dice421Result result = gameEngine.getLastResults();
        if (result != null) {
            String text;
            // Mac and Zenzi also format resultTypeNumber into their template; any result type not
            // listed here falls to the "nothing" text.
            switch (result.resultType) {
                case FourTwentyOne:
                    text = context.getString(R.string.garleza_minigames_421_combination_421);
                    break;
                case Mac:
                    text = context.getString(R.string.garleza_minigames_421_combination_mac, result.resultTypeNumber);
                    break;
                case Zenzi:
                    text = context.getString(R.string.garleza_minigames_421_combination_zenzi, result.resultTypeNumber);
                    break;
                case Sequence:
                    text = context.getString(R.string.garleza_minigames_421_combination_sequence);
                    break;
                case Nenette:
                    text = context.getString(R.string.garleza_minigames_421_combination_nenette);
                    break;
                default:
                    text = context.getString(R.string.garleza_minigames_421_combination_nothing);
                    break;
            }

            label = new GarlezaLabel(text);
        }

        return label;
    }

    /**
     * Build the "obtained Points" text.
     */
    public static GarlezaLabel buildObtainedPointsLabel(Dice421GameEngine gameEngine, Context context) {

        GarlezaLabel label = null;

        Dice421Result result = gameEngine.getLastResults();
        if (result != null) {
            String text = context.getString(R.string.garleza_minigames_obtained_points_template, result.score);
            label = new GarlezaLabel(text);
        }

        return label;
    }

    /**
     * Build the game status.
     */
    public static GarlezaLabel buildGameStatusLabel(Dice421GameEngine gameEngine, Context context) {

        GarlezaLabel statusLabel;

        if (gameEngine.isGameFinished()) {
            String status = context.getString(R.string.garleza_minigames_gamestatus_gameover);
            statusLabel = new GarlezaLabel(status);
        } else {
            // Clamps the shown turn to the maximum, so a current turn of 4 with 3 max turns is
            // presented as turn 3 of 3.
            int turn = Math.min(gameEngine.getCurrentTurn(), gameEngine.getMaxTurns());
            // Display and read use separate templates with the same turn and maximum arguments, so
            // the spoken form can be worded differently from the on-screen one.
            String displayMessage = context.getString(R.string.garleza_minigames_421_gamestatus_template_display, turn, gameEngine.getMaxTurns());
            String readMessage = context.getString(R.string.garleza_minigames_421_gamestatus_template_read, turn, gameEngine.getMaxTurns());
            statusLabel = new GarlezaLabel(displayMessage, readMessage);
        }

        return statusLabel;
    }

    /**
     * Build the text corresponding to the instructions.
     *
     * @param withInstructions Tell if we have to add the speech-specific part of the instructions.
     */
    public static GarlezaLabel buildInstructionsLabel(Dice421GameEngine gameEngine, Context context, boolean withInstructions) {

        // Zero is a sentinel for "no instruction": if the turn state is null, both IDs stay 0 and
        // the check below returns null. Generated resource IDs are positive.
        int instructionID = 0;
        int spokenRedundancyInstructionID = 0;
        Dice421GameEngine.TurnState turnState = gameEngine.getCurrentTurnState();
        if (turnState != null) {
            switch (turnState) {
                case FirstRoll:
                    instructionID = R.string.garleza_minigames_421_gamestatus_instruction_1st_roll;
                    // For the first roll, the shake-gesture setting picks which spoken hint is
                    // used; the display text is the same in both cases.
                    if (Dice421Settings.isShakeGestureEnabled(context))
                        spokenRedundancyInstructionID = R.string.garleza_minigames_421_gamestatus_instruction_1st_roll_read;
                    else
                        spokenRedundancyInstructionID = R.string.garleza_minigames_421_gamestatus_instruction_1st_roll_no_shake_read;
                    break;

                // Every state other than FirstRoll uses the second-roll texts.
                default:
                    instructionID = R.string.garleza_minigames_421_gamestatus_instruction_2nd_roll;
                    spokenRedundancyInstructionID = R.string.garleza_minigames_421_gamestatus_instruction_2nd_roll_read;

                    break;
            }
        }

        GarlezaLabel subLabel = null;
        if (instructionID > 0) {

            String displayText = context.getString(instructionID);
            String readText = displayText;
            // Only the read text grows, becoming "<instruction>, <spoken hint>"; the display text
            // stays the short instruction.
            if (withInstructions)
                readText += ", " + context.getString(spokenRedundancyInstructionID);
            subLabel = new GarlezaLabel(displayText, readText);
        }

        return subLabel;
    }

    /**
     * Build the "score" text.
     */
    public static GarlezaLabel buildScoreLabel(Dice421GameEngine gameEngine, Context context) {

        int curScore = gameEngine.getCurrentScore();
        return new GarlezaLabel(context.getString(R.string.garleza_minigames_score_template, curScore));
    }

    /**
     * Build the "dice" text.
     */
    public static GarlezaLabel buildDiceLabel(Dice421GameEngine gameEngine, Context context, int diceIndex, boolean currentDiceValueOnly, boolean withInstructions) {

        // diceIndex is zero-based here and is passed straight to the engine.
        int value = gameEngine.getDiceValue(diceIndex);
        boolean isLocked = gameEngine.isDiceLocked(diceIndex);

        // A locked dice always uses the locked template. An unlocked dice uses the generic
        // template for the full label, or the unlocked template when only the current value is
        // wanted.
        int readLabelId;
        if (isLocked)
            readLabelId = R.string.garleza_minigames_421_locked_dice_template;
        else {
            if (!currentDiceValueOnly)
                readLabelId = R.string.garleza_minigames_421_dice_template;
            else
                readLabelId = R.string.garleza_minigames_421_unlocked_dice_template;
        }

        String displayLabel = context.getString(readLabelId, value);
        String readLabel = displayLabel;
        // The spoken instruction is added only for the full label. The dice is named as diceIndex
        // + 1, so index 0 is read as dice 1.
        if ((currentDiceValueOnly == false) && (withInstructions)) {
            int instructionId;
            if (isLocked)
                instructionId = R.string.garleza_minigames_421_dice_locked_instructions_read;
            else
                instructionId = R.string.garleza_minigames_421_dice_unlocked_instructions_read;

            readLabel += ", " + context.getString(instructionId, diceIndex + 1);
        }

        return new GarlezaLabel(displayLabel, readLabel);
    }

    /**
     * Build the label for the roll dices button.
     */
    public static GarlezaLabel buildRollDicesButtonLabel(Dice421GameEngine gameEngine, Context context, boolean withInstructions) {

        String text = context.getString(R.string.garleza_minigames_421_roll_dices_button_label);
        GarlezaLabel label = new GarlezaLabel(text, text);

        // After the first roll, counts the unlocked dice that a roll would throw: lock flags
        // {true, false, false} give rollNumber 2.
        if (gameEngine.isFirstRoll() == false) {
            int rollNumber = 0;
            for (boolean current : gameEngine.getDiceLockedValues())
                if (current == false)
                    rollNumber++;

            String displayText = context.getString(R.string.garleza_minigames_421_roll_dices_button_extra_label_display, rollNumber);
            String readText = context.getString(R.string.garleza_minigames_421_roll_dices_button_extra_label_read, rollNumber);
            // A space separates the button text from the extra count text, and the display and
            // read variants of the count are appended together.
            label.append(" ");
            label.append(displayText, readText);
        }

        // An empty display part keeps the hint out of the on-screen text and adds it to the spoken
        // text only.
        if (withInstructions)
            label.append("", ", " + context.getString(R.string.garleza_minigames_421_roll_dices_button_instructions_read));

        return label;
    }

    /**
     * Build the label for the take dices button.
     */
    public static GarlezaLabel buildTakeDicesButtonLabel(Dice421GameEngine gameEngine, Context context, boolean withInstructions) {

        String text = context.getString(R.string.garleza_minigames_421_take_button_label);
        // The take button has no count suffix, only the optional spoken hint.
        GarlezaLabel label = new GarlezaLabel(text);

        if (withInstructions)
            label.append("", ", " + context.getString(R.string.garleza_minigames_421_take_button_instructions_read));

        return label;

    }

    /**
     * Build a label containing all the information to display.
     *
     * @param withInstructions If true, additional text is added to the read labels.
     */
    public static GarlezaLabel buildCompleteLabel(Dice421GameEngine gameEngine, Context context, boolean withInstructions) {

        // The children are collected in reading order: dice rolled, combination, points, score,
        // status, instructions.
        ArrayList<GarlezaLabel> children = new ArrayList<>();
        boolean isFirstRoll = gameEngine.isFirstRoll();
        boolean isFirstTurn = gameEngine.getCurrentTurn() == 1;

        GarlezaLabel diceRolledLabel = buildDiceRolledLabel(gameEngine, context);
        if (diceRolledLabel != null) {
            children.add(diceRolledLabel);
        }

        // Combination and obtained points are added only at the first roll of a turn other than
        // turn 1. Each is still skipped if there is no last result.
        if (isFirstRoll && (isFirstTurn == false)) {
            GarlezaLabel combinationLabel = buildCombinationLabel(gameEngine, context);
            if (combinationLabel != null)
                children.add(combinationLabel);
            GarlezaLabel obtainedPointsLabel = buildObtainedPointsLabel(gameEngine, context);
            if (obtainedPointsLabel != null)
                children.add(obtainedPointsLabel);
        }

        // Same condition as above, so the running score follows the obtained points.
        if ((isFirstTurn == false) && isFirstRoll) {
            children.add(buildScoreLabel(gameEngine, context));
        }

        children.add(buildGameStatusLabel(gameEngine, context));

        // Once the game is finished, the status already reads game over and no instruction is
        // added.
        if (gameEngine.isGameFinished() == false) {
            GarlezaLabel instructionsLabel = buildInstructionsLabel(gameEngine, context, withInstructions);
            if (instructionsLabel != null)
                children.add(instructionsLabel);
        }

        // The list is never empty because the status label is always added. The first child
        // becomes the result and is changed in place: [rolled, status, instructions] becomes
        // rolled, dash-comma, status, dash-comma, instructions.
        GarlezaLabel label = children.get(0);
        for (int i = 1, n = children.size(); i < n; ++i) {
            label.append(GarlezaLabel.Predefined.DashComma.buildLabel());
            label.append(children.get(i));
        }
        return label;
    }
}
