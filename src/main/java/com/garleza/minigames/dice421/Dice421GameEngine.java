package com.garleza.minigames.dice421;

/**
 * The game engine for a 421 game.
 */
public class Dice421GameEngine {
    // the current game turn, starting at 1
    protected int currentTurn = 1;
    // the dice options for this game
    protected Dice421Options options = null;
    // the current turn state (first roll or second roll)
    protected TurnState currentTurnState = TurnState.FirstRoll;
    // the current score of the game (sum of last results)
    protected int currentScore = 0;
    // the last roll results
    protected Dice421Result lastResults = null;
    // the 3 dices
    protected Dice[] dices = null;
    // the listener to this object
    protected Dice421GameEngineListener listener = null;

    /**
     * Creates the game engine with options and a listener.
     *
     * @param options  the options for this game.
     * @param listener the listener to send data updates to when they happen.
     */
    public Dice421GameEngine(Dice421Options options, Dice421GameEngineListener listener) {
        this.options = options;
        // create the 3 dices !
        dices = new Dice[3];
        for (int i = 0; i < 3; i++) {
            dices[i] = new Dice();
        }
        // This must come after options is set, because setListener fires the state at once and
        // that reads getMaxTurns() from options.
        setListener(listener);
    }

    /**
     * Returns the options of this game.
     *
     * @return the options of this game.
     */
    public Dice421Options getOptions() {
        return options;
    }

    /**
     * Returns the current turn number.
     *
     * @return the current turn number, starting at 1.
     */
    public int getCurrentTurn() {
        return currentTurn;
    }

    /**
     * Returns the maximum number of turns of this game.
     *
     * @return the max turns that this game can be played for.
     */
    public int getMaxTurns() {
        return getOptions().getMaxTurns();
    }

    /**
     * Returns whether the game is finished or not.
     *
     * @return true when the turn number passed the maximum turns number.
     */
    public boolean isGameFinished() {
        // With 5 max turns, the fifth turn's second roll raises currentTurn to 6, so the game
        // counts as finished.
        return getCurrentTurn() > getMaxTurns();
    }

    /**
     * Returns the current turn state of this game.
     *
     * @return the current turn state of this game.
     */
    public TurnState getCurrentTurnState() {
        return currentTurnState;
    }

    /**
     * Returns the current score (sum of all previous results at the first roll of each turn).
     *
     * @return the sum of all previous results at the first roll of each turn.
     */
    public int getCurrentScore() {
        return currentScore;
    }

    /**
     * Returns whether the current state is a first roll.
     *
     * @return true when the game is in the {@link TurnState#FirstRoll} turn state, false otherwise.
     */
    public boolean isFirstRoll() {
        return getCurrentTurnState() == TurnState.FirstRoll;
    }

    /**
     * Returns the value of the 3 dices.
     *
     * @return an array of int where each value is the value of a dice, or 0 if it was never rolled.
     */
    public int[] getDiceValues() {
        // A new array is returned, so changing it does not change the dice.
        return new int[]{dices[0].getValue(), dices[1].getValue(), dices[2].getValue()};
    }

    /**
     * Returns the lock state of the 3 dices.
     *
     * @return an array of boolean where each value is the lock state of a dice.
     */
    public boolean[] getDiceLockedValues() {
        return new boolean[]{dices[0].isLocked(), dices[1].isLocked(), dices[2].isLocked()};
    }

    /**
     * Returns the value of a dice.
     *
     * @param index the index of the dice.
     * @return the value of the dice, or 0 if it was never rolled or the index is invalid.
     */
    public int getDiceValue(int index) {
        // An out-of-range index gives 0, the same as an unrolled dice, instead of throwing.
        return (index >= 0 && index < dices.length) ? dices[index].getValue() : 0;
    }

    /**
     * Returns the lock state of a dice.
     *
     * @param index the index of the dice.
     * @return the lock state of the dice, or false if the index is invalid.
     */
    public boolean isDiceLocked(int index) {
        return (index >= 0 && index < dices.length) ? dices[index].isLocked() : false;
    }

