/*
 * Shows a note's text in a read-only scrolling view with two keys: YES opens FragmentModifyNote
 * for the note, and the global menu opens FragmentMenuOperation for it. Only the three-argument
 * constructor lets the displayed text differ from the second text given to setTextContent and sets
 * note; the other constructors use one string for both and leave note null, so both follow-up
 * screens then receive null.
 */
package com.garleza.note.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.note.R;
import com.garleza.utilities.UtilityBox;

import java.util.List;

public class FragmentNoteDetail extends FragmentScreenScrollTextView {
	private String messageToDisplay;
	private String messageToRead;
	private NotesInformation note;
	public FragmentNoteDetail() {
		this("");
	}
	
	public FragmentNoteDetail(String messageToDisplay) {
		super(R.array.garleza_note_note_detail_title);
		this.messageToDisplay = messageToDisplay;
		this.messageToRead = messageToDisplay;
	}
	
	public FragmentNoteDetail(String messageToDisplay, String messageToRead, NotesInformation note) {
		super(-2);
		this.messageToDisplay = messageToDisplay;
		this.messageToRead = messageToRead;
		this.note = note;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Runs after super.onCreateView so the view exists before the text is set, in paragraph
		// read mode.
		setTextContent(messageToDisplay, messageToRead, UtilityBox.READ_MODE.PARAGRAPH);
		return view;
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		// The parent handles every event first; YES and MENU are then checked independently, each
		// pushing a new screen with the flag true.
		super.handleKeyEvent(event);
		if(event == FragmentKeyboard.KeyboardEventEnum.YES)
		{
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentModifyNote(R.array.garleza_note_new_note_title, note), true);
		}
		if(event == FragmentKeyboard.KeyboardEventEnum.MENU)
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, getGlobalMenuScreen(), true);
	}

	@Override
	public void onClick(GarlezaGesturesDetector gesture, int nbFingers) {
		super.onClick(gesture, nbFingers);
	}

	
	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		// Two navigation keys in this order: YES with the glyph string given, then GLOBAL_MENU.
		return new FragmentKeyboard.NavigationKeyboardBuilder()
							.addKey(FragmentKeyboard.KeyboardEventEnum.YES, "\ue063")
							.addKey(FragmentKeyboard.KeyboardEventEnum.GLOBAL_MENU)
							.buildAsList();
	}
	
	
	@Override
	public FragmentScreen getGlobalMenuScreen() {
		return new FragmentMenuOperation(note);
	}

}
