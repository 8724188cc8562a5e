/*
 * Reads and writes reader settings in the private "readerpref" preferences file through one shared
 * editor, and each setter commits at once. initPref must run before any getter or setter, because
 * the preferences and editor fields stay null until then.
 */
package com.garleza.audioreader.fragments.displaynimas.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class OperationSharedPref {
	private Context context = null;
	private SharedPreferences sharedPreferences = null;
	private SharedPreferences.Editor edit;
	
	public OperationSharedPref() {
		
	}
	
	/**
	 * abstract : init sharedPreferences for actual context
	 * @param context
	 */
	public void initPref(Context context) {
		this.context = context;
		sharedPreferences = this.context.getSharedPreferences("readerpref", Context.MODE_PRIVATE);
		edit = sharedPreferences.edit();
	}
	
	public int getLastPlayedId() {
		// Returns -1 when no id has been stored yet.
		return sharedPreferences.getInt("lastplayed", -1);
	}
	
	public void setLastPlayedId(int id) {
		edit.putInt("lastplayed", id);
		// commit writes synchronously, so the value is stored by the time the call returns.
		edit.commit();
	}
	
	public void setAudioMode(boolean mode) {
		edit.putBoolean("modeaudio", mode);
		edit.commit();
	}
	
	public boolean isModeNavigation() {
		return sharedPreferences.getBoolean("isnav", false);
	}
	
	public void setModeNavigation(boolean mode) {
		edit.putBoolean("isnav", mode);
		edit.commit();
	}
	
	public void setTextResume(boolean mode) {
		edit.putBoolean("textresume", mode);
		edit.commit();
	}

	public int getTxtMode() {
		// Defaults to mode 1 when nothing is stored, whereas isModeNavigation and isPageMode
		// default to false.
		return sharedPreferences.getInt("txtreadmode", 1);
	}

	public void setTxtMode(int mode) {
		edit.putInt("txtreadmode", mode);
		edit.commit();
	}
	
	public boolean isPageMode() {
		return sharedPreferences.getBoolean("ispagemode", false);
	}
	
	public void setPageMode(boolean mode) {
		edit.putBoolean("ispagemode", mode);
		edit.commit();
	}
}
