/*
 * Callbacks for speaking text, showing braille text, showing an edit field and switching search
 * mode.
 */
package com.garleza.browser.manager;

public interface BrowserManagerListener {

	public void braille(String text, boolean hidePanel);

	public void showEditText(String urlEditText);

	public void setSearchMode(boolean b);

	public void speak(String text);

}
