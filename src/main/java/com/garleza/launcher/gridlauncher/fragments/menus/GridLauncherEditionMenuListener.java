/*
 * Handles the edit menu for one grid item. The target item and the item list come from
 * EDITION_MENU's additional objects, at index 1 and index 0. Move switches the grid to MOVE mode.
 * Delete removes the item from the list. Edit-folder writes the cached items to the service, then
 * points the grid at the chosen folder in EDITION mode.
 */
package com.garleza.launcher.gridlauncher.fragments.menus;

import android.os.RemoteException;

import com.garleza.SkeletonActivity;
import com.garleza.launcher.R;
import com.garleza.launcher.GarlezaLauncher;
import com.garleza.launcher.gridlauncher.fragments.FragmentGridLauncher;
import com.garleza.launcher.gridlauncher.fragments.FragmentGridLauncherViewMode;
import com.garleza.launcher.gridlauncher.model.GridItem;
import com.garleza.launcher.gridlauncher.model.GridItemFolder;
import com.garleza.launcher.gridlauncher.model.PredefinedMenu;
import com.garleza.launcher.gridlauncher.utils.GridLauncherPreferences;
import com.garleza.launcher.gridlauncher.utils.GridLauncherProperties;
import com.garleza.launcher.gridlauncher.utils.MenuManager;
import com.garleza.listeners.menu.FragmentListMenuListener;
import com.garleza.ui.fragments.FragmentListMenu;
import com.garleza.ui.menus.MenuItem;

import java.util.List;

public class GridLauncherEditionMenuListener implements FragmentListMenuListener {

	@Override
	public void backButtonIsPressed(FragmentListMenu fragmentListMenu) {
		MenuManager.i().finishCurrentMenu();
	}

	@Override
	public void menuItemSelected(FragmentListMenu fragmentListMenu, MenuItem item) {
		// Index 1 of EDITION_MENU's additional objects must hold the item the menu was opened for.
		GridItem selectedGridItem = (GridItem)PredefinedMenu.EDITION_MENU.getAdditionalObjects()[1];
		int picked = item.getDisplayResource();
		
		if(picked==R.string.garleza_launcher_gridlauncher_edition_menu_move_item){
			FragmentGridLauncher fragmentGridLauncher = FragmentGridLauncher.getInstance();
			fragmentGridLauncher.changeMode(FragmentGridLauncherViewMode.MOVE, false);
			// The selected item's id is stored as the last inserted id before the grid screen is
			// shown in MOVE mode.
			GridLauncherPreferences.i().setLastGridItemIdInserted(selectedGridItem.getId());
			
			fragmentListMenu.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragmentGridLauncher,	false);
		}
		else if(picked == R.string.garleza_launcher_gridlauncher_edition_menu_delete_item){
			@SuppressWarnings("unchecked")
			List<GridItem> gridItems = (List<GridItem>)PredefinedMenu.EDITION_MENU.getAdditionalObjects()[0];
			// Removes the item from the list object held by the menu itself, so anything else
			// holding that same list sees the removal.
			gridItems.remove(selectedGridItem);
			
			fragmentListMenu.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentGridLauncher.getInstance(),	false);
		}
		else if(picked == R.string.garleza_launcher_gridlauncher_edition_menu_change_label){
		}
		else if(picked == R.string.garleza_launcher_gridlauncher_edition_menu_change_icon){
		}
		else if(picked == R.string.garleza_launcher_gridlauncher_edition_menu_edit_folder){
			FragmentGridLauncher fragmentGridLauncher = FragmentGridLauncher.getInstance();
			// The cached items are written to the service under HOME_FOLDER before the cache is
			// cleared below; on a RemoteException the cache is kept and the folder is not opened.
			try {
				((GarlezaLauncher)fragmentListMenu.getActivity()).getGridLauncherServiceClientManager().getIGridLauncherService().updateByListPosition(GridItemFolder.HOME_FOLDER, GridLauncherProperties.i().getGridItems());
			} catch (RemoteException e) {
				e.printStackTrace();
				return;
			}
			
			// Assumes the selected item is a GridItemFolder; any other item type makes this cast
			// throw.
			GridLauncherProperties.i().setFolder((GridItemFolder)selectedGridItem);
			GridLauncherProperties.i().setMode(FragmentGridLauncherViewMode.EDITION);
			
			// The cached item list is dropped before reloadList, after it has been written to the
			// service above.
			GridLauncherProperties.i().setGridItems(null);
			fragmentGridLauncher.reloadList();
			
			MenuManager.i().exitMenu(fragmentGridLauncher);
		}
	}

}
