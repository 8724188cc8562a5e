/*
 * Confirmation screen for turning on GPS. It shows the first string of the confirmation message
 * array and offers the default yes/no keys. On YES it calls GPSHelper.activateGPS and then closes
 * itself.
 */
package com.garleza.gps.fragments.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.gps.R;
import com.garleza.gps.utils.GPSHelper;

import java.util.List;

public class FragmentScreenActivateGPS extends FragmentScreenScrollTextView {

	public FragmentScreenActivateGPS() {
		super(-2);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		setTextContent(parent.getResources().getStringArray(R.array.garleza_gps_gps_enable_confirm_message)[0]);
		return v;
	}
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		// The base class handles every key first; only YES adds an action here.
		super.handleKeyEvent(event);

		switch (event) {
		case YES:
			GPSHelper.activateGPS(parent);
			parent.finishCurrentFragment();
			break;
		default:
			break;
		}
	}
	
	@Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        return FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_YESNO;
    }

}
