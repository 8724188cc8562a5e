/*
 * Edits one text field of a shared WifiLightConfiguration, either the SSID (field 0) or the
 * password (field 2), and writes accepted text straight into that object before closing. The field
 * number matches the row index of the tethering form, so createInstance receives the form's row
 * number as its position.
 */
package com.garleza.settings.connection.tethering;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.settings.R;

import java.util.LinkedList;

public class FragmentWifiTetheringTextEditor extends FragmentScreenScrollEditText {
	
	private WifiLightConfiguration wifiConfig = null;
	private int field = 0;

	public FragmentWifiTetheringTextEditor() {
	}

	public FragmentWifiTetheringTextEditor(int titleID, int fieldID, WifiLightConfiguration wifiConfig) {
		super(titleID);
		this.wifiConfig = wifiConfig;
		this.field = fieldID;
	}
	
	/**
	 * Any position other than 0 or 2 returns a null fragment.
	 */
	public static FragmentWifiTetheringTextEditor createInstance(WifiLightConfiguration wifiConfig, int position) {
		FragmentWifiTetheringTextEditor fragment = null;
		switch(position) {
		case 0:
			fragment = new FragmentWifiTetheringTextEditor(R.array.garleza_settings_settings_connection_tethering_wifisettings_ssidedit_title, position, wifiConfig);
			break;
		case 2:
			fragment = new FragmentWifiTetheringTextEditor(R.array.garleza_settings_settings_connection_tethering_wifisettings_passwordedit_title, position, wifiConfig);
			break;
		}
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v =  super.onCreateView(inflater, container, savedInstanceState);
		if (wifiConfig != null) {
			// Only the SSID is prefilled; the password editor always starts empty.
			switch(field) {
			case 0:
				this.setTextContent(wifiConfig.ssid);
				break;
			}
		}
		return v;
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {//TODO make the same thing with other sub menu
		super.handleKeyEvent(event);
		switch (event) {
		case YES:
			// Confirming empty text closes the editor without touching the configuration, so an
			// empty SSID or password cannot be stored from here.
			if (this.getEditTextContent().isEmpty()) {
				parent.finishCurrentFragment();
			} else {
				switch (field) {
				case 0:
					wifiConfig.ssid = this.getEditTextContent();
					break;
				case 2:
					final String pass = this.getEditTextContent();
					// Text that is too short, e.g. 7 characters, opens the warning, and the early
					// return keeps the editor open with the old password unchanged.
					if (pass.length() < 8) {
						this.launchContextualMenuScreen(new FragmentScreenScrollYesNo(parent.getString(R.string.credentials_password_too_short),parent.getString(R.string.credentials_password_too_short)));
						return;
					} else {
						wifiConfig.password = pass;
					}
					break;
				}
				// Reached after the SSID or an accepted password is written; the form's onResume
				// then shows the new value.
				parent.finishCurrentFragment();
			}
			break;
		default:
			break;
		}		
	}
	
	@Override
	public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
		return super.getKeyBoardTypeList();
		
	}
}
