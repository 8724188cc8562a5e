package com.garleza.minigames.utils;

/**
 * Some extra utilities for texts.
 * 
 *
 */
public abstract class TextUtils {

	/**
	 * Handle a string comparison with possible null string.
	 * @param string1 The first string to compare (may be null).
	 * @param string2 The second string to compare (may be null).
	 * @return True only if strings are equal (including case) OR both are null.
	 */
	public static boolean areStringsEquals(String string1, String string2) {
		// Two nulls count as equal; one null against a string never does.
		if (string1==null && string2==null) return true;
		if (string1==null || string2==null) return false;
		// The comparison is case-sensitive.
		return string1.equals(string2);
	}
	
}
