package com.garleza.minigames.dice421;

import android.content.Context;
import android.content.SharedPreferences;

import com.garleza.minigames.utils.HardwareUtils;

/**
 * All settings live in the private "Dice421-Settings" file, separate from the high scores.
 */
public abstract class Dice421Settings {

	/**
	 * Returns the last used max turn limit.
	 * @param context the context for storage.
	 * @return the last used maximum turns setting, or {@link Dice421Constants.MaxTurns#DEFAULT} if none was saved.
	 */
	public static int getLastUsedMaxTurns(Context context) {
		// The stored value is returned as it is; only setLastUsedMaxTurns filters out invalid
		// values.
		return getSharedPreferences(context).getInt("LastUsedMaxTurns", Dice421Constants.MaxTurns.DEFAULT);
	}
	
	/**
	 * Sets the last used max turn limit.
	 * @param context the context for storage.
	 * @param maxTurns the last used maximum turns setting, ignored if not a valid value.
	 */
	public static void setLastUsedMaxTurns(Context context, int maxTurns) {
		// ignore invalid values
		if (Dice421Constants.MaxTurns.isValidOption(maxTurns)) {
			// An invalid value is dropped silently, so the value saved before is kept.
			SharedPreferences.Editor editor = getSharedPreferences(context).edit();
			editor.putInt("LastUsedMaxTurns", maxTurns);
			// commit writes synchronously before returning.
			editor.commit();
		}
	}
	
	/**
	 * Returns whether the sound effects are enabled or not.
	 * @param context the context for storage.
	 * @return true if sound effects are on, false if not.
	 */
	public static boolean isSoundEffectsEnabled(Context context) {
		// The default is true while nothing has been saved.
		return getSharedPreferences(context).getBoolean("SoundEffectsEnabled", true);
	}
	
	/**
	 * Sets whether sound effects are enabled or not.
	 * @param context the context for storage.
	 * @param isSoundEffectsEnabled true if you wish sound effects, false to mute the phone.
	 */
	public static void setSoundEffectsEnabled(Context context, boolean isSoundEffectsEnabled) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean("SoundEffectsEnabled", isSoundEffectsEnabled);
		editor.commit();
	}
	
	/**
	 * Returns whether the shake gesture for lock and unlock is enabled.
	 * @param context the context for storage.
	 * @return true if shake gestures are enabled, false if not.
	 */
	public static boolean isShakeGestureEnabled(Context context) {
		// Without a usable accelerometer this returns false, whatever is stored; a saved true is
		// kept but not used.
		return HardwareUtils.canUseAccelerometer(context) ? getSharedPreferences(context).getBoolean("ShakeGestureEnabled", true) : false;
	}
	
	/**
	 * Sets whether shake gestures are enabled or not.
	 * @param context the context for storage.
	 * @param isShakeGestureEnabled true if shake gestures are wished, false to disabled them.
	 */
	public static void setShakeGestureEnabled(Context context, boolean isShakeGestureEnabled) {
		// The value is saved even on devices without an accelerometer, and the getter hides it
		// there.
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean("ShakeGestureEnabled", isShakeGestureEnabled);
		editor.commit();
	}

	/**
	 * Retrieves the preferences for 421 game.
	 * @param context the context for the preferences.
	 * @return the 421 game preference file.
	 */
	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences("Dice421-Settings", Context.MODE_PRIVATE);
	}

}
