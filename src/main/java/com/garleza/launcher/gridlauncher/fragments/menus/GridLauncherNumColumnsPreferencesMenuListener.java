/*
 * The orientation is fixed when the listener is built. ORIENTATION_LANDSCAPE writes the landscape
 * setting, and every other value, including undefined, writes the portrait one. Back closes the
 * current menu.
 */
package com.garleza.launcher.gridlauncher.fragments.menus;

import android.content.res.Configuration;

import com.garleza.launcher.gridlauncher.fragments.FragmentGridLauncher;
import com.garleza.launcher.gridlauncher.utils.GridLauncherPreferences;
import com.garleza.launcher.gridlauncher.utils.GridLauncherProperties;
import com.garleza.launcher.gridlauncher.utils.MenuManager;
import com.garleza.listeners.menu.FragmentListMenuListener;
import com.garleza.ui.fragments.FragmentListMenu;
import com.garleza.ui.menus.MenuItem;

/**
 * Stores the column count carried by the chosen item for the menu's orientation and returns to
 * the grid launcher.
 */
public class GridLauncherNumColumnsPreferencesMenuListener implements FragmentListMenuListener {

    /**
     * Compared only with Configuration.ORIENTATION_LANDSCAPE.
     */
    private final int orientation;


    public GridLauncherNumColumnsPreferencesMenuListener(int orientation){
        this.orientation = orientation;
    }


    //Interface methods implementation
	@Override
	public void backButtonIsPressed(FragmentListMenu fragmentListMenu) {
		MenuManager.i().finishCurrentMenu();
	}

	@Override
	public void menuItemSelected(FragmentListMenu fragmentListMenu, MenuItem item) {
        // An item without an Integer payload does nothing, and the menu stays open.
        if(item.getAdditionalInformation()!=null && item.getAdditionalInformation() instanceof Integer){
            Integer numColumns = (Integer)item.getAdditionalInformation();

            // For example, with a landscape listener an item carrying 4 calls
            // setNbColumnsLandscape(4), and the portrait value is left alone.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                GridLauncherPreferences.i().setNbColumnsLandscape(numColumns);
            } else {
                GridLauncherPreferences.i().setNbColumnsPortrait(numColumns);
            }
            // The edition-mode column count is reset to -1 after the new value is saved and before
            // returning to the grid.
            GridLauncherProperties.i().setNumColumnsEditionMode(-1);
            MenuManager.i().exitMenu(FragmentGridLauncher.getInstance());
        }
	}

}
