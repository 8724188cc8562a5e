/*
 * A five-level keyboard sensitivity menu backed by two stored parameters, the SENSITIVE flag and
 * the press-time threshold TIME_PRESS_CONSIDER_KEY_TOUCH_AS_CLICK. onResume reads them back to
 * mark the matching entry as selected before the base class resumes, and each level method writes
 * one pair and closes the screen.
 */
package com.garleza.settings.keyboards;

import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.providers.ParametersInstance;
import com.garleza.settings.R;

public class FragmentKeyboardsSensitivity extends FragmentScreenListMenu {	

	public FragmentKeyboardsSensitivity() {
		super();
	}

	public FragmentKeyboardsSensitivity(int menuArrayID, int layoutItem, int titleArrayID) {
		super(menuArrayID, layoutItem, titleArrayID);
	}

	@Override
	public boolean isAutoFillList() {
		return true;
	}

	@Override
	public void onResume() {
		// Stays -1, so no entry is marked, when the flag is not 1 and the threshold is none of 60,
		// 90, 33 or 10.
		int arraySensitivityIdExtra = -1;
		// The flag wins over the threshold: very high is the only level that stores flag 1 (with
		// threshold 0).
		if(ParametersInstance.SENSITIVE(parent) == 1){
			arraySensitivityIdExtra= R.array.garleza_settings_settings_keyboards_sensitivity_veryhigh;
		} else {
			int timePressForTouchThreshold = ParametersInstance.TIME_PRESS_CONSIDER_KEY_TOUCH_AS_CLICK(parent);
			switch(timePressForTouchThreshold){
				case 60 : arraySensitivityIdExtra = R.array.garleza_settings_settings_keyboards_sensitivity_low; break;
				case 90 : arraySensitivityIdExtra = R.array.garleza_settings_settings_keyboards_sensitivity_verylow; break;
				case 33 : arraySensitivityIdExtra = R.array.garleza_settings_settings_keyboards_sensitivity_average; break;
				case 10 : arraySensitivityIdExtra = R.array.garleza_settings_settings_keyboards_sensitivity_high; break;
				default:break;
			}
		}
		
		if(arraySensitivityIdExtra != -1){		
			String[] selectedMessage = parent.getResources().getStringArray(R.array.garleza_settings_settings_keyboards_selected);
			// Index 0 and 1 of the selected-message array are passed, each with a leading space,
			// and the mark is set before super.onResume runs.
			setExtra(arraySensitivityIdExtra, " "+selectedMessage[0], " "+selectedMessage[1]);
		}
		super.onResume();
	}

	/**
	 * Each level pairs flag 0 with one threshold (very low 90, low 60, average 33, high 10); the
	 * switch in onResume must list the same numbers or the chosen level is never marked.
	 */
	public void settings_keyboards_sensitivity_verylow(){
		ParametersInstance.SENSITIVE(parent, 0);
		ParametersInstance.TIME_PRESS_CONSIDER_KEY_TOUCH_AS_CLICK(parent, 90);
		parent.finishCurrentFragment();
	}

	public void settings_keyboards_sensitivity_low(){
		ParametersInstance.SENSITIVE(parent, 0);
		ParametersInstance.TIME_PRESS_CONSIDER_KEY_TOUCH_AS_CLICK(parent, 60);
		parent.finishCurrentFragment();
	}

	public void settings_keyboards_sensitivity_average(){
		ParametersInstance.SENSITIVE(parent, 0);
		ParametersInstance.TIME_PRESS_CONSIDER_KEY_TOUCH_AS_CLICK(parent, 33);
		parent.finishCurrentFragment();
	}

	public void settings_keyboards_sensitivity_high(){
		ParametersInstance.SENSITIVE(parent, 0);
		ParametersInstance.TIME_PRESS_CONSIDER_KEY_TOUCH_AS_CLICK(parent, 10);
		parent.finishCurrentFragment();
	}
	
	public void settings_keyboards_sensitivity_veryhigh() {
		ParametersInstance.SENSITIVE(parent, 1);
		ParametersInstance.TIME_PRESS_CONSIDER_KEY_TOUCH_AS_CLICK(parent, 0);
		parent.finishCurrentFragment();
	}
}
