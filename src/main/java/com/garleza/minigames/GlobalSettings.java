/*
 * Reads and writes the default nickname in a private preferences file. getDefaultNickname returns
 * null until setDefaultNickname has stored a value.
 */
package com.garleza.minigames;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class GlobalSettings {
	
	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences("MiniGames-Settings", Context.MODE_PRIVATE);
	}
	
	public static String getDefaultNickname(Context context) {
		return getSharedPreferences(context).getString("DefaultNickname", null);
	}
	
	public static void setDefaultNickname(Context context, String defaultNickName) {
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.putString("DefaultNickname", defaultNickName);
		// commit writes synchronously, so a read right after sees the new value.
		editor.commit();
	}

}
