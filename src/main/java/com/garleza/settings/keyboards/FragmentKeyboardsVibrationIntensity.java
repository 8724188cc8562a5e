/*
 * An adjust screen for vibration intensity in percent, set through the IGarlezaVibratorSettings
 * service. createInstance returns a yes/no message screen that closes itself when no service is
 * given, and this screen otherwise. onCreate reads the device's current intensity, and UP and DOWN
 * write each new value to the service at once, so the test vibration uses it. YES keeps the new
 * value by clearing restoreInitialValue, while NO writes the initial value back.
 */
package com.garleza.settings.keyboards;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyanogenmod.settings.device.IGarlezaVibratorSettings;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenListYesNo;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.settings.R;
import com.garleza.utilities.UtilityBox;

import java.util.List;

public class FragmentKeyboardsVibrationIntensity extends FragmentScreenScrollTextView {
// Constants ---------------------------
	private static final String TAG = FragmentKeyboardsVibrationIntensity.class.getSimpleName();
// Attributes --------------------------
	private String[] percent = null;
	private String[] message = null;
	/**
	 * True until YES; while it is true, restoreInitialValue writes initialValue back to the
	 * service.
	 */
	private boolean restoreInitialValue = true;
	/**
	 * 50 is kept when reading the intensity throws a RemoteException.
	 */
	private int initialValue = 50;
	private int currentValue = 50;
	private IGarlezaVibratorSettings vibratorSettings;
// Constructor --------------------------
	public FragmentKeyboardsVibrationIntensity(){
	}

	public FragmentKeyboardsVibrationIntensity(int titleArrayID, IGarlezaVibratorSettings vibratorSettings){
		super(titleArrayID);
		this.vibratorSettings = vibratorSettings;
	}
	
	public static FragmentScreen createInstance(final SkeletonActivity activity, IGarlezaVibratorSettings vibratorSettings){
		if(vibratorSettings == null) {
			String[] errorMessage = activity.getResources().getStringArray(R.array.garleza_settings_settings_keyboards_vibrationintensity_not_available);
			return new FragmentScreenListYesNo(errorMessage[0], errorMessage[1], new Runnable(){
				@Override
				public void run() {
					activity.finishCurrentFragment();
				}
			});
		}
		else return new FragmentKeyboardsVibrationIntensity(R.array.garleza_settings_settings_keyboards_vibrationintensity_title, vibratorSettings);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
	    try {
	    	// The intensity read here is what NO puts back if the user cancels.
	    	initialValue = getVibratorService().getVibrationIntensity();            
	    } catch (RemoteException e) {
	    }	  	    
		currentValue = initialValue;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		percent = parent.getResources().getStringArray(R.array.garleza_settings_settings_keyboards_percents);		
		message = parent.getResources().getStringArray(R.array.garleza_settings_settings_keyboards_vibrationintensity_message);		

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
				vibrate();
				restoreInitialValue = false;
				parent.finishCurrentFragment();
				break;
			case NO :
				// There is no break: after the initial intensity is restored, NO also goes to the
				// base class handler.
				restoreInitialValue();
			default:
				super.handleKeyEvent(event);
		}
	}

	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		return FragmentKeyboard.NavigationKeyboard.Lists.ADJUST;
	}
	
	public IGarlezaVibratorSettings getVibratorService(){
		return vibratorSettings;
	}

	public void updateDisplay() {
		updateDisplay(false);
	}

	/**
	 * Index 0 of each array forms the on-screen text with a line break and index 1 the read text
	 * with a comma; the first display passes false, so only adjustments start an audio task.
	 */
	public void updateDisplay(boolean launchTTS) {		
		setTextContent(currentValue+" "+percent[0]+"\n"+message[0],
				currentValue+" "+percent[1]+", "+message[1],
				UtilityBox.READ_MODE.PARAGRAPH);
		if(launchTTS){
			launchAudioTask(52, currentValue+" "+percent[1]+", "+message[1], true, false);
		}
	}

	public void decreaseValue() {
		// Steps of 5 are clamped to 0..100, e.g. 3 gives 0, and in increaseValue 97 gives 100. A
		// RemoteException is ignored, and currentValue and the display still change.
		currentValue = Math.max(currentValue - 5, 0);	
	     try {
			getVibratorService().setVibrationIntensity(currentValue);
		} catch (RemoteException e) {
		}
	     vibrate();
		updateDisplay(true);		
	}

	public void increaseValue() {
		currentValue = Math.min(currentValue + 5, 100);
	     try {
			getVibratorService().setVibrationIntensity(currentValue);
		} catch (RemoteException e) {
		}
	     vibrate();
		updateDisplay(true);
	}
	
	public void restoreInitialValue(){
		// Once YES has cleared the flag this writes nothing, and a failed write is ignored.
		if(restoreInitialValue)
			try {			
				getVibratorService().setVibrationIntensity(initialValue);
			} catch (RemoteException e) {
			}	     
	}
}
