package com.garleza.minigames.dice421;

/**
 * Class representing a dice (with locking states).
 * @see Dice421GameEngine
 */
public class Dice {
	// dice value between 1 and 6, or 0 if unknown
	protected int value = 0;
	// the lock state
	protected boolean isLocked = false;

	public Dice() {
		// The fields already start unlocked with value 0; the constructor still goes through
		// reset() so a new dice begins in the same state a reset gives.
		reset();
	}

	/**
	 * Returns the value of the dice.
	 * @return the value of the dice.
	 */
	public int getValue() {
		return value;
	}

	/**
	 * Sets the dices value if not locked (between 1 and 6).
	 * @param value the value to set.
	 */
	public void setValue(int value) {
		// if locked do nothing
		if (!isLocked()) {
			// acceptable range is between 1 and 6
			this.value = value <= 0 || value > 6 ? 0 : value;
		}
	}

	/**
	 * Returns the lock state of the dice. A locked dice will not change its value when a roll is performed.
	 * @return true if locked, false if not.
	 */
	public boolean isLocked() {
		return isLocked;
	}

	/**
	 * Sets the lock state of the dice (take it or put it back).
	 * @param isLocked true if the dice must be locked, false if it must be unlocked.
	 */
	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}

	/**
	 * Resets the state of the dice (unlocked and no value).
	 */
	public void reset() {
		// Unlocking must come first, because setValue ignores locked dice; in the other order a
		// locked dice would keep its old value.
		this.setLocked(false);
		this.setValue(0);
	}

	/**
	 * Toggle the lock state of the dice.
	 */
	public void toggleLock() {
		this.setLocked(!this.isLocked);
	}

}
