package com.garleza.settings.keyboards;

import android.os.Bundle;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.providers.ParametersInstance;
import com.garleza.settings.R;

/**
 * Fragment used to allow the user to pick the ZoomKeyboard type (COMPLETE, SIMPLE or NEW)
 * 
 * @see FragmentScreenListMenu
 * 
 */
public class FragmentKeyboardsZoomKeyboardTypeMenu extends FragmentScreenListMenu {

	private static final String TAG = FragmentKeyboardsZoomKeyboardTypeMenu.class.getSimpleName();

	/*	When set, the COMPLETE and SIMPLE types are refused with a licence error message */
	private boolean isPlaystoreLicenceValid = false;

	// ***********************************************************************************************
	// **************************** SKELETON FRAGMENT IMPLEMENTATION *********************************
	// ***********************************************************************************************

	/** Default mandatory constructor without arguments. Called from "android.app.Fragment.instantiate()" method. */
	public FragmentKeyboardsZoomKeyboardTypeMenu() {
		super();
	}
	/** Constructor with all relevant arguments. Totally bypassed when created from "android.app.Fragment.instantiate()" method. */
	public FragmentKeyboardsZoomKeyboardTypeMenu(int listViewElementsID, int uiLayoutID, int titleID) {
		super(listViewElementsID, uiLayoutID, titleID);
	}

	/** Static factory creating the fragment with its menu, layout and title. */
	public static FragmentKeyboardsZoomKeyboardTypeMenu createInstance() {
		return new FragmentKeyboardsZoomKeyboardTypeMenu(R.array.garleza_settings_settings_keyboards_zoomkeyboard_type_menu, R.layout.layout_list_item, R.array.garleza_settings_settings_keyboards_zoomkeyboard_type_title);
	}

	// ***********************************************************************************************
	// *********************************** FRAGMENT LIFECYCLE ****************************************
	// ***********************************************************************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onResume() {
		// Runs on every resume so the selected marker follows the stored mode.
		refreshExtra();
		super.onResume();
	}

	// ***********************************************************************************************
	// **************************************** FRAGMENT SPECIFIC ******************************************
	// ***********************************************************************************************

	/**
	 * Method used to update the list with changing extra contents.
	 */
	@SuppressWarnings("deprecation")
	public void refreshExtra() {
		int zoomKeyboardExtraID = -1;
		// Only modes 0, 1 and 2 have a menu item. Any other stored value marks nothing.
		switch (ParametersInstance.VI_KEYBOARD_MODE(parent)) {
		case 0:
			zoomKeyboardExtraID = R.array.garleza_settings_settings_keyboards_zoomkeyboard_type_complete;
			break;
		case 1:
			zoomKeyboardExtraID = R.array.garleza_settings_settings_keyboards_zoomkeyboard_type_simple;
			break;
		case 2:
			zoomKeyboardExtraID = R.array.garleza_settings_settings_keyboards_zoomkeyboard_type_new;
			break;
		default:
			break;
		}
		if (zoomKeyboardExtraID != -1) {
			String[] selectedMessage = parent.getResources().getStringArray(R.array.garleza_settings_settings_keyboards_selected);
			// The marker is attached to the item of the current mode, with text from the two
			// entries of the selected array.
			setExtra(zoomKeyboardExtraID, " " + selectedMessage[0], " " + selectedMessage[1]);
		}
	}
	/**
	 * Method used to update the keyboard mode parameter
	 * 
	 * @param keyboardMode - Type of Keyboard to use (0: COMPLETE, 1: SIMPLE, 2: NEW)
	 * @see FragmentKeyboard#setZoomKeyboardMode(int)
	 * @see FragmentKeyboard#refreshUI()
	 */
	public void setKeyboardMode(int keyboardMode) {
		// The parameter is stored first, so the choice holds even when no keyboard fragment is
		// present to update now.
		ParametersInstance.VI_KEYBOARD_MODE(parent, keyboardMode);
		FragmentKeyboard fragmentKeyboard = (FragmentKeyboard) parent.getFragmentForType(SkeletonActivity.FragmentScreenType.KEYBOARD);
		if (fragmentKeyboard != null) {
			fragmentKeyboard.setZoomKeyboardMode(keyboardMode);
			// Redrawn after the mode is set, so the keyboard shows the new type at once.
			fragmentKeyboard.refreshUI();
		}
		// The screen closes after every choice that gets this far, whether or not a keyboard was
		// updated.
		parent.finishCurrentFragment();
	}

	/**
	 * OnClick method calling {@link #setKeyboardMode(int)} with correct COMPLETE zoomingkeyboard type.
	 */
	public void setZoomKeyboardComplete() {
		// COMPLETE and SIMPLE are checked against the flag. NEW is never refused.
		if (isPlaystoreLicenceValid) {
			launchErrorMessage();
		} else {
			setKeyboardMode(0);
		}
	}
	/*
	 * OnClick method calling {@link #setKeyboardMode(int)} with correct SIMPLE zoomingkeyboard type.
	 */
	public void setZoomKeyboardSimple() {
		if (isPlaystoreLicenceValid) {
			launchErrorMessage();
		} else {
			setKeyboardMode(1);
		}
	}
	/*
	 * OnClick method calling {@link #setKeyboardMode(int)} with correct NEW zoomingkeyboard type.
	 */
	public void setZoomKeyboardNew() {
		setKeyboardMode(2);
	}
	private void launchErrorMessage() {
		// Uses the first two entries of the same licence error array as the zoom keyboard menu.
		String[] errorMessage = getResources().getStringArray(R.array.garleza_settings_error_license_not_valid);
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNoSynchronous(
				errorMessage[0],
				errorMessage[1]),
				true);
	}
}
