/*
 * Scrolling full-screen text that shows one error message, set as the screen's text content once
 * its view is created.
 */
package com.garleza.audioreader.fragments.epub3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.utilities.UtilityBox;

public class FragmentEpub3ErrorScreen extends FragmentScreenScrollTextView {

	private final String message;

	public FragmentEpub3ErrorScreen() {
		// Without a title or message the screen has empty text, and the title is left to the
		// parent's default constructor.
		message = new String();
	}

    public FragmentEpub3ErrorScreen(int title, String message) {
        super(title);
        this.message = message;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = super.onCreateView(inflater, container, savedInstanceState);
		// The same message is passed as both text arguments.
		setTextContent(message,message, UtilityBox.READ_MODE.PARAGRAPH);
		return v;
	}

	@Override
	public int getFinishCurrentFragmentCountOnPressNo() {
        // pressing No also closes the fragment underneath this one
        return 2;
	}
}
