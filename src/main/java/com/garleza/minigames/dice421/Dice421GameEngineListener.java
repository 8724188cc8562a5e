package com.garleza.minigames.dice421;

/**
 * The listener interface for a game engine.
 */
public interface Dice421GameEngineListener {

    /**
     * Fired when something changes in the game state : new roll, new turn state, restart...
     *
     * @param lastResults  the last game result, or null if no roll was performed yet.
     * @param currentTurn  the current game turn, between 1 and the max game turn.
     * @param currentState the current turn state (first roll or second roll).
     */
    void onGameStateChanged(Dice421Result lastResults, int currentTurn, Dice421GameEngine.TurnState currentState);

    /**
     * Fired when the game ends.
     *
     * @param lastResults  the last game result, or null if no roll was performed yet.
     * @param score        the current score of this game (sum of the results value).
     * @param maxTurnCount the maximum game turns for this game
     */
    void onGameFinished(Dice421Result lastResults, int score, int maxTurnCount);

    /**
     * Fired when the lock state of a dice changes.
     *
     * @param diceIndex the index of the dice in the system (from 0 to 2).
     * @param diceValue the value of the dice.
     * @param isLocked  the new locked state of the dice.
     */
    void onLockChanged(int diceIndex, int diceValue, boolean isLocked);
}
