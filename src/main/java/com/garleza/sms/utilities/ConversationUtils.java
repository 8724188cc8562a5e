/*
 * Stores the conversation view mode as an int in a private shared-preferences file, where 1 means
 * conversation mode and any other stored value means off. When nothing is stored, getViewMode
 * reports 1 if UtilityBox.isClariaZoomPlaystore is true and 0 otherwise. isViewModeInitialized
 * instead reads with -1 as the default to tell whether a value was ever written.
 */
package com.garleza.sms.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.garleza.utilities.UtilityBox;

public class ConversationUtils {
	
	// View modes: 1 = conversation enabled, 0 = disabled, -1 = not set
	public static boolean isConversationModeEnabled(Context context){
		return getViewMode(context) == 1;
	}
	
	public static void setConversationModeEnabled(Context context, boolean enabled){
		setViewMode(context, (enabled) ? 1 : 0);
	}
	
	public static boolean isViewModeInitialized(Context context){
		// A stored 0 or 1 counts as initialized; only a missing key yields -1.
		return (getViewMode(context, -1) != -1);
	}
	
	public static int getViewMode(Context context){
		int defaultViewMode = (UtilityBox.isClariaZoomPlaystore(context)) ? 1 : 0;
		return getViewMode(context, defaultViewMode);
	}
	
	private static int getViewMode(Context context, int def){
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		return sharedPreferences.getInt("pref_prefered_view", def);
	}
	
	private static void setViewMode(Context context, int value){
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("pref_prefered_view", value);
		// commit writes synchronously before returning, so later reads see the new mode.
		editor.commit();
	}
	
	private static SharedPreferences getSharedPreferences(Context context){
		return context.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE);
	}
}
