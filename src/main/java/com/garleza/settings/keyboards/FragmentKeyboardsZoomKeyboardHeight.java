package com.garleza.settings.keyboards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;
import com.garleza.settings.R;
import com.garleza.utilities.GarlezaDeviceProperties;
import com.garleza.utilities.UtilityBox;

import java.util.List;

/**
 * Specific Fragment used to allow the user to change the ZoomKeyboard Height value within the zone allowed for the current terminal.
 * 
 * @see FragmentScreenScrollTextView
 * 
 */
public class FragmentKeyboardsZoomKeyboardHeight extends FragmentScreenScrollTextView {

	private static final String TAG = FragmentKeyboardsZoomKeyboardHeight.class.getSimpleName();

	/** Stringarray containing informations for the user */
	private String[] message = null;
	/** Boolean defining if we restore the previous value (when cancelled) or keep the current one (when validated) */
	private boolean restoreInitialValue = true;
	/** Initial value of the zoomKeyboard */
	private int initialValue = 0;
	/** Current value of the zoomKeyboard */
	private int currentValue = 0;
	/** Terminal dimensions of the zoomkeyboard **/
	private GarlezaDeviceProperties.GarlezaKeyboardDimensions keyboardDimensions = null;

	// ***********************************************************************************************
	// **************************** SKELETON FRAGMENT IMPLEMENTATION *********************************
	// ***********************************************************************************************

	/** Default mandatory constructor without arguments. Called from "android.app.Fragment.instantiate()" method. */
	public FragmentKeyboardsZoomKeyboardHeight() {
		super();
	}
	/** Constructor with all relevant arguments. Totally bypassed when created from "android.app.Fragment.instantiate()" method. */
	public FragmentKeyboardsZoomKeyboardHeight(int titleID) {
		super(titleID);
	}

	/** Static factory creating the fragment with its title. */
	public static FragmentKeyboardsZoomKeyboardHeight createInstance() {
		return new FragmentKeyboardsZoomKeyboardHeight(R.array.garleza_settings_settings_keyboards_zoomkeyboard_height_title);
	}
	// ***********************************************************************************************
	// *********************************** FRAGMENT LIFECYCLE ****************************************
	// ***********************************************************************************************

	@SuppressWarnings("unused")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Dimensions are loaded first because the default padding comes from them, and they also
		// bound every later step.
		keyboardDimensions = GarlezaDeviceProperties.getGarlezaKeyboardDimensions(parent);
		// We load the current padding parameter
		initialValue = ParametersInstance.getIntParameter(parent, GarlezaParameters.PADDING_SIMPLE_KEYBOARD, keyboardDimensions.getDefaultZoomKeyboardPadding());
		// initialValue is kept apart from currentValue so that a cancel can write it back after UP
		// and DOWN have already saved new values.
		currentValue = initialValue;
	}
	@SuppressWarnings("unused")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = super.onCreateView(inflater, container, savedInstanceState);

		// The array needs at least two entries. Entry 0 follows the value on screen, and entry 1
		// follows it in the text passed to the audio task.
		message = parent.getResources().getStringArray(R.array.garleza_settings_settings_keyboards_zoomkeyboard_height_message);

		// onCreate has already set currentValue, so the first display shows the stored padding.
		updateDisplay();

		return fragmentView;
	}

	// ***********************************************************************************************
	// ****************************************** USER ACTIONS ***************************************
	// ***********************************************************************************************

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEvent) {
		switch (keyboardEvent) {
			case UP:
				increaseValue();
				vibrate();
				break;
			case DOWN:
				decreaseValue();
				vibrate();
				break;
			case YES:
				vibrate(currentValue);
				// Cleared before finishing so that any later call to restoreInitialValue() leaves
				// the validated value in place.
				this.restoreInitialValue = false;
				parent.finishCurrentFragment();
				break;
			case NO:
				// Cancel: restore the initial value, then let the parent handle the key
				restoreInitialValue();
			// Any key other than UP, DOWN and YES, including NO after its restore, goes to the
			// parent.
			default:
				super.handleKeyEvent(keyboardEvent);
				break;
		}
	}
	// ***********************************************************************************************
	// **************************************** FRAGMENT SPECIFIC ACTIONS ********************************
	// ***********************************************************************************************

	public void updateDisplay() {
		updateDisplay(false);
	}
	public void updateDisplay(boolean launchTTS) {
		setTextContent(
				currentValue						+ "\n" + message[0],
				currentValue + ", " + message[1],
				UtilityBox.READ_MODE.PARAGRAPH);
		if (launchTTS)
		launchAudioTask(
				52,
				currentValue + ", " + message[1],
                true,
				false);
	}


	public void decreaseValue() {
		// Moves in steps of 5 and never goes below the terminal minimum. For example, with a
		// minimum of 10 and a current value of 12, one DOWN gives 10, not 7.
		currentValue = Math.max(currentValue - 5, keyboardDimensions.getMinZoomKeyboardPadding());
		// The value is saved and then applied to the live keyboard at once, so the user sees each
		// step before validating.
		ParametersInstance.PADDING_SIMPLE_KEYBOARD(parent, currentValue);
		FragmentKeyboard fragmentKeyboard = (FragmentKeyboard) parent.getFragmentForType(SkeletonActivity.FragmentScreenType.KEYBOARD);
		fragmentKeyboard.setZoomKeyboardPadding(currentValue);
		updateDisplay(true);
	}
	public void increaseValue() {
		// Never goes above the terminal maximum. For example, with a maximum of 60 and a current
		// value of 58, one UP gives 60.
		currentValue = Math.min(currentValue + 5, keyboardDimensions.getMaxZoomKeyboardPadding());
		ParametersInstance.PADDING_SIMPLE_KEYBOARD(parent, currentValue);
		FragmentKeyboard fragmentKeyboard = (FragmentKeyboard) parent.getFragmentForType(SkeletonActivity.FragmentScreenType.KEYBOARD);
		fragmentKeyboard.setZoomKeyboardPadding(currentValue);
		updateDisplay(true);
	}

	public void restoreInitialValue() {
		// Does nothing once YES has cleared the flag. Otherwise both the stored parameter and the
		// live keyboard are reset, since UP and DOWN changed both.
		if (restoreInitialValue) {
			ParametersInstance.PADDING_SIMPLE_KEYBOARD(parent, initialValue);
			FragmentKeyboard fragmentKeyboard = (FragmentKeyboard) parent.getFragmentForType(SkeletonActivity.FragmentScreenType.KEYBOARD);
			fragmentKeyboard.setZoomKeyboardPadding(initialValue);
		}
	}

	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		return FragmentKeyboard.NavigationKeyboard.Lists.ADJUST;
	}
	@Override
	public boolean isHideKeyboardOnScrollEnabled() {
		// Returns false so the keyboard is not hidden on scroll and the padding preview stays in
		// view.
		return false;
	}
}
