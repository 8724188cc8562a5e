/*
 * Renames a given remote BluetoothDevice: the edit screen is prefilled from getExtraContent and
 * offers lowercase, uppercase and numeric keyboards. On YES it hands the device and the edited
 * text to wrapper.rename_remote_device, then closes the screen.
 */
package com.garleza.settings.connection.bluetooth.fragment;

import android.bluetooth.BluetoothDevice;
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

public class FragmentRenameRemoteDevice extends FragmentScreenScrollEditText {


	/**
	 * Both fields stay null with the no-argument constructor; YES then skips the rename and only
	 * closes the screen.
	 */
	private BluetoothWrapper wrapper;
	private BluetoothDevice device;
	
	public FragmentRenameRemoteDevice() {
		super();
	}

	public FragmentRenameRemoteDevice(int titleID, BluetoothDevice device, BluetoothWrapper wrapper) {
		super(titleID);
		this.wrapper = wrapper;
		this.device = device;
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

		// Replays any key event supplied with the screen after the text is set, so a supplied YES
		// renames with the prefilled text immediately.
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
			// The screen is finished whether or not a rename was sent, and device is passed as
			// stored, which may be null.
			if(wrapper!=null) wrapper.rename_remote_device(device, text);
			parent.finishCurrentFragment();
			break;
		default:

			break;


		}
		return ;

	}
}
