/*
 * Handles the add-items menu. Each recognised item is mapped to the screen that should follow,
 * which is handed to MenuManager.exitMenu: an app list filtered by installed-app type, or a
 * folder-creation screen. The contacts item only shows a toast, and back closes the current menu.
 */
package com.garleza.launcher.gridlauncher.fragments.menus;

import android.widget.Toast;

import com.garleza.display.screen.FragmentScreen;
import com.garleza.launcher.R;
import com.garleza.launcher.gridlauncher.fragments.FragmentCreateFolder;
import com.garleza.launcher.gridlauncher.fragments.FragmentListApps;
import com.garleza.launcher.gridlauncher.fragments.FragmentListAppsMode;
import com.garleza.launcher.gridlauncher.services.InstalledAppsType;
import com.garleza.launcher.gridlauncher.utils.MenuManager;
import com.garleza.listeners.menu.FragmentListMenuListener;
import com.garleza.ui.fragments.FragmentListMenu;
import com.garleza.ui.menus.MenuItem;

public class GridLauncherAddItemsMenuListener implements FragmentListMenuListener {

	@Override
	public void backButtonIsPressed(FragmentListMenu fragmentListMenu) {
		MenuManager.i().finishCurrentMenu();
	}

	@Override
	public void menuItemSelected(final FragmentListMenu fragmentListMenu, MenuItem item) {
		// A null item is ignored and the menu stays open.
		if(item!=null){
			// Stays null for the contacts item and for any unrecognised item, and exitMenu is
			// still called with it.
			FragmentScreen fragToLaunch = null;
			
			if(item.getDisplayResource()==R.string.garleza_launcher_gridlauncher_add_items_menu_applications_claria){
				fragToLaunch = FragmentListApps.getInstance(fragmentListMenu.getCurrentContext(), FragmentListAppsMode.ADD_APP, InstalledAppsType.CLARIA);
			}
			else if(item.getDisplayResource()==R.string.garleza_launcher_gridlauncher_add_items_menu_applications_android){
				fragToLaunch = FragmentListApps.getInstance(fragmentListMenu.getCurrentContext(), FragmentListAppsMode.ADD_APP, InstalledAppsType.ANDROID);
			}	
			else if(item.getDisplayResource()==R.string.garleza_launcher_gridlauncher_add_items_menu_contacts){
				// The toast is posted through runOnUiThread on the menu's activity.
				fragmentListMenu.getActivity().runOnUiThread(new Runnable() {
				     @Override
				     public void run() {
				          Toast.makeText(fragmentListMenu.getCurrentContext(), "Not Implemented", Toast.LENGTH_SHORT).show();
				     }
				});	
			}
			else if(item.getDisplayResource()==R.string.garleza_launcher_gridlauncher_add_items_menu_folder){
				fragToLaunch = new FragmentCreateFolder();
			}
			
			MenuManager.i().exitMenu(fragToLaunch);
		}
	}

}
