package com.garleza.contacts.fragments;

import android.os.Bundle;

import com.garleza.main.FragmentChooseActionOnPhoneNumber;

/**
 * The ways to reach one number of a contact (the menu's rows name FragmentChooseActionOnPhoneNumber's
 * call and writeSms).
 */
public class FragmentModeCallChoice extends FragmentChooseActionOnPhoneNumber {

	public FragmentModeCallChoice() {
		super();
	}

	public FragmentModeCallChoice(int menuArray, int layout, int title, String number) {
		super(menuArray);
		Bundle arguments = new Bundle();
		arguments.putString("tel", number);
		setArguments(arguments);
	}
}
