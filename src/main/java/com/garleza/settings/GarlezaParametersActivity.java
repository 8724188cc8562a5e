package com.garleza.settings;

import com.garleza.SkeletonActivity;
import com.garleza.utilities.UtilityBox;

public class GarlezaParametersActivity extends SkeletonActivity
{
	// -----------------------------------------------
	// Methods
	// -----------------------------------------------
	@Override
	public void initializeContentFragments() 
	{
		int arrayMenu;
		// The 100zoom check is tested first and wins over blind mode; the blind menu needs both
		// isGarlezaRom and isBlindMode.
		if (UtilityBox.isClariaZoomPlaystore(this)){
			arrayMenu = R.array.garleza_settings_settings_home_menu_100zoom;
		}else if ( UtilityBox.isGarlezaRom(this) && isBlindMode) {  // blind mode
			arrayMenu = R.array.garleza_settings_settings_home_menu_blind;
		} else {
			arrayMenu = R.array.garleza_settings_settings_home_menu;
		}

		setupFragments( new FragmentHomeSettings(arrayMenu,R.layout.layout_list_item,R.array.garleza_settings_settings_home_title));
	}


	@Override
	public String getTrackedAppName() {
		return "Settings";
	}


}
