/*
 * Sits between the current keyboard view and the manager's listeners, passing each event to the
 * base, mode, motion or speech listener that handles it. Two events also change the keyboard
 * itself. A single space typed on a non-alphabetic keyboard switches the view back to the
 * manager's first alphabetic layout. The mode key asks the manager to launch the next keyboard.
 * The event is passed on only after these changes. When a listener is absent, its events are
 * dropped without error.
 */
package com.garleza.ui.zoomkeyboard;

/**
 * Internal class used by ZoomKeyboardManager to handle events raised by current ZoomKeyboardView.
 * 
 * Internal function:
 * - Trap event required for proper functioning (i.e. keyboard switching)
 * - Propagate all events to current listener.
 */
class ManagerEventHandler extends AbstractZoomKeyboardManagerHandler implements ZoomKeyboardListener.AdvancedListener {

	public ManagerEventHandler(ZoomKeyboardManager zoomKeyboardManager) {
		super(zoomKeyboardManager);
	}

	
	
	/**
	 * Reset keyboard if the user press space on a non alphabetic keyboard ...
	 */
	public void onText(CharSequence text) {
		// Concatenating with "" turns a null text into the string "null" instead of throwing. Only
		// text that is exactly one space matches.
		if (" ".equals(""+text)) {
			ZoomKeyboard rawKeyboard = getZoomKeyboardManager().getCurrentRawKeyboard();
			if (rawKeyboard != null && !rawKeyboard.isAlphabetic()) {
	            // A new ZoomKeyboard is built from the first alphabetic layout. If the manager has
	            // no such layout, the current keyboard stays.
	            ZoomKeyboardLayout alphabeticKeyboardLayout = getZoomKeyboardManager().getFirstAlphabeticKeyboard();
	            if (alphabeticKeyboardLayout != null) {
					getZoomKeyboardView().setKeyboard(new ZoomKeyboard(getContext(), alphabeticKeyboardLayout));
	            }
			}
		}

		// The text is forwarded whether or not the keyboard was switched, so listeners still
		// receive the space.
		if (getBaseListener() != null)
			getBaseListener().onText(text);
	}
	public void onPressDel() {
		// Each forwarding method checks its listener first, so an event with no registered
		// listener is silently ignored.
		if (getBaseListener() != null)
			getBaseListener().onPressDel();
	}
	public void onPressDone() {
		if (getBaseListener() != null)
			getBaseListener().onPressDone();
	}
	public void onPressCancel() {
		if (getBaseListener() != null)
			getBaseListener().onPressCancel();
	}
	public void onPressCustomKey(ZoomKeyboardKey key) {
		if (getBaseListener() != null)
			getBaseListener().onPressCustomKey(key);
	}
	public void onLongPressCustomKey(ZoomKeyboardKey key, boolean isFirstPress) {
		if (getBaseListener() != null)
			getBaseListener().onLongPressCustomKey(key, isFirstPress);
	}
	public void onSuggestedText(String suggestedText) {
		if (getBaseListener() != null)
			getBaseListener().onSuggestedText(suggestedText);
	}

	public void onPressShift() {
		if (getModeListener() != null)
			getModeListener().onPressShift();
	}
	public void onPressAlt() {
		if (getModeListener() != null)
			getModeListener().onPressAlt();
	}
	public void onPressMode() {
		// The keyboard switch happens before the mode listener is told. A listener that inspects
		// the manager in onPressMode therefore already sees the next keyboard.
		getZoomKeyboardManager().launchNextKeyboard();
		if (getModeListener() != null)
			getModeListener().onPressMode();
	}
	public void onPopupModePreloaded(ZoomKeyboardPopupMode keyboardPopupMode){
		if (getModeListener() != null)
			getModeListener().onPopupModePreloaded(keyboardPopupMode);
	}
	public void onPopupModeChanged(ZoomKeyboardPopupMode keyboardPopupMode) {
		if (getModeListener() != null)
			getModeListener().onPopupModeChanged(keyboardPopupMode);
	}
	public void onKeyboardLayoutChanged(ZoomKeyboardLayout keyboardLayout) {
		if (getModeListener() != null)
			getModeListener().onKeyboardLayoutChanged(keyboardLayout);
	}

	/**
	 * Motion events such as press, release, key change and swipes go only to the motion listener
	 * and do not affect the manager.
	 */
	public void onPress(ZoomKeyboardKey key) {
		if (getMotionListener() != null)
			getMotionListener().onPress(key);
	}
	public void onLongPressKey(ZoomKeyboardKey key, boolean isFirstPress) {
		if (getMotionListener() != null)
			getMotionListener().onLongPressKey(key, isFirstPress);
	}
	public void onKey(ZoomKeyboardKey key) {
		if (getMotionListener() != null)
			getMotionListener().onKey(key);
	}
	public void onPressedKeyChanged(ZoomKeyboardKey key) {
		if (getMotionListener() != null)
			getMotionListener().onPressedKeyChanged(key);
	}
	public void onRelease(ZoomKeyboardKey key) {
		if (getMotionListener() != null)
			getMotionListener().onRelease(key);
	}
	public void onSwipeLeft() {
		if (getMotionListener() != null)
			getMotionListener().onSwipeLeft();
	}
	public void onSwipeRight() {
		if (getMotionListener() != null)
			getMotionListener().onSwipeRight();
	}
	public void onSwipeUp() {
		if (getMotionListener() != null)
			getMotionListener().onSwipeUp();
	}
	public void onSwipeDown() {
		if (getMotionListener() != null)
			getMotionListener().onSwipeDown();
	}

	/**
	 * Speech requests are passed to the speech-request listener unchanged.
	 */
	public void onSpeechRequest(String textToRead) {
		if (getSpeechRequestListener() != null)
			getSpeechRequestListener().onSpeechRequest(textToRead);
	}
}
