/*
 * Screen with a text field where the user types a city name. YES passes the text to a geocoder
 * loading screen. Every key, YES included, is then also handed to the parent class.
 */
package com.garleza.meteo.fragments;

import android.util.Log;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;

public class FragmentChooseCity extends FragmentScreenScrollEditText {
	private static final String TAG = FragmentChooseCity.class.getSimpleName();

	public FragmentChooseCity() {
        super();
    }

	public FragmentChooseCity(int title) {
        super(title);
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		switch(event) {
		case YES:
			// The text is used exactly as typed, with no trimming or empty check.
			String city = getEditTextContent();
			Log.d("geo", "test = " + city);
            FragmentGeocoderLoading frag = new FragmentGeocoderLoading(parent, city);
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, frag, true);
			break;
		default:
			break;
        }
        // This runs after the switch for every event, so YES is handled here and by the parent.
        super.handleKeyEvent(event);
	}
}
