package com.garleza.listeners;

import com.garleza.display.keyboard.FragmentKeyboard;

/**
 * A HandleKeyEventTransformer is an API which intercepts any FragmentKeyboard.KeyboardEventEnum
 * It changes the behaviour of called buttons and change them before actually calling them.
 */
public interface HandleKeyEventTransformer {
	/**
	 * Returns the event that is handled in place of the one pressed.
	 */
	public FragmentKeyboard.KeyboardEventEnum transformHandleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEvent);
}
