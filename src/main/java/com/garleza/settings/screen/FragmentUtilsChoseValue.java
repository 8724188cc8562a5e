/*
 * Shows one integer setting as large text with a spoken sentence, and lets the user step it up and
 * down with the adjust keyboard. The mode given at construction picks the setting: 20 for the
 * vibration duration parameter, 22 for simple-keyboard padding and 24 for list padding.
 * onCreateView loads the stored value into intValue, falling back to a fixed default if the read
 * throws. handleKeyEvent then moves intValue within a clamped range, redraws the text and
 * announces it through launchAudioTask. Modes 20 and 24 store the value only on YES; mode 22
 * stores it on every step so the keyboard can redraw live, and on NO it writes back the value read
 * at start.
 */
package com.garleza.settings.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;
import com.garleza.settings.R;
import com.garleza.utilities.UtilityBox;

import java.util.List;

public class FragmentUtilsChoseValue extends FragmentScreenScrollTextView {

	/**
	 * Set only by the two-argument constructor; the no-argument constructor leaves it 0, which
	 * matches no case in either switch.
	 */
	private int mode;
	
	/**
	 * Only mode 22 records the starting value here, so NO can restore it; the other modes leave it
	 * at -1.
	 */
	private int initialIntValue = -1;
	/**
	 * Working value that is shown on screen and changed by UP and DOWN; it reaches storage only
	 * where a case calls setIntParameter.
	 */
	private int intValue;
	
	public FragmentUtilsChoseValue() {
		super();
	}
	
	
	public FragmentUtilsChoseValue(int title, int mode) {
		super(title);
		this.mode = mode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The superclass view is returned unchanged; the cases below only fill in its text
		// content.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		switch (mode) {
		case 20: 
			// Any Throwable from reading the parameter falls back to 10, the same floor that DOWN
			// clamps to.
			try {
				intValue = ParametersInstance.VIBRATE_DURATION(parent);
			} catch (Throwable t) {
				intValue = 10;
			}	
			
			// Element 0 of the message array follows the number after a line break and forms the
			// shown text; element 1 follows it after a space and forms the spoken text. For
			// example, 30 gives "30", a line break and element 0, and "30 " plus element 1.
			setTextContent(intValue+"\n"+getResources().getStringArray(R.array.garleza_settings_settings_vibration_message)[0],
					intValue+" "+getResources().getStringArray(R.array.garleza_settings_settings_vibration_message)[1],
					UtilityBox.READ_MODE.PARAGRAPH);
			
			break;
		
		case 22: 
			try {
				intValue = ParametersInstance.PADDING_SIMPLE_KEYBOARD(parent);
			} catch (Throwable t) {
				intValue = 30;
			}
			
			// Only mode 22 writes the parameter before YES, so only it needs the starting value in
			// order to undo on NO.
			initialIntValue = intValue;
			
			setTextContent(intValue+"\n"+getResources().getStringArray(R.array.garleza_settings_settings_keyboard_padding_message)[0],
					intValue+" "+getResources().getStringArray(R.array.garleza_settings_settings_keyboard_padding_message)[1],
					UtilityBox.READ_MODE.PARAGRAPH);
			
			break;
		
		case 24: 
			try {
				intValue = ParametersInstance.PADDING_LIST_SIZE(parent);
			} catch (Throwable t) {
				intValue = 5;
			}
			
			setTextContent(intValue+"\n"+getResources().getStringArray(R.array.garleza_settings_settings_list_padding_message)[0],
					intValue+" "+getResources().getStringArray(R.array.garleza_settings_settings_list_padding_message)[1],
					UtilityBox.READ_MODE.PARAGRAPH);
			
			break;
		}
		
