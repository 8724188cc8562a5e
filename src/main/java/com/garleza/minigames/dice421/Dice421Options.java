package com.garleza.minigames.dice421;

import android.content.Context;

import com.garleza.minigames.AbstractGameOptions;
import com.garleza.minigames.R;

/**
 * A class to represent the game options for 421 game.
 */
public class Dice421Options extends AbstractGameOptions {
    // the maximum number of turn for each game
    protected int maxTurns = Dice421Constants.MaxTurns.DEFAULT;

    /**
     * Creates the options with the default maximum number of turns.
     */
    public Dice421Options() {
        // maxTurns keeps DEFAULT, which is OPTIONS[0] and therefore always a valid option.
        super();
    }

    /**
     * Creates the game options for the provided max turn game sizes (or throws exception on invalid value).
     *
     * @param maxTurns the maximum number of turns for the game.
     */
    public Dice421Options(int maxTurns) {
        // The field is assigned before the check because isValidGameOptions() reads it; a value
        // such as 7 throws IllegalArgumentException.
        this.maxTurns = maxTurns;
        // check if max turns value is acceptable
        if (!isValidGameOptions()) {
            throw new IllegalArgumentException("Can't set max turns to " + maxTurns);
        }
    }

    /**
     * Returns the maximum number of turns for this game options.
     *
     * @return the maximum number of turns.
     */
    public int getMaxTurns() {
        return maxTurns;
    }

    @Override
    public boolean isValidGameOptions() {
        return Dice421Constants.MaxTurns.isValidOption(getMaxTurns());
    }

    @Override
    public String buildTitleLabel(Context context) {
        return context.getString(R.string.garleza_minigames_421_highscores_title, getMaxTurns());
    }

    @Override
    protected String toPreferenceAttributeString() {
        // For example, 10 turns gives "Scores-10MaxTurn", so each max-turns setting keeps its own
        // score list.
        return "Scores-" + getMaxTurns() + "MaxTurn";
    }

    @Override
    public String getOnlineGameId() {
        return "421";
    }

    @Override
    public String buildOnlineGameOptionsId() {
        // For example, 10 turns gives "MT10".
        return "MT" + getMaxTurns();
    }
}
