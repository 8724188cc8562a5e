/*
 * Builds display/read label pairs for the memory game from the engine's score and the current turn
 * state; the complete label joins score and instructions.
 */
package com.garleza.minigames.memory.ui;

import android.content.Context;

import com.garleza.minigames.R;
import com.garleza.minigames.memory.MemoryGameEngine;
import com.garleza.minigames.utils.GarlezaLabel;

public abstract class MemoryGameLabelFactory {
	public static GarlezaLabel buildScoreLabel(MemoryGameEngine gameEngine, Context context) {
		int currentScore = gameEngine.getCurrentScore();
		return new GarlezaLabel(context.getString(R.string.garleza_minigames_score_template, currentScore));
	}
	
	public static GarlezaLabel buildInstructionsLabel(MemoryGameEngine gameEngine, MemoryGameCommonUi.TurnState turnState, Context context) {
		int displayLabelResId = 0;
		int readLabelResId = 0;
		
		// Game over overrides every turn state.
		if (gameEngine.isGameFinished()) {
			displayLabelResId = R.string.garleza_minigames_gamestatus_gameover;
		} else {
			switch (turnState) {
				case TestButtons:
					displayLabelResId = R.string.garleza_minigames_memory_instruction_testbuttons_display; 
					readLabelResId = R.string.garleza_minigames_memory_instruction_testbuttons_read;
					break;
					
				case ListenSequence:
					displayLabelResId = R.string.garleza_minigames_memory_instruction_listensequence;
					break;
					
				case InputSequence:
					displayLabelResId = R.string.garleza_minigames_memory_instruction_inputsequence;
					break;
			}
		}
		
		// Only TestButtons has separate spoken text; every other case, including game over, reads
		// the same string it displays.
		if (readLabelResId == 0) {
			readLabelResId = displayLabelResId;
		}
		
		
		return new GarlezaLabel(context.getString(displayLabelResId), context.getString(readLabelResId));
	}
	
	
	public static GarlezaLabel buildCompleteLabel(MemoryGameEngine gameEngine, MemoryGameCommonUi.TurnState turnState, Context context) {
		// Score first, then the separator, then the instructions.
		return buildScoreLabel(gameEngine, context).append(GarlezaLabel.Predefined.DashComma.buildLabel()).append(buildInstructionsLabel(gameEngine, turnState, context));
	}
}