		return v;
	}
	
	
	/**
	 * Uses the ADJUST keyboard list; handleKeyEvent reacts to UP, DOWN and YES, and also to NO in
	 * mode 22, and passes every other key to the superclass.
	 */
	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		return FragmentKeyboard.NavigationKeyboard.Lists.ADJUST;
	}
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event){
		switch (mode) {
		case 20:
			String audioMessage;
			switch (event) {
			
			case UP:

				// Steps of 10 capped at 200: 190 becomes 200, 200 stays 200, and a stored 195 also
				// goes to 200.
				intValue = Math.min(intValue+10, 200);

				// Plays a vibration with the new value, so each step can be felt as well as heard.
				vibrateForced(intValue);
				audioMessage = intValue+" "+getResources().getStringArray(R.array.garleza_settings_settings_vibration_message)[1];
				setTextContent(intValue+"\n"+getResources().getStringArray(R.array.garleza_settings_settings_vibration_message)[0],
						audioMessage,
						UtilityBox.READ_MODE.PARAGRAPH);
				launchAudioTask(52, audioMessage);
				// UP always reaches the superclass, while DOWN below reaches it only in blind
				// mode.
				super.handleKeyEvent(event);
				break;
				
			case DOWN:

				// Floor of 10: 20 becomes 10, and 10 stays 10.
				intValue = Math.max(intValue-10, 10);
				vibrateForced(intValue);
				audioMessage = intValue+" "+getResources().getStringArray(R.array.garleza_settings_settings_vibration_message)[1];
				setTextContent(intValue+"\n"+getResources().getStringArray(R.array.garleza_settings_settings_vibration_message)[0],
						audioMessage,
						UtilityBox.READ_MODE.PARAGRAPH);
				launchAudioTask(52, audioMessage);
				if(isBlindMode()){
					super.handleKeyEvent(event);
				}
				break;
				
			case YES :
				
				// The duration is written only here, so leaving by any key other than YES keeps
				// the stored duration as it was.
				ParametersInstance.setIntParameter(parent, 
						GarlezaParameters.VIBRATE_DURATION, 
						intValue);
				
				vibrateForced(intValue);
				
				parent.finishCurrentFragment();
				super.handleKeyEvent(event);
				break;
				
			default :
				super.handleKeyEvent(event);
				break;
			}
			
			break;
			
		case 22:
			
			// Fetched on each key so refreshUI can redraw the keyboard after the padding is
			// written.
			FragmentKeyboard keyboard = (FragmentKeyboard) parent.getFragmentForType(SkeletonActivity.FragmentScreenType.KEYBOARD);
			
			switch (event) {
			
			case UP:

				// Steps of 5 capped at 40: 35 becomes 40, and 40 stays 40.
				intValue = Math.min(intValue+5, 40);
				
				// Written at once on every step, ahead of refreshUI, so the padding changes while
				// the user adjusts; NO later restores initialIntValue.
				ParametersInstance.setIntParameter(parent, 
						GarlezaParameters.PADDING_SIMPLE_KEYBOARD, 
						intValue);

				audioMessage = intValue+" "+getResources().getStringArray(R.array.garleza_settings_settings_keyboard_padding_message)[1];
				setTextContent(intValue+"\n"+getResources().getStringArray(R.array.garleza_settings_settings_keyboard_padding_message)[0],
						audioMessage,
						UtilityBox.READ_MODE.PARAGRAPH);
				launchAudioTask(52, audioMessage);
				
				keyboard.refreshUI();
				
				super.handleKeyEvent(event);
				break;
				
			case DOWN:

				// Floor of 10: 15 becomes 10, and 10 stays 10.
				intValue = Math.max(intValue-5, 10);
				
				ParametersInstance.setIntParameter(parent, 
						GarlezaParameters.PADDING_SIMPLE_KEYBOARD, 
						intValue);
				
				audioMessage = intValue+" "+getResources().getStringArray(R.array.garleza_settings_settings_keyboard_padding_message)[1];
				setTextContent(intValue+"\n"+getResources().getStringArray(R.array.garleza_settings_settings_keyboard_padding_message)[0],
						audioMessage,
						UtilityBox.READ_MODE.PARAGRAPH);
				launchAudioTask(52, audioMessage);
				keyboard.refreshUI();
				
				// Outside blind mode the superclass is skipped, and a plain vibrate confirms the
				// step instead.
				if(isBlindMode()){
					super.handleKeyEvent(event);
				}else{
					vibrate();
				}
				break;
				
			case YES:
				// Writes the value again even though UP and DOWN have already stored it.
				ParametersInstance.setIntParameter(parent, 
						GarlezaParameters.PADDING_SIMPLE_KEYBOARD, 
						intValue);

				vibrate();

				// Here the superclass handles YES before the fragment finishes, the reverse order
				// of modes 20 and 24.
				super.handleKeyEvent(event);
				parent.finishCurrentFragment();
				
				break;
				
			// NO writes back the starting value, so leaving restores the padding in place before
			// any adjustment.
			case NO:
				ParametersInstance.setIntParameter(parent, 
						GarlezaParameters.PADDING_SIMPLE_KEYBOARD, 
						initialIntValue);
				keyboard.refreshUI();
				
				super.handleKeyEvent(event);
				
				break;
				
			default :
				super.handleKeyEvent(event);
				break;
			}
			
			break;
			
		case 24:
			
			switch (event) {
			
			case UP:

				// Steps of 2 capped at 30; from an odd stored value such as 5, UP gives 7, 9 and
				// so on up to 29, then 30.
				intValue = Math.min(intValue+2, 30);
				
				audioMessage = intValue+" "+getResources().getStringArray(R.array.garleza_settings_settings_list_padding_message)[1];
				setTextContent(intValue+"\n"+getResources().getStringArray(R.array.garleza_settings_settings_list_padding_message)[0],
						audioMessage,
						UtilityBox.READ_MODE.PARAGRAPH);
				launchAudioTask(52, audioMessage);
				super.handleKeyEvent(event);
				break;
				
			case DOWN:

				// Floor of 0: 1 becomes 0, and 0 stays 0.
				intValue = Math.max(intValue-2, 0);
				
				audioMessage = intValue+" "+getResources().getStringArray(R.array.garleza_settings_settings_list_padding_message)[1];
				setTextContent(intValue+"\n"+getResources().getStringArray(R.array.garleza_settings_settings_list_padding_message)[0],
						audioMessage,
						UtilityBox.READ_MODE.PARAGRAPH);
				launchAudioTask(52, audioMessage);
				if(isBlindMode()){
					super.handleKeyEvent(event);
				}else{
					vibrate();
				}
				break;
				
			case YES:
				// List padding is stored only here, so any exit without YES leaves it as it was.
				ParametersInstance.setIntParameter(parent, 
						GarlezaParameters.PADDING_LIST_SIZE, 
						intValue);
				
				parent.finishCurrentFragment();
				super.handleKeyEvent(event);
				
				break;

				
			default :
				super.handleKeyEvent(event);
				break;
			}
			
			break;
		}
	}
	
	/**
	 * The adjust keyboard drives every change on this screen, so it is kept visible while the text
	 * scrolls.
	 */
	@Override
	public boolean isHideKeyboardOnScrollEnabled() {
		return false;
	}

}
