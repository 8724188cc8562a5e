/*
 * Reads and writes the chosen button sound set in the private "MemoryGame-Settings" preferences,
 * storing the enum constant's name.
 */
package com.garleza.minigames.memory;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class MemoryGameSettings {

	private static final String PREFERENCE_ATTR_SELECTED_BUTTON_SOUNDS = "SelectedButtonSounds";
	
	public static MemoryGameConstants.ButtonSounds getSelectedButtonSounds(Context context){
		MemoryGameConstants.ButtonSounds result = MemoryGameConstants.ButtonSounds.Default;
		
		String buttonSoundName = getSharedPreferences(context).getString(PREFERENCE_ATTR_SELECTED_BUTTON_SOUNDS, null);
		
		// An unknown stored name makes valueOf throw IllegalArgumentException. The exception is
		// caught and the result stays Default.
		if(buttonSoundName != null) {
			try{
				result = MemoryGameConstants.ButtonSounds.valueOf(buttonSoundName);
				
				if(result == null) {
					result = MemoryGameConstants.ButtonSounds.Default;
				}
			}catch(Exception e){
				// Silently ignore the exception. If thrown, the pref is invalid and therefore the default should be used
			}
		}
		
		return result;
	}
	
	public static void setSelectedButtonSounds(Context context, MemoryGameConstants.ButtonSounds buttonSounds){
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		
        editor.putString(PREFERENCE_ATTR_SELECTED_BUTTON_SOUNDS, buttonSounds.name());
        
        // commit writes the change synchronously before returning.
        editor.commit();
	}
	
	private static SharedPreferences getSharedPreferences(Context context){
		SharedPreferences sharedPref = context.getSharedPreferences("MemoryGame-Settings", Context.MODE_PRIVATE);
		
		return sharedPref;
	}
}
