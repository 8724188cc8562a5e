/*
 * Turns the edit-text content into a new grid folder. On YES with non-empty text, it adds a
 * GridItemFolder labelled with that text, puts the shared grid into MOVE mode so the folder can be
 * placed, and shows the grid screen.
 */
package com.garleza.launcher.gridlauncher.fragments;

import android.text.TextUtils;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.launcher.gridlauncher.model.GridItemFolder;
import com.garleza.launcher.gridlauncher.utils.GridLauncherProperties;

public class FragmentCreateFolder extends FragmentScreenScrollEditText {

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		// The superclass handles every event first, before the YES check below.
		super.handleKeyEvent(event);
		switch(event) {
		case YES:
			// Empty text creates nothing and leaves this screen open.
			if(!TextUtils.isEmpty(getEditTextContent())) {
				final GridItemFolder folder = new GridItemFolder();
				folder.setLabel(getEditTextContent());

				final FragmentGridLauncher gridFragment = FragmentGridLauncher.getInstance();
				gridFragment.changeMode(FragmentGridLauncherViewMode.MOVE, false);
				GridLauncherProperties.i().addNewItem(folder);

				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentGridLauncher.getInstance(), false);
			}
			break;
		}		
	}	
}
