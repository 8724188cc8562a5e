/*
 * Caches, per concrete class, the string of every character a keyboard can produce. Subclass
 * constructors fill seen, used and read; getSupportedChars flattens used on its first call and
 * returns the cached string afterwards.
 */
package com.garleza.display.keyboard.translations;

import com.garleza.display.keyboard.FragmentKeyboard;

import java.util.HashMap;

public abstract class KeyBoardAbstract {
	
	/**
	 * flat buffer of all supported characters for each keyboards
	 */
	protected static HashMap<String, String> keyboardsSupportedChars = new HashMap<String, String>();
	
	public String[] seen;
	public String[][] used;
	public String[][] read;
	public FragmentKeyboard.KeyboardType keyboardType;
	public String locale;
	
	public KeyBoardAbstract(String locale) {
		this.locale = locale;
	}
	
	/**
	 * An overload, not Object.equals: the enum is compared by identity and the locales by content.
	 * A null locale argument throws NullPointerException.
	 */
	public boolean equals(FragmentKeyboard.KeyboardType kbt, String locale) {
		return keyboardType == kbt && locale.equals(this.locale);
	}
	
	protected void buildSupportedChars() {
		String chars = "";
		for (String[] tabLetter: used) {
			for (String letter: tabLetter) {
				chars += letter;
			}
		}
		
		// The key is getClass().toString(), so each subclass has one entry; for example,
		// {{"a","b"},{"c"}} is stored as "abc".
		keyboardsSupportedChars.put(this.getClass().toString(), chars);
	}
	
	/**
	 * give all supported characters by this keyboard
	 * @return String
	 */
	public String getSupportedChars() {
		if (keyboardsSupportedChars.get(this.getClass().toString()) == null)
			buildSupportedChars();
		
		return keyboardsSupportedChars.get(this.getClass().toString());
	}
}
