package com.garleza.minigames.dice421.ui;

import com.garleza.minigames.MiniGamesScore;
import com.garleza.minigames.dice421.Dice421Options;

/**
 * Listener implemented to receive from the user interface several request to perform actions (such as speaking, providing
 * audio feedback, or ending the game).
 *
 */
public interface RequestListener {
    /**
     * The text given here is meant to be spoken.
     */
    void onSpeechRequest(String text);

    /**
     * The left and right volumes are passed separately, which allows stereo placement.
     */
    void onPlaySoundRequest(int audioResId, float leftVolume, float rightVolume);

    void onGameFinished(MiniGamesScore finalScore, Dice421Options options);
}
