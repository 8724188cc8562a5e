/*
 * An adjust screen for the keyboard vibration length in milliseconds. onCreate reads the stored
 * value before onCreateView loads the unit and message strings and shows it. UP and DOWN step the
 * value by 10 within 10 to 200, vibrating at the new length and speaking it. YES saves it to
 * parent.vibrateDuration and to the stored parameter before closing, and other keys go to the base
 * class.
 */
package com.garleza.settings.keyboards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.providers.ParametersInstance;
import com.garleza.settings.R;
import com.garleza.utilities.UtilityBox;

import java.util.List;

public class FragmentKeyboardsVibrationDuration extends FragmentScreenScrollTextView {
// Constants ---------------------------
	private static final String TAG = FragmentKeyboardsVibrationDuration.class.getSimpleName();
// Attributes --------------------------
	private String[] ms = null;
	private String[] message = null;
	/**
	 * The value is not clamped on load: a stored value outside 10 to 200 is shown as is until the
	 * first UP or DOWN.
	 */
	private int currentValue = 0;
// Constructor --------------------------
	public FragmentKeyboardsVibrationDuration(){
	}

	public FragmentKeyboardsVibrationDuration(int titleArrayID){
		super(titleArrayID);
	}
	
	public static FragmentKeyboardsVibrationDuration createInstance(){
		return new FragmentKeyboardsVibrationDuration(R.array.garleza_settings_settings_keyboards_vibrationduration_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		currentValue = ParametersInstance.VIBRATE_DURATION(parent);		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Both arrays must be loaded before updateDisplay, which reads index 0 and index 1 of
		// each.
		ms = parent.getResources().getStringArray(R.array.garleza_settings_settings_keyboards_milliseconds);		
		message = parent.getResources().getStringArray(R.array.garleza_settings_settings_keyboards_vibrationduration_message);		

		updateDisplay();		
		return view;
	}

	@Override
	public boolean isHideKeyboardOnScrollEnabled() {
		return false;
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {		
		switch (event) {
			case UP :
				increaseValue();
				break;
			case DOWN :
				decreaseValue();
				break;
			case YES :
				vibrate(currentValue);
				parent.vibrateDuration = currentValue;
				ParametersInstance.VIBRATE_DURATION(parent, currentValue);
				parent.finishCurrentFragment();
				break;
			default:
				super.handleKeyEvent(event);
		}
	}

	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		return FragmentKeyboard.NavigationKeyboard.Lists.ADJUST;
	}

	public void updateDisplay() {
		updateDisplay(false);
	}

	public void updateDisplay(boolean launchTTS) {		
		// Index 0 builds the on-screen text with a line break and index 1 the read text with a
		// comma, each starting with the number, e.g. "50 " followed by the unit.
		setTextContent(currentValue+" "+ms[0]+"\n"+message[0],
				currentValue+" "+ms[1]+", "+message[1],
				UtilityBox.READ_MODE.PARAGRAPH);
		// The first display from onCreateView passes false, so only adjustments start an audio
		// task.
		if(launchTTS){
			launchAudioTask(52, currentValue+" "+ms[1]+", "+message[1], true, false);
		}
	}

	public void decreaseValue() {
		// For example, 15 gives 10 and 10 stays 10; in increaseValue, 195 gives 200.
		currentValue = Math.max(currentValue - 10, 10);		
		vibrate(currentValue);
		updateDisplay(true);
	}

	public void increaseValue() {
		currentValue = Math.min(currentValue + 10, 200);        
		vibrate(currentValue);
		updateDisplay(true);
	}
}
