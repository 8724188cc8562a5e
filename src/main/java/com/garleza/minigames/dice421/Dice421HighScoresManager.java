/*
 * Plugs the 421 game into the inherited high-score manager by overriding two hooks: one returns a
 * fixed preferences name, the other names Dice421Options as the game options class.
 */
package com.garleza.minigames.dice421;

import android.content.Context;

import com.garleza.minigames.AbstractGameOptions;
import com.garleza.minigames.AbstractHighScoresManager;

/**
 * The high score manager to get/save 421 game scores.
 */
public class Dice421HighScoresManager extends AbstractHighScoresManager {

    public Dice421HighScoresManager(Context context) {
        super(context);
    }

    @Override
    public String getPreferencesName() {
        return "Dice421-HighScores";
    }

    @Override
    public Class<? extends AbstractGameOptions> getGameOptionsClass() {
        return Dice421Options.class;
    }

}
