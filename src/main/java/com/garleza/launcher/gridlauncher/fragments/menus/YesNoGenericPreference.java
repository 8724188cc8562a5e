/*
 * Handles a two-choice list menu that saves a yes/no answer as a boolean in a named
 * shared-preferences file and then leaves the menu for a given screen. The file name, key and
 * target screen come from the three-argument constructor or the setters, and all three must be set
 * before an item is selected, because menuItemSelected reads them at that moment. The chosen item
 * is matched by its display string resource, while back finishes the current menu without writing
 * anything.
 */
package com.garleza.launcher.gridlauncher.fragments.menus;

import android.content.Context;
import android.content.SharedPreferences;

import com.garleza.display.screen.FragmentScreen;
import com.garleza.launcher.R;
import com.garleza.launcher.gridlauncher.utils.MenuManager;
import com.garleza.listeners.menu.FragmentListMenuListener;
import com.garleza.ui.fragments.FragmentListMenu;
import com.garleza.ui.menus.MenuItem;

public class YesNoGenericPreference implements FragmentListMenuListener {
	
	/**
	 * Screen handed to MenuManager.exitMenu after a choice is saved; it stays null when the
	 * no-argument constructor is used and setFragmentGoTo is never called.
	 */
	private FragmentScreen fragmentGoTo;
	private String preferenceName = null;
	private String preferenceMainName = null;

    public YesNoGenericPreference() {}

	public YesNoGenericPreference(String preferenceMainName, String preferenceName, FragmentScreen fragmentGoTo) {
		this.preferenceName = preferenceName;
		this.preferenceMainName = preferenceMainName;
		this.fragmentGoTo = fragmentGoTo;
	}

	
	public void setPreferenceMainName(String preferenceMainName){
		this.preferenceMainName = preferenceMainName;
	}
	
	public void setPreferenceName(String preferenceName){
		this.preferenceName = preferenceName;
	}
	
	@Override
	public void backButtonIsPressed(FragmentListMenu activity) {
		// Back writes nothing, so the stored value keeps whatever it had before the menu opened.
		MenuManager.i().finishCurrentMenu();
	}

	@Override
	public void menuItemSelected(FragmentListMenu activity, MenuItem selectedMenu) {
		if (selectedMenu != null) {
			
			// Store the chosen value in preferences
			SharedPreferences optionsPref = activity.getCurrentContext().getSharedPreferences(preferenceMainName, Context.MODE_PRIVATE);
			// Changes go through one editor and are written with commit, which writes
			// synchronously; its boolean result is not checked, so the menu is left even when the
			// write fails.
			SharedPreferences.Editor optionsPrefEditor = optionsPref.edit();
			
			// The item's display resource decides the value; an item matching neither string
			// writes no key, yet the commit and the menu exit below still run.
			if (selectedMenu.getDisplayResource() == R.string.garleza_launcher_gridlauncher_yes_no_generic_preference_YES) {
				optionsPrefEditor.putBoolean(preferenceName, true);
			} else if (selectedMenu.getDisplayResource() == R.string.garleza_launcher_gridlauncher_yes_no_generic_preference_NO) {
				optionsPrefEditor.putBoolean(preferenceName, false);
			}
			
			// Try to commit preferences
			optionsPrefEditor.commit();
			
			// Exit the menu and go to the given screen
			MenuManager.i().exitMenu(this.fragmentGoTo);
		}
	}

    public void setFragmentGoTo(FragmentScreen fragmentGoTo) {
        this.fragmentGoTo = fragmentGoTo;
    }

}
