package com.garleza.ui.zoomkeyboard;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;

import java.util.Iterator;

/**
 * This class is responsible for the event management inside the {@link ZoomKeyboardView}, which includes the
 * {@link ZoomKeyboardClientInterface.DataChangedListener} and
 * {@link android.inputmethodservice.KeyboardView.OnKeyboardActionListener} interfaces.
 * 
 */
class ViewEventHandler extends AbstractZoomKeyboardViewHandler implements KeyboardView.OnKeyboardActionListener,
		ZoomKeyboardClientInterface.DataChangedListener {
	
	/*
	 * ATTRIBUTES
	 */
	/** Holding the last data compared to the current one. */
	protected String lastDataNotifiedText = null;

	/** The Automatic Switch Case Handler. */
	protected AutoSwitchCaseHandler autoSwitchCaseHandler = null;
	
	/** The last time the shift key has been clicked, -1 if it never was. */
	protected long lastTimeClickShiftKey = -1;

	/**
	 * Creates an instance.
	 * 
	 * @param zoomKeyboardView
	 *            The parent view in charge of the whole actions on the zoom
	 *            keyboard.
	 */
	public ViewEventHandler(ZoomKeyboardView zoomKeyboardView) {
		super(zoomKeyboardView);
		
		autoSwitchCaseHandler = new AutoSwitchCaseHandler();
	}
	
	/**
	 * Return the raw key for the corresponding primary code (like
	 * {@link Keyboard.Key#codes}).
	 * 
	 * @param primaryCode
	 *            The primary code to analyze.
	 * 
	 * @return The {@link ZoomKeyboard.Key} that would correspond to the
	 *         specified primary code, null otherwise.
	 */
	protected ZoomKeyboard.Key getRawKeyFromPrimaryCode(int primaryCode) {
		// Returns null when there is no keyboard or key list, or when no key's first code matches.
		if ((getZoomKeyboardView().getKeyboard() != null)
				&& (getZoomKeyboardView().getKeyboard().getKeys() != null)) {
			Iterator<Keyboard.Key> iterator = getZoomKeyboardView().getKeyboard().getKeys().iterator();
			while (iterator.hasNext()) {
				Keyboard.Key key = iterator.next();
				if ((key == null) || (key.codes == null)) {
					continue;
				}

				// Only the first code of each key is compared, and the first match in list order
				// wins. The cast throws ClassCastException if the match is a plain Keyboard.Key.
				if ((key.codes.length > 0) && (key.codes[0] == primaryCode)) {
					return (ZoomKeyboard.Key) key;
				}
			}
		}
		
		return null;
	}

	/**
	 * Return the friendly key (like {@link ZoomKeyboardKey}) for the
	 * corresponding primary code (like {@link Keyboard.Key#codes}).
	 * 
	 * @param primaryCode
	 *            The primary code to analyze.
	 * 
	 * @return The {@link ZoomKeyboardKey} that would correspond to the
	 *         specified primary code, null otherwise.
	 */
	protected ZoomKeyboardKey getKeyFromPrimaryCode(int primaryCode) {
		ZoomKeyboard.Key rawKey = getRawKeyFromPrimaryCode(primaryCode);

		if (rawKey != null) {
			ZoomKeyboardKey key = rawKey.toFriendly();

			return key;
		}

		return null;
	}
	
	/**
	 * This method is raised when something has occurred on the text client side too important to detect change by
	 * itself.
	 */
	public void onDataInvalidated() {
		// Clearing forces the next onDataChanged to evaluate the case again even when the text has
		// not changed.
		lastDataNotifiedText = null;
	}
	
	/**
	 * Overriding this method to handle and be notified for the automatic switch case behavior.
	 */
	public void onDataChanged(String longText, String shortText,
			int currentCursorPosition) {
		// Use data change to reset the automatic case to lower or upper depending of
		// the current set capitalize rule.
		ZoomKeyboardClientInterface clientInterface = getZoomKeyboardView().getOptions().getClientInterface();
		
		// In special case where CAPS LOCK is enable, do nothing
		// In special case where the capitalize rule is always lower, do nothing
		if ((clientInterface != null) && !getZoomKeyboardView().isCapsLocked()
				&& (clientInterface.getCapitalizeRule().capitalizeRuleType != CapitalizeRule.CapitalizeRuleType.ALWAYS_LOWER)) {
			// Leaving onDataChanged soon if text is the same as the one previously notified
			if ((lastDataNotifiedText != null) && shortText.equals(lastDataNotifiedText)) {
				return;
			}
			// Stored before evaluating, so the same short text notified again is ignored until
			// onDataInvalidated clears it.
			lastDataNotifiedText = shortText;

			// Triggering shift on/off if switch case context requested
			autoSwitchCaseHandler.setCapitalizeRule(clientInterface.getCapitalizeRule());
			boolean isShifted = getZoomKeyboardView().isShifted();
			AutoSwitchCaseHandler.Result autoSwitchCaseResult = autoSwitchCaseHandler.getAutoSwitchCaseResult(shortText);

			switch (autoSwitchCaseResult) {
			case SwitchUpper:
			case SwitchLower:
				// Request lower / upper case depending of the case capitalize rule result
				Boolean newShiftValue = autoSwitchCaseResult.getShiftValue();

				// Shift is changed and keys redrawn only when the result differs from the current
				// state.
				if ((newShiftValue != null) && (newShiftValue != isShifted)) {
					// Request a shift or low case to the actual keyboard view
					getZoomKeyboardView().setShifted(newShiftValue);
					getZoomKeyboardView().invalidateAllKeys();
				}
				break;
			default:
				// Auto switch case forbidden
				break;
			}
		}
	}

	/**
	 * Overriding this method to give possibility to children to listen for key
	 * press.
	 */
	public void onPress(int primaryCode) {
		if (getOnKeyboardActionListener() != null) {
			getOnKeyboardActionListener().onPress(primaryCode);
		}
		
		if (getMotionListener() != null) {
			// The motion listener receives null when no key matches the code.
			getMotionListener().onPress(getKeyFromPrimaryCode(primaryCode));
		}
	}

	/**
	 * Overriding this method to give possibility to children to listen for key
	 * release.
	 */
	public void onRelease(int primaryCode) {
		if (getOnKeyboardActionListener() != null) {
			getOnKeyboardActionListener().onRelease(primaryCode);
		}
		
		if (getMotionListener() != null) {
			getMotionListener().onRelease(getKeyFromPrimaryCode(primaryCode));
		}
		
		// When releasing a key, this cannot be the current selected key
		getZoomKeyboardView().onCurrentSelectedKeyChanged(null);
	}

	/**
	 * Overriding this method to advance the notifications as they are.
	 */
	public void onKey(int primaryCode, int keyCodes[]) {
		ZoomKeyboard.Key rawKey = getRawKeyFromPrimaryCode(primaryCode);
		ZoomKeyboardKey key = (rawKey != null) ? rawKey.toFriendly() : null;
		// Captured before any handling: the text output uses the state at press time, and the
		// popup branch restores it after its synthetic delete.
		boolean isShifted = getZoomKeyboardView().isShifted();
		String customTextOutput;

		switch (primaryCode) {
		// Manually addressed primary codes
		// Alt key
		case -6:		
			// The new layout is installed before the mode listener hears about Alt, so the
			// listener sees the switched keyboard.
			KeyboardLayoutSwitch: {
				ZoomKeyboardLayout newKeyboardLayout = getZoomKeyboardView().getKeyboard().getKeyboardToLaunchOnPressAlt();
				if (newKeyboardLayout != null) {
					getZoomKeyboardView().setKeyboard(new ZoomKeyboard(getContext(), newKeyboardLayout));
				}
			}
			
			if (getModeListener() != null) {
				getModeListener().onPressAlt();
			}
			break;

		// Delete key
		case -5:
			if (getBaseListener() != null) {
				getBaseListener().onPressDel();
			}
			
			// Reset to no popup mode
			if (getZoomKeyboardView().getCurrentPopupMode() != ZoomKeyboardPopupMode.NONE) {
				getZoomKeyboardView().changePopupMode(ZoomKeyboardPopupMode.NONE);
			}
			break;

		// Confirm key
		case -4:
			if (getBaseListener() != null) {
				getBaseListener().onPressDone();
			}
			break;

		// Cancel key
		case -3:
			if (getBaseListener() != null) {
				getBaseListener().onPressCancel();
			}
			break;

		// Mode key
		case -2:
			if (getModeListener() != null) {
				getModeListener().onPressMode();
			}
			break;

		// Shift key
		case -1:
			// Determine which strategy to pick depending of CapitalizeRule
			switch (getCapitalizeRule().capitalizeRuleType) {
			// Standard shift behavior use double shift tap to enable caps lock
			case NONE:
			case CUSTOM:
				// Two taps less than 500 ms apart while caps lock is off turn on shift and caps
				// lock; that branch neither redraws keys nor calls onPressShift. A tap while caps
				// lock is on clears it and toggles shift.
				long currentTimeClickShiftKey = System.currentTimeMillis();
				
				// Check if double click to enable caps lock
				if ((lastTimeClickShiftKey != -1)
						&& ((currentTimeClickShiftKey - lastTimeClickShiftKey) < 500) // No more than 500msec
						&& !getZoomKeyboardView().isCapsLocked()) {
					getZoomKeyboardView().setShifted(true);
					getZoomKeyboardView().setCapsLocked(true);
				}
				else {
					// Only handle caps lock change if necessary
					if (getZoomKeyboardView().isCapsLocked()) getZoomKeyboardView().setCapsLocked(false);
					
					getZoomKeyboardView().setShifted(!isShifted);
					getZoomKeyboardView().invalidateAllKeys();
					
					if (getModeListener() != null) {
						getModeListener().onPressShift();
					}
				}
				
				// Updated on every tap, so a third quick tap after a double tap lands in the else
				// branch because caps lock is already on.
				lastTimeClickShiftKey = currentTimeClickShiftKey;
				break;
			// With the other rule types the shift key does nothing, and case follows
			// onDataChanged.
			default:
				// Automatic switch case, nothing to do
				break;
			}
			break;
			
		default:
			// If the key shows a popup, the user requested the popup display bypassing long click
			if ((rawKey != null) && (rawKey.keyboardPopupMode != ZoomKeyboardPopupMode.NONE)) {
				// Runs the whole delete path (onPressDel, popup reset, preloaded mode reset)
				// before this key's own output, then reapplies the shift state read at the start.
				onKey(-5, null);
				getZoomKeyboardView().setShifted(isShifted);
			}

			if (getMotionListener() != null) {
				getMotionListener().onKey(key);
			}
			
			// Determine the text output depending on the shift state
			customTextOutput = key.getTextOutput(isShifted);

			// Concatenation turns a null output into "null", so only an exact single space matches
			// and a null output never throws here.
			if ((" ").equals("" + customTextOutput)) {
				ZoomKeyboardClientInterface clientInterface = getZoomKeyboardView()
						.getOptions().getClientInterface();
				if (clientInterface != null) {
					// Double space: with "hello " before the cursor, a space press deletes the old
					// space and inserts ".", then the space output below yields "hello. ".
					String characterBeforeCursor = clientInterface.getTextBeforeCursor(1);
					if ((characterBeforeCursor != null) && (" ").equals(characterBeforeCursor)) {
						// Replace the white space with a dot and a white space
						// DELETE the white space
						onKey(-5, null);
						// Insert a dot
						onText(".");
					}
				}
			}

			// Delegate the text output to the base listener
			if (getBaseListener() != null) {
				// A key without text output is handed over as a custom key instead.
				if (customTextOutput != null) {
					getBaseListener().onText(customTextOutput);
				}
				else {
					getBaseListener().onPressCustomKey(key);
				}
			}

			// Trigger speech notification if desired and applicable
			String textToRead = key.getTextToRead(
					getContext().getResources(), isShifted);

			if ((primaryCode != -8) && (textToRead != null) // Keys with primary code -8 are not read aloud
					&& (getSpeechRequestListener() != null)) {
				getSpeechRequestListener().onSpeechRequest(textToRead);
			}

			ZoomKeyboardPopupMode preloadedPopupMode = getZoomKeyboardView().getPreloadedPopupMode();

			// Switch back to preloaded popup mode if some popup was desired
			if ( preloadedPopupMode != null) {
				getZoomKeyboardView().changePopupMode(preloadedPopupMode);
			} 
			// Otherwise reset to no popup mode
			else if (preloadedPopupMode != ZoomKeyboardPopupMode.NONE) {
				getZoomKeyboardView().changePopupMode(ZoomKeyboardPopupMode.NONE);
			}
		}
		
		// In every case, non long press is now available
		getZoomKeyboardView().resetPreleadedPopupMode();
	}

	/**
	 * Overriding this method to give possibility to children to listen for
	 * text.
	 */
	public void onText(CharSequence text) {
		// Both listeners receive the text, the action listener first; the dot from a double space
		// goes through here too.
		if (getOnKeyboardActionListener() != null) {
			getOnKeyboardActionListener().onText(text);
		}
		
		if (getBaseListener() != null) {
			getBaseListener().onText(text);
		}
	}

	/**
	 * Overriding this method to give possibility to children to listen for swipe down gesture.
	 */
	public void swipeDown() {
		// Each swipe goes to the action listener first, then to the motion listener.
		if (getOnKeyboardActionListener() != null) {
			getOnKeyboardActionListener().swipeDown();
		}
		
		if (getMotionListener() != null) {
			getMotionListener().onSwipeDown();
		}
	}

	/**
	 * Overriding this method to give possibility to children to listen for swipe left gesture.
	 */
	public void swipeLeft() {
		if (getOnKeyboardActionListener() != null) {
			getOnKeyboardActionListener().swipeLeft();
		}
		
		if (getMotionListener() != null) {
			getMotionListener().onSwipeLeft();
		}
	}

	/**
	 * Overriding this method to give possibility to children to listen for swipe right gesture.
	 */
	public void swipeRight() {
		if (getOnKeyboardActionListener() != null) {
			getOnKeyboardActionListener().swipeRight();
		}
		
		if (getMotionListener() != null) {
			getMotionListener().onSwipeRight();
		}
	}

	/**
	 * Overriding this method to give possibility to children to listen for swipe up gesture.
	 */
	public void swipeUp() {
		if (getOnKeyboardActionListener() != null) {
			getOnKeyboardActionListener().swipeUp();
		}
		
		if (getMotionListener() != null) {
			getMotionListener().onSwipeUp();
		}
	}
}
