package com.garleza.contacts.fragments;

import com.garleza.calllog.fragments.FragmentNotifyMessage;

/**
 * Shows one contact value as text, and reads it.
 */
public class FragmentScreenSimpleTextView extends FragmentNotifyMessage {

	public FragmentScreenSimpleTextView() {
		super();
	}

	public FragmentScreenSimpleTextView(String title, String text) {
		super(title.length() == 0 ? text : title + "\n" + text);
	}
}
