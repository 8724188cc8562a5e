/*
 * Asks whether to leave the grid's edition mode, and how. YES saves the current folder's items
 * through the grid launcher service and then leaves edition mode; ONE leaves without that save; NO
 * is handed to the superclass. Leaving means writing -1 as the last inserted item id, switching
 * the shared FragmentGridLauncher to NORMAL mode and showing it.
 */
package com.garleza.launcher.gridlauncher.fragments;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.launcher.R;
import com.garleza.launcher.GarlezaLauncher;
import com.garleza.launcher.gridlauncher.services.clients.GridLauncherServiceClientManager;
import com.garleza.launcher.gridlauncher.utils.GridLauncherPreferences;
import com.garleza.launcher.gridlauncher.utils.GridLauncherProperties;

import java.util.List;

public class FragmentExitEditionMode extends FragmentScreenScrollTextView {
	
	/**
	 * One keyboard shared by every instance, returned by getNavigationKeyboardTypes as a one-entry
	 * list.
	 */
	private static final FragmentKeyboard.NavigationKeyboard NAVIGATION_KEYBOARD =
			new FragmentKeyboard.NavigationKeyboardBuilder()
			.addKey(FragmentKeyboard.KeyboardEventEnum.YES)
			.addKey(FragmentKeyboard.KeyboardEventEnum.ONE, "\ue041", FragmentKeyboard.KeyboardEventEnum.NO)
			.build();

	private int idFolder = -1;

	public FragmentExitEditionMode(int idFolder) {
		this.idFolder = idFolder;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		setTextContent(getString(R.string.garleza_launcher_gridlauncher_exit_edition_mode_warning));
		return view;
	}

	private GridLauncherServiceClientManager getGridLauncherServiceClientManager() {
		// Requires the host activity to be a GarlezaLauncher; any other parent makes this cast
		// throw ClassCastException.
		return ((GarlezaLauncher) parent).getGridLauncherServiceClientManager();
	}

	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		return FragmentKeyboard.NavigationKeyboardBuilder.buildAsList(NAVIGATION_KEYBOARD);
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		final FragmentGridLauncher fragmentGrid = FragmentGridLauncher.getInstance();
		switch (event) {
			case YES:
				// On a RemoteException the screen stays here and does not leave edition mode.
				try {
					// Sends the folder together with its full item list, so the service can update
					// the items by their list positions.
					getGridLauncherServiceClientManager().getIGridLauncherService().updateByListPosition(GridLauncherProperties
							.i().getFolder(), GridLauncherProperties.i().getGridItems());
				} catch (RemoteException e) {
					e.printStackTrace();
					return;
				}
				// Falls through to leave edition mode
			case ONE:
				GridLauncherPreferences.i().setLastGridItemIdInserted(-1);
				fragmentGrid.changeMode(FragmentGridLauncherViewMode.NORMAL, false);
				// Shows the same grid instance whose mode was just changed.
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragmentGrid, false);
				break;
			case NO:
				super.handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.NO);
				break;
		}
	}
}
