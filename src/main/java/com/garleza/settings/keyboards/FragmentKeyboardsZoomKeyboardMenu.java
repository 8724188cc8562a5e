package com.garleza.settings.keyboards;

import android.os.Bundle;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;
import com.garleza.server.LicenceManager;
import com.garleza.settings.R;
import com.garleza.utilities.GarlezaDeviceProperties;

/**
 * Fragment showing the list of settings available for the Zoomingkeyboards.
 * <p>Includes the ZoomKeyboard type (Complete/Simple/New)</p>
 * <p>Includes the ZoomKeyboard Padding (top & bottom) and the ZoomKeyboard text size</p>
 * 
 * @see FragmentScreenListMenu
 * 
 */
public class FragmentKeyboardsZoomKeyboardMenu extends FragmentScreenListMenu {

	private static final String TAG = FragmentKeyboardsZoomKeyboardMenu.class.getSimpleName();

	private GarlezaDeviceProperties.GarlezaKeyboardDimensions keyboardDimensions = null;

	// ***********************************************************************************************
	// **************************** SKELETON FRAGMENT IMPLEMENTATION *********************************
	// ***********************************************************************************************

	/** Default mandatory constructor without arguments. Called from "android.app.Fragment.instantiate()" method. */
	public FragmentKeyboardsZoomKeyboardMenu() {
		super();
	}
	/** Constructor with all relevant arguments. Totally bypassed when created from "android.app.Fragment.instantiate()" method. */
	public FragmentKeyboardsZoomKeyboardMenu(int listViewElementsID, int uiLayoutID, int titleID) {
		super(listViewElementsID, uiLayoutID, titleID);
	}

	/** Static factory creating the fragment with its menu, layout and title. */
	public static FragmentKeyboardsZoomKeyboardMenu createInstance() {
		return new FragmentKeyboardsZoomKeyboardMenu(R.array.garleza_settings_settings_keyboards_zoomkeyboard_menu, R.layout.layout_list_item, R.array.garleza_settings_settings_keyboards_zoomkeyboard_title);
	}

	// ***********************************************************************************************
	// *********************************** FRAGMENT LIFECYCLE ****************************************
	// ***********************************************************************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Loaded here because refreshExtra(), run from onResume, needs the default padding and
		// text size from these dimensions.
		keyboardDimensions = GarlezaDeviceProperties.getGarlezaKeyboardDimensions(parent);
	}
	@Override
	public void onResume() {
		// Runs on every resume, so values changed in the child screens show when the user comes
		// back to this menu.
		refreshExtra();
		super.onResume();
	}

	// ***********************************************************************************************
	// *************************** FRAGMENT IMPLEMENTATION FOR MENU **********************************
	// ***********************************************************************************************

	@Override
	public boolean isAutoFillList() {
		return true;
	}

	/**
	 * Method used to update the list with changing extra contents.
	 */
	@SuppressWarnings("deprecation")
	public void refreshExtra() {
		int zoomKeyboardExtraID = -1;
		// Modes 0, 1 and 2 map to Complete, Simple and New. Any other value leaves the type item
		// without an extra.
		switch (ParametersInstance.VI_KEYBOARD_MODE(parent)) {
		case 0:
			zoomKeyboardExtraID = R.array.garleza_settings_settings_keyboards_zoomkeyboard_type_extraComplete;
			break;
		case 1:
			zoomKeyboardExtraID = R.array.garleza_settings_settings_keyboards_zoomkeyboard_type_extraSimple;
			break;
		case 2:
			zoomKeyboardExtraID = R.array.garleza_settings_settings_keyboards_zoomkeyboard_type_extraNew;
			break;
		default:
			break;
		}
		if (zoomKeyboardExtraID != -1) {
			// Each extra array needs two entries. The first is shown after " : " and the second
			// after a single space.
			String[] zoomKeyboardExtra = parent.getResources().getStringArray(zoomKeyboardExtraID);
			setExtra(R.array.garleza_settings_settings_keyboards_zoomkeyboard_type, " : " + zoomKeyboardExtra[0], " " + zoomKeyboardExtra[1]);
		}

		// Uses the same parameter and default as the height screen, so the menu shows the value
		// that screen starts from.
		int zoomKeyboardHeight = ParametersInstance.getIntParameter(parent, GarlezaParameters.PADDING_SIMPLE_KEYBOARD, keyboardDimensions.getDefaultZoomKeyboardPadding()) ;
		setExtra(R.array.garleza_settings_settings_keyboards_zoomkeyboard_height, " : " + zoomKeyboardHeight, " " + zoomKeyboardHeight);

		
		// The text size is a float, so it is written with a decimal part. For example, 20 appears
		// as " : 20.0".
		float zoomKeyboardTextsize = ParametersInstance.getFloatParameter(parent, GarlezaParameters.ZOOM_KEYBOARD_TEXTSIZE, keyboardDimensions.getDefaultZoomKeyboardTextSize());
		setExtra(R.array.garleza_settings_settings_keyboards_zoomkeyboard_textsize, " : " + zoomKeyboardTextsize, " " + zoomKeyboardTextsize);

	}

	/**
	 * Method which loads the fragment allowing the user to pick the ZoomKeyboard type,
	 * or an error message when the licence has MODE_ZOOM without MODE_VOX.
	 */
	public void changeZoomKeyboardType() {
		// Refused only when MODE_ZOOM is present without MODE_VOX. A licence with both contents,
		// or with neither, opens the type menu.
		if (LicenceManager.getInstance(parent).hasContent("MODE_ZOOM") && !LicenceManager.getInstance(parent).hasContent("MODE_VOX")) {
			// The error screen takes its title and text from the first two entries of the licence
			// error array.
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNoSynchronous(
					parent.getResources().getStringArray(R.array.garleza_settings_error_license_not_valid)[0],
					parent.getResources().getStringArray(R.array.garleza_settings_error_license_not_valid)[1]),
					true);
		} else {
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentKeyboardsZoomKeyboardTypeMenu.createInstance(), true);
		}
	}

	/**
	 * Method which loads the fragment allowing the user to setup the ZoomKeyboard text size (mode 2)
	 * or the ZoomKeyboard height (padding increment) for the other modes
	 */
	public void changeZoomKeyboardHeight() {
		// Mode 2 gets the text size screen instead of the padding screen, so this one menu item
		// opens different screens depending on the stored mode.
		if (getZoomKeyboardMode() == 2) {
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentKeyboardsZoomKeyboardTextSize.createInstance(), true);
		} else {
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentKeyboardsZoomKeyboardHeight.createInstance(), true);
		}
	}
}
