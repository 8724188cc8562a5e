/*
 * Turns the binarized-icon preference on or off from the chosen item and returns to the grid
 * launcher; back closes the current menu.
 */
package com.garleza.launcher.gridlauncher.fragments.menus;

import com.garleza.launcher.R;
import com.garleza.launcher.gridlauncher.fragments.FragmentGridLauncher;
import com.garleza.launcher.gridlauncher.utils.GridLauncherPreferences;
import com.garleza.launcher.gridlauncher.utils.MenuManager;
import com.garleza.listeners.menu.FragmentListMenuListener;
import com.garleza.ui.fragments.FragmentListMenu;
import com.garleza.ui.menus.MenuItem;

public class GridLauncherDesignIconsMenuListener implements FragmentListMenuListener {

	@Override
	public void backButtonIsPressed(FragmentListMenu fragmentListMenu) {
		MenuManager.i().finishCurrentMenu();
	}

	@Override
	public void menuItemSelected(FragmentListMenu fragmentListMenu, MenuItem item) {
		// Any other item leaves the preference unchanged but still exits to the grid launcher.
		int picked = item.getDisplayResource();
		
		if(picked==R.string.garleza_launcher_gridlauncher_design_icons_menu_binarized){
			GridLauncherPreferences.i().setBinarizedIcons(true);
		}
		else if(picked==R.string.garleza_launcher_gridlauncher_design_icons_menu_colored){
			GridLauncherPreferences.i().setBinarizedIcons(false);
		}
		
		MenuManager.i().exitMenu(FragmentGridLauncher.getInstance());
	}

}
