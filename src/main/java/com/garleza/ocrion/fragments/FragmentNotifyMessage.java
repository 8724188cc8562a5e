/*
 * Shows a fixed message in a scrolling text screen, displaying and reading the same string as a
 * single paragraph. The message is stored at construction and pushed into the text view once the
 * base view has been built.
 */
package com.garleza.ocrion.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.utilities.UtilityBox;

import java.util.List;

public class FragmentNotifyMessage extends FragmentScreenScrollTextView {
	private String messageToDisplay;
	private String messageToRead;

	public FragmentNotifyMessage() {
		super();
	}

	public FragmentNotifyMessage(int title, String message) {
		super(title);
		this.messageToDisplay = message;
		this.messageToRead = message;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setTextContent(messageToDisplay, messageToRead, UtilityBox.READ_MODE.PARAGRAPH);
		return(view);
	}
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum eventType) {
		switch (eventType) {
		// A YES press is passed on as NO, which matches the single NO key offered below, so both
		// keys lead to the same base handling.
		case YES:
			super.handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.NO);
			break;
		default:
			super.handleKeyEvent(eventType);
			break;
		}
	}
	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		return new FragmentKeyboard.NavigationKeyboardBuilder()
		.addKey(FragmentKeyboard.KeyboardEventEnum.NO, "\ue041")
		.buildAsList();
	}
}
