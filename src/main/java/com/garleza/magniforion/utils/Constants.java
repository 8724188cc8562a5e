/*
 * Holds static app settings: a fixed maximum picture width of 2048, and a button width, vibrate
 * mode and vibrate duration that are filled in only when init runs.
 */
package com.garleza.magniforion.utils;

import android.content.Context;

import com.garleza.providers.ParametersInstance;

public class Constants {
	
	private static int vibrateMode;
	private static int vibrateDuration;
	
	/**
	 * Stays -1 until init sets it to 160.
	 */
	private static int BUTTONS_WIDTH = -1;    

	public static int MAX_PICTURE_WIDTH() {
		return 2048;
	};
	
	public static void init(Context context) {
		Constants.BUTTONS_WIDTH = 160;

		Constants.vibrateMode = ParametersInstance.VIBRATE_MODE(context);
		Constants.vibrateDuration = ParametersInstance.VIBRATE_DURATION(context);
	}
	
}
