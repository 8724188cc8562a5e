/*
 * An edit-text screen that can be opened with a pending key event: once the base view is built,
 * that event is replayed through handleKeyEvent, where YES, after the base class has handled it,
 * closes the screen through parent. Automatic upper case is switched on.
 */
package com.garleza.settings.keyboards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;

public class FragmentKeyboardsRepeatDelayEditText extends FragmentScreenScrollEditText {
// Constants ---------------------------
	private static final String TAG = FragmentKeyboardsRepeatDelayEditText.class.getSimpleName();
	
// Constructor --------------------------
	public FragmentKeyboardsRepeatDelayEditText(){
	}

	public FragmentKeyboardsRepeatDelayEditText(int titleArrayID){
		super(titleArrayID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);		
		
		// Handled only after super.onCreateView has returned the view; a null extra means no event
		// was passed in.
		FragmentKeyboard.KeyboardEventEnum keyboardEventEnum = getExtraKeyEvent();
		if(keyboardEventEnum!=null)handleKeyEvent(keyboardEventEnum);

		return view;
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		super.handleKeyEvent(event);
		switch (event) {			
			case YES :			
				parent.finishCurrentFragment();			
				break;
			default:
				break;
		}		
	}

	@Override
	public boolean isAutoUpperEnabled() {
		return true;
	}
}
