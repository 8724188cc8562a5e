/*
 * Binds the shared high-score storage to the memory game by naming its preferences file and the
 * options class used for its entries.
 */
package com.garleza.minigames.memory;

import android.content.Context;

import com.garleza.minigames.AbstractGameOptions;
import com.garleza.minigames.AbstractHighScoresManager;

public class MemoryGameHighScoresManager extends AbstractHighScoresManager {

	public MemoryGameHighScoresManager(Context context) {
		super(context);
	}

	@Override
	public String getPreferencesName() {
		return "MemoryGame-HighScores";
	}
	
	@Override
	public Class<? extends AbstractGameOptions> getGameOptionsClass() {
		return MemoryGameOptions.class;
	}	
}
