/*
 * Callback invoked when a sound completes or fails, with its url and the caller's information.
 */
package com.garleza.browser.manager;

public interface SoundManagerListener {
	void soundPlayed(String urlSoundMp3, Object information);
}
