/*
 * A two-entry menu for what the volume buttons do, stored as VOLUME_BUTTONS_ACTION: 0 adjusts the
 * volume and 1 scrolls. Each resume marks the stored choice before the base class resumes, and
 * each setter writes its code and closes the screen.
 */
package com.garleza.settings.keyboards;

import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.providers.ParametersInstance;
import com.garleza.settings.R;

public class FragmentKeyboardsVolumeButtonsMenu extends FragmentScreenListMenu {
// Constants ---------------------------
	private static final String TAG = FragmentKeyboardsVolumeButtonsMenu.class.getSimpleName();

// Constructor --------------------------
	public FragmentKeyboardsVolumeButtonsMenu() {
		super();
	}

	public FragmentKeyboardsVolumeButtonsMenu(int menuArrayID, int layoutItem, int titleArrayID) {
		super(menuArrayID, layoutItem, titleArrayID);
	}

	/**
	 * Binds the menu array, the item layout and the title array; isAutoFillList returning true
	 * asks the base class to fill the list.
	 */
	public static FragmentKeyboardsVolumeButtonsMenu createInstance(){
		return new FragmentKeyboardsVolumeButtonsMenu(R.array.garleza_settings_settings_keyboards_volumebuttons_menu,
				R.layout.layout_list_item,
				R.array.garleza_settings_settings_keyboards_volumebuttons_title);
	}

	@Override
	public void onResume() {
		refreshExtra();
		super.onResume();
	}

	public void refreshExtra(){
		int volumeButtonsFunctionExtraID = -1;		
		// Any stored value other than 0 or 1 leaves the ID at -1, so no entry is marked.
		switch (ParametersInstance.VOLUME_BUTTONS_ACTION(parent)) {
		case 0: volumeButtonsFunctionExtraID = R.array.garleza_settings_settings_keyboards_volumebuttons_adjustVolume; break;
		case 1: volumeButtonsFunctionExtraID = R.array.garleza_settings_settings_keyboards_volumebuttons_scroll; break;		
		default:
			break;
		}

		if(volumeButtonsFunctionExtraID != -1){		
			String[] selectedMessage = parent.getResources().getStringArray(R.array.garleza_settings_settings_keyboards_selected);
			setExtra(volumeButtonsFunctionExtraID, " "+selectedMessage[0], " "+selectedMessage[1]);
		}
	}
	
	@Override
	public boolean isAutoFillList(){
		return true;
	}
	
	/**
	 * The codes written by both setters must match the cases in refreshExtra for the mark to
	 * follow the choice.
	 */
	public void setVolumeButtonsAdjustVolume(){
		ParametersInstance.VOLUME_BUTTONS_ACTION(parent, 0);
		parent.finishCurrentFragment();
	}
	
	public void setVolumeButtonsScroll(){
		ParametersInstance.VOLUME_BUTTONS_ACTION(parent, 1);
		parent.finishCurrentFragment();
	}
}