    /**
     * Toggle the lock state of a dice.
     *
     * @param index the index of the dice to toggle the lock state.
     */
    public void toggleDiceLock(int index) {
        // Locks can only change between the two rolls of a turn, because the next first roll
        // resets and unlocks every dice.
        if (!isFirstRoll() && index >= 0 && index < dices.length) {
            dices[index].toggleLock();
            if (getListener() != null) {
                getListener().onLockChanged(index, dices[index].getValue(), dices[index].isLocked());
            }
        }
    }

    /**
     * Returns the last results, or null if no roll was performed yet.
     *
     * @return the result of the last roll, or null.
     */
    public Dice421Result getLastResults() {
        return lastResults;
    }

    /**
     * Returns the listener of this game engine.
     *
     * @return the listener to inform when data changes in this game engine.
     */
    public Dice421GameEngineListener getListener() {
        return listener;
    }

    /**
     * Sets the listener of this game engine, and fires a first event to it to inform about the current game state.
     *
     * @param listener the listener to inform when data changes in this game engine.
     */
    public void setListener(Dice421GameEngineListener listener) {
        this.listener = listener;
        fireCurrentGameState();
    }

    /**
     * Restarts the game, reset dices state.
     */
    public void resetDices() {
        // Each reset unlocks the dice before clearing its value, so every dice ends with value 0.
        for (Dice dice : dices) {
            dice.reset();
        }
    }

    /**
     * Roll the dices and update results.
     */
    public void rollDices() {
        // A finished game changes nothing, but the state is still fired below, so onGameFinished
        // is sent again.
        if (!isGameFinished()) {
            // if it's the first roll of a turn, reset dices
            if (isFirstRoll()) {
                resetDices();
            }
            // roll the dices !
            for (Dice dice : dices) {
                // The current value is the value to avoid, so a rerolled dice shows the same face
                // less often. After a reset it is 0, so nothing is avoided. Locked dice ignore the
                // new value but still draw one.
                dice.setValue(RandomDiceNumberGenerator.getRandomDiceValue(dice.getValue()));
            }
            // toggle roll state
            currentTurnState = TurnState.values()[(currentTurnState.ordinal() + 1) % TurnState.values().length];
            // calculate results
            lastResults = new Dice421Result(dices);
            // if the current state is a first roll
            if (isFirstRoll()) {
                // increase current score and turn number.
                currentScore += lastResults.score;
                currentTurn++;
            } else {
                // unlock all dices
                // next turn will always be a first roll
                for (Dice dice : dices) {
                    // After the first roll every dice is left unlocked, so the player starts
                    // choosing from nothing kept.
                    dice.setLocked(false);
                }
            }
        }
        // notify listener
        fireCurrentGameState();
    }

    /**
     * Take all the dices (whatever they are) and roll.
     */
    public void takeDices() {
        // if you're playing, you can take the dices
        if (!isFirstRoll()) {
            // lock all dices
            for (Dice dice : dices) {
                // With every dice locked, the roll keeps all values, so the first roll's dice are
                // scored as they are and the turn ends.
                dice.setLocked(true);
            }
            // next turn is a first roll
            rollDices();
        }
    }

    /**
     * Fire the current game state to listeners.
     */
    public void fireCurrentGameState() {
        if (getListener() != null) {
            Dice421Result result = getLastResults();
            // The turn is capped so the listener never sees maxTurns + 1; with 5 max turns, an
            // internal 6 is reported as 5.
            int currentTurn = Math.min(getCurrentTurn(), getMaxTurns());
            getListener().onGameStateChanged(result, currentTurn, getCurrentTurnState());
            // if game is finished, fire game finished event
            if (isGameFinished()) {
                getListener().onGameFinished(result, getCurrentScore(), getMaxTurns());
            }
        }
    }

    /**
     * The turn state, either first roll of the turn or second roll of the turn.
     */
    public enum TurnState {
        FirstRoll(1),
        SecondRoll(2);
        private int value = 0;

        private TurnState(int value) {
            this.value = value;
        }
    }

}
