/*
 * Shows a message in a scrolling text view, read as a paragraph, with separate text for the screen
 * and for speech. The text pair is stored at construction and applied each time the view is
 * created. The keyboard offers yes and no, and YES is passed to the base class as NO, so both keys
 * act alike.
 */
package com.garleza.calllog.fragments;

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
		// With no argument, both the shown and the spoken text are empty.
		this("");
	}

	public FragmentNotifyMessage(final String message) {
		super(-2);
		this.messageToDisplay = message;
		this.messageToRead = message;
	}

	public FragmentNotifyMessage(final String messageToDisplay, final String messageToRead) {
		super(-2);
		this.messageToDisplay = messageToDisplay;
		this.messageToRead = messageToRead;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Applied after the base view is built, from the stored pair, so a re-created view shows
		// the same message.
		setTextContent(messageToDisplay, messageToRead, UtilityBox.READ_MODE.PARAGRAPH);
		return view;
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum) {
		switch (keyboardEventEnum) {
		case YES:
			// Makes YES behave exactly like NO in the base handling.
			super.handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.NO);
			break;
		default:
			super.handleKeyEvent(keyboardEventEnum);
			break;
		}
	}

	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		return FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_YESNO;
	}
}
