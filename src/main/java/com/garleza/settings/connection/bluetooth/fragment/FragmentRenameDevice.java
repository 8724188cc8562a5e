/*
 * Edits a name and applies it through a BluetoothWrapper: the edit screen is prefilled from
 * getExtraContent and offers lowercase, uppercase and numeric keyboards in that order. On a YES
 * key event the edited text goes to wrapper.setName, and then the screen closes.
 */
package com.garleza.settings.connection.bluetooth.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.settings.bluetooth.BluetoothWrapper;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;

import java.util.Arrays;
import java.util.LinkedList;

public class FragmentRenameDevice extends FragmentScreenScrollEditText {


	/**
	 * Null when built with the no-argument constructor; YES then only closes the screen without
	 * renaming.
	 */
	private BluetoothWrapper wrapper;
	public FragmentRenameDevice() {
		super();
	}

	public FragmentRenameDevice(int titleID, BluetoothWrapper wrapper) {
		super(titleID);
		this.wrapper = wrapper;
	}
	
	@Override
	public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
		return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.LETTER_LOWER,FragmentKeyboard.KeyboardType.LETTER_UPPER,FragmentKeyboard.KeyboardType.NUMERIC));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		setTextContent(getExtraContent());

		// A key event supplied with the screen is replayed right after the text is set, so a YES
		// passed in applies the prefilled name and closes the screen at once.
		FragmentKeyboard.KeyboardEventEnum e = getExtraKeyEvent();
		if(e != null) {
			handleKeyEvent(e);
		}

		return v;
	}	

	@Override
	public boolean isTextReadAtResume() {
		return true;
	}


	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum v) {
		super.handleKeyEvent(v);
		switch (v) {
		 

		case YES:

			String text = getEditTextContent();
			Log.e("BluetoothGarleza", "text="+text+ " wrapper="+wrapper);
			if(wrapper!=null) wrapper.setName(text);
			parent.finishCurrentFragment();
			break;
		default:
 
			break;

		  
		}
		return ;

	}
}
