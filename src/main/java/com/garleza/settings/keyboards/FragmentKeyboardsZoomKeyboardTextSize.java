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
 * Specific Fragment used to allow the user to change the ZoomKeyboard TextSize value within the zone allowed for the current terminal.
 * 
 * @see FragmentScreenScrollTextView
 * 
 */
public class FragmentKeyboardsZoomKeyboardTextSize extends FragmentScreenScrollTextView {

	private static final String TAG = FragmentKeyboardsZoomKeyboardTextSize.class.getSimpleName();

	/** Stringarray containing informations for the user */
	private String[] message = null;
	/** Current text size of the zoomKeyboard */
	private float currentValue = 0;
	/** Text size of the zoomKeyboard when the screen was opened */
	private float initialValue = 0;
	/** Terminal dimensions of the zoomkeyboard **/
	private GarlezaDeviceProperties.GarlezaKeyboardDimensions keyboardDimensions = null;

	// ***********************************************************************************************
	// **************************** SKELETON FRAGMENT IMPLEMENTATION *********************************
	// ***********************************************************************************************

	/** Default mandatory constructor without arguments. Called from "android.app.Fragment.instantiate()" method. */
	public FragmentKeyboardsZoomKeyboardTextSize() {
		super();
	}
	/** Constructor with all relevant arguments. Totally bypassed when created from "android.app.Fragment.instantiate()" method. */
	public FragmentKeyboardsZoomKeyboardTextSize(int titleID) {
		super(titleID);
	}

	/** Static factory creating the fragment with its title. */
	public static FragmentKeyboardsZoomKeyboardTextSize createInstance() {
		return new FragmentKeyboardsZoomKeyboardTextSize(R.array.garleza_settings_settings_keyboards_zoomkeyboard_textsize_title);
	}
	// ***********************************************************************************************
	// *********************************** FRAGMENT LIFECYCLE ****************************************
	// ***********************************************************************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Loaded first because the default text size comes from these dimensions, and the same
		// dimensions bound every step.
		keyboardDimensions = GarlezaDeviceProperties.GarlezaKeyboardDimensions.getKeyboardDimensions(parent);
		// The initial value is kept to restore the live keyboard on NO. UP and DOWN change only the
		// live keyboard, and the parameter is written only on YES.
		currentValue = ParametersInstance.getFloatParameter(parent, GarlezaParameters.ZOOM_KEYBOARD_TEXTSIZE, keyboardDimensions.getDefaultZoomKeyboardTextSize());
		initialValue = currentValue;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = super.onCreateView(inflater, container, savedInstanceState);

		message = parent.getResources().getStringArray(R.array.garleza_settings_settings_keyboards_zoomkeyboard_height_message);

		updateDisplay();

		return fragmentView;
	}

	// ***********************************************************************************************
	// ****************************************** USER ACTIONS ***************************************
	// ***********************************************************************************************

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEvent) {
		// The parent sees every key first, including YES and NO, and the switch below then adds
		// this screen's own actions.
		super.handleKeyEvent(keyboardEvent);
		switch (keyboardEvent) {
			case UP:
				increaseValue();
				break;
			case DOWN:
				decreaseValue();
				break;
			case YES:
				// The saved value is read back from the keyboard rather than taken from
				// currentValue, so what is stored is what the keyboard holds.
				ParametersInstance.ZOOM_KEYBOARD_TEXTSIZE(parent, getCurrentZoomKeyboardTextSize());
				parent.finishCurrentFragment();
				break;
			case NO:
				getFragmentKeyboard().setZoomKeyboardItemTextSize(initialValue);
				break;
			// NO and the other keys write nothing to the parameters here.
			default:
				break;
		}
	}

	@Override
	public int handleLongKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEvent, int keyboardLongTouchStep) {
		// Each long-press step vibrates and moves the value once. The step count goes to the
		// parent unchanged, and its result is returned.
		switch (keyboardEvent) {
			case UP:
				vibrate();
				increaseValue();
				break;
			case DOWN:
				vibrate();
				decreaseValue();
				break;
			default:
				break;
		}
		return super.handleLongKeyEvent(keyboardEvent, keyboardLongTouchStep);
	}

	// ***********************************************************************************************
	// **************************************** FRAGMENT SPECIFIC ACTIONS ********************************
	// ***********************************************************************************************

	@Override
	public FragmentKeyboard getFragmentKeyboard() {
		// Returns the activity's keyboard fragment, which this screen edits directly.
		return (FragmentKeyboard) parent.getFragmentForType(SkeletonActivity.FragmentScreenType.KEYBOARD);
	}
	public float getCurrentZoomKeyboardTextSize() {
		return getFragmentKeyboard().getZoomKeyboardItemTextSize();
	}

	public void updateDisplay() {
		updateDisplay(false);
	}
	public void updateDisplay(boolean launchTTS) {
		setTextContent(
				currentValue + 		"\n" + message[0],
				currentValue + ", " + message[1],
				UtilityBox.READ_MODE.PARAGRAPH);
		if (launchTTS) {
			launchAudioTask(
				52,
				currentValue + ", " + message[1],
                true,
				false);
		}
	}


	public void decreaseValue() {
		// Moves in steps of 2.5 and never goes below the terminal minimum. For example, with a
		// minimum of 15.0 and a current value of 16.0, one DOWN gives 15.0, not 13.5.
		currentValue = Math.max(currentValue - 2.5f, keyboardDimensions.getMinZoomKeyboardTextSize());
		getFragmentKeyboard().setZoomKeyboardItemTextSize(currentValue);
		updateDisplay(true);
	}
	public void increaseValue() {
		// Never goes above the terminal maximum. For example, with a maximum of 40.0 and a current
		// value of 39.0, one UP gives 40.0.
		currentValue = Math.min(currentValue + 2.5f, keyboardDimensions.getMaxZoomKeyboardTextSize());
		getFragmentKeyboard().setZoomKeyboardItemTextSize(currentValue);
		updateDisplay(true);
	}

	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		return FragmentKeyboard.NavigationKeyboard.Lists.ADJUST;
	}
	@Override
	public boolean isHideKeyboardOnScrollEnabled() {
		return false;
	}
}
