/*
 * Shows a yes/no confirmation for quitting a game, using the localized quit-game string as both
 * constructor arguments. Answering yes passes 2 to the parent's finishCurrentFragment, while the
 * other screens here call it with no argument.
 */
package com.garleza.minigames.fragments;

import android.content.Context;

import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.minigames.R;

public class FragmentConfirmExitGame extends FragmentScreenScrollYesNo {
	public FragmentConfirmExitGame() {
	}
	
	public FragmentConfirmExitGame(String confirmExitGameLabel) {
		super(confirmExitGameLabel, confirmExitGameLabel);
	}
	
	public static FragmentConfirmExitGame createInstance(Context context) {
		return new FragmentConfirmExitGame(context.getString(R.string.garleza_minigames_quit_game));
	}
	
	@Override
	public void yesAction() {
		parent.finishCurrentFragment(2);
	}
}
