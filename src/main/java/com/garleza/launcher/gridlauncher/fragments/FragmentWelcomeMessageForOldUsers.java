/*
 * A one-time message screen. Creating its view clears the welcome-message flag in
 * GridLauncherProperties, and any key press opens the grid launcher.
 */
package com.garleza.launcher.gridlauncher.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.launcher.R;
import com.garleza.launcher.gridlauncher.utils.GridLauncherProperties;

import java.util.List;

public class FragmentWelcomeMessageForOldUsers extends FragmentScreenScrollTextView {
	
	public FragmentWelcomeMessageForOldUsers(){
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Cleared as soon as the view is built, before the user presses anything.
		GridLauncherProperties.i().setWelcomeMessageForOldUsers(false);
		setTextContent(parent.getString(R.string.garleza_launcher_gridlauncher_welcome_message_for_old_users));
		
		return v;
	}

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        return FragmentKeyboard.NavigationKeyboardBuilder.buildAsList(
                new FragmentKeyboard.NavigationKeyboardBuilder()
                        .addKey(FragmentKeyboard.KeyboardEventEnum.YES)
                        .build()
        );
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum) {
        // Every key, including NO, vibrates and moves on; the keyboard offers only YES.
        vibrate();
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentGridLauncher.getInstance(), false);
    }


}
