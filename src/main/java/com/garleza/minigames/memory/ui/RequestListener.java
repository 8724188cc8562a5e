package com.garleza.minigames.memory.ui;

import com.garleza.minigames.MiniGamesScore;

/**
 * Defines a basic specific request listener. This interface is used to make requests about the gui we build.
 * 
 *
 */
public interface RequestListener {

	/**
	 * Handle a request to read something out loud, possibly regarding the minigame's inner mechanism,
	 * or the current state, theme, solution,... (essentially vox games related features).
	 * @param textToRead The text to read.
	 */
	public void onSpeechRequest(String textToRead);

	/**
	 * Handle a request to read something out loud, possibly regarding the minigame's inner mechanism,
	 * or the current state, theme, solution,... (essentially vox games related features).
	 * This will interrupt current speaking process, if any.
	 * @param textToRead The text to read.
	 */
	public void onSpeechRequestForced(String textToRead);
	
	/**
	 * Called when the user has finished playing the game (one way or another).
	 * @param userScore The completed score for the minigame.
	 * @param rank The rank in highscore table that was associated to that score when inserted.
	 * Set this value to a negative number for invalid or unknown rank numbers.
	 */
	public void onGameFinished(MiniGamesScore userScore, int rank);

}
