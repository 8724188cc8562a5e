/*
 * Pairs a button index with the delay before it plays in a sequence; both values are set only in
 * the constructor here.
 */
package com.garleza.minigames.memory;

public class SequenceItem {

	protected int buttonIndex = 0;
	
	protected long startDelay = 0;
	
	public SequenceItem(int buttonIndex, long startDelay) {
		super();
		
		this.buttonIndex = buttonIndex;
		this.startDelay = startDelay;
	}

	public int getButtonIndex() {
		return buttonIndex;
	}

	public long getStartDelay() {
		return startDelay;
	}
}
