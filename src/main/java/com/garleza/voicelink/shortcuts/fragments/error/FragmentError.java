/*
 * Error screen that adds nothing of its own: it hands a title, spoken text and any yes-actions
 * straight to the yes/no synchronous screen.
 */
package com.garleza.voicelink.shortcuts.fragments.error;

import com.garleza.display.screen.contextual.FragmentScreenListYesNoSynchronous;

public class FragmentError extends FragmentScreenListYesNoSynchronous {

	public FragmentError() {}
	
	public FragmentError(String title, String say) {
		super(title, say);
	}

	public FragmentError(String title, String say, Runnable ... yes) {
		super(title, say, yes);
	}

}
