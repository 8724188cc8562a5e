package com.garleza.listeners;

/**
 * Listener for all fragments which will have a yes or no FragmentKeyboard
 * @param <INFORMATION> type of object given in returned interface method
 */
public interface FragmentYesNoListener<INFORMATION> {
	/**
	 * Called when the user picks No on the yes/no keyboard.
	 */
	public void chooseNo(INFORMATION information);
	public void chooseYes(INFORMATION information);
}
