/*
 * Shows a fixed block of text in a scrolling screen. The display text and the text to read can
 * differ. The text is read paragraph by paragraph.
 */
package com.garleza.minigames.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.utilities.UtilityBox;

import java.util.List;

public class FragmentDisplayText extends FragmentScreenScrollTextView {
	private String messageToDisplay, messageToRead;
	
	public FragmentDisplayText() {
	}
	
	/**
	 * The same message is both displayed and read aloud.
	 */
	public FragmentDisplayText(int title, String message) {
		this(title, message, message);
	}
	
	public FragmentDisplayText(int title, String messageToDisplay, String messageToRead) {
		super(title);
		
		this.messageToDisplay = messageToDisplay;
		this.messageToRead = messageToRead;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// Runs after the superclass builds the view, so the content is set on views that already
		// exist.
		setTextContent(messageToDisplay, messageToRead, UtilityBox.READ_MODE.PARAGRAPH);
		
		return view;
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum anEvent) {
		// YES is handled as NO, so confirming leaves the screen just as going back does.
		switch(anEvent) {
		case YES:
			super.handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.NO);
			break;
		default:
			super.handleKeyEvent(anEvent);
		}			
	}
	
	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		// NO is the only navigation key offered, and it is given a fixed glyph label.
		return new FragmentKeyboard.NavigationKeyboardBuilder().addKey(FragmentKeyboard.KeyboardEventEnum.NO, "\uE041").buildAsList();
	}

	@Override
	public boolean isHideKeyboardOnScrollEnabled() {
		return false;
	}
}
