/*
 * Routes the main preferences menu to its submenus through MenuManager.updateMenu. For labels it
 * first sets up the shared yes/no menu with the preference to edit, the screen to return to and
 * the title. Unmatched items do nothing, and back closes the current menu.
 */
package com.garleza.launcher.gridlauncher.fragments.menus;

import com.garleza.launcher.R;
import com.garleza.launcher.gridlauncher.fragments.FragmentGridLauncher;
import com.garleza.launcher.gridlauncher.model.PredefinedMenu;
import com.garleza.launcher.gridlauncher.utils.MenuManager;
import com.garleza.listeners.menu.FragmentListMenuListener;
import com.garleza.ui.fragments.FragmentListMenu;
import com.garleza.ui.menus.MenuItem;

public class GridLauncherPreferencesMenuListener implements FragmentListMenuListener {

	@Override
	public void backButtonIsPressed(FragmentListMenu fragmentListMenu) {
		MenuManager.i().finishCurrentMenu();
	}

	@Override
	public void menuItemSelected(FragmentListMenu fragmentListMenu, MenuItem item) {
		// The plain columns entry opens the same portrait menu as the portrait entry.
		if(item.getDisplayResource()==R.string.garleza_launcher_gridlauncher_main_menu_columns){
		    MenuManager.i().updateMenu(PredefinedMenu.NUM_COLS_MENU_PORTRAIT);
	    }
		else if(item.getDisplayResource()==R.string.garleza_launcher_gridlauncher_main_menu_columns_portrait){
            MenuManager.i().updateMenu(PredefinedMenu.NUM_COLS_MENU_PORTRAIT);
		}
        else if(item.getDisplayResource()==R.string.garleza_launcher_gridlauncher_main_menu_columns_landscape){
            MenuManager.i().updateMenu(PredefinedMenu.NUM_COLS_MENU_LANDSCAPE);
        }
		else if(item.getDisplayResource()==R.string.garleza_launcher_gridlauncher_main_menu_labels){
		    // YES_NO_MENU and its listener are shared, so they are reconfigured on every visit
		    // before the menu is shown; the cast requires that listener to be a
		    // YesNoGenericPreference.
		    YesNoGenericPreference fragmentListMenuListener = (YesNoGenericPreference)PredefinedMenu.YES_NO_MENU.getFragmentListMenuListener();
		    
		    // The preferences file name and key that the yes/no choice writes to.
		    fragmentListMenuListener.setPreferenceMainName("com.garleza.launcher.gridlauncher");
		    fragmentListMenuListener.setPreferenceName("labelVisibility");
		    fragmentListMenuListener.setFragmentGoTo(FragmentGridLauncher.getInstance());
		    
		    // The title is set on the shared menu object before updateMenu shows it.
		    PredefinedMenu.YES_NO_MENU.getMenu().setTitle(fragmentListMenu.getCurrentContext().getString(R.string.garleza_launcher_gridlauncher_labels_menu_title));
		    MenuManager.i().updateMenu(PredefinedMenu.YES_NO_MENU);
		}
		else if(item.getDisplayResource()==R.string.garleza_launcher_gridlauncher_main_menu_icons){
			MenuManager.i().updateMenu(PredefinedMenu.DESIGN_ICONS_MENU);
	    }
		else if(item.getDisplayResource()==R.string.garleza_launcher_gridlauncher_main_menu_choose_home_type){
			MenuManager.i().updateMenu(PredefinedMenu.CHOOSE_HOME_TYPE_MENU);
		}		
	}

}
