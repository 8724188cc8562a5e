/*
 * Stores the chosen home layout as an integer preference and returns to the grid launcher; back
 * closes the current menu.
 */
package com.garleza.launcher.gridlauncher.fragments.menus;

import com.garleza.launcher.R;
import com.garleza.launcher.gridlauncher.fragments.FragmentGridLauncher;
import com.garleza.launcher.gridlauncher.utils.GridLauncherPreferences;
import com.garleza.launcher.gridlauncher.utils.MenuManager;
import com.garleza.listeners.menu.FragmentListMenuListener;
import com.garleza.ui.fragments.FragmentListMenu;
import com.garleza.ui.menus.MenuItem;

public class GridLauncherChooseHomeTypeListener implements FragmentListMenuListener {
	

	@Override
	public void backButtonIsPressed(FragmentListMenu fragmentListMenu) {
		MenuManager.i().finishCurrentMenu();
	}

	@Override
	public void menuItemSelected(FragmentListMenu fragmentListMenu, MenuItem item) {
        // The grid item stores 1 and the linear item 0; any other item leaves -1, which is stored
        // as well.
        int type = -1;

        if(item.getDisplayResource()==R.string.garleza_launcher_gridlauncher_choose_home_type_grid)
            type = 1;
        else if(item.getDisplayResource()==R.string.garleza_launcher_gridlauncher_choose_home_type_linear)
            type = 0;

		GridLauncherPreferences.i().setHomeType(type);
		MenuManager.i().exitMenu(FragmentGridLauncher.getInstance());
	}

}
