package com.garleza.music.services;

/**
 * Music focusable interface.
 *
 */
public interface MusicFocusable
{
	
	/**
	 * Event fired when audio focus is lost.
	 *
	 * @param canDuck
	 *            indicating if the application or service can continue playback at a low volume
	 */
	public void onLostAudioFocus(boolean canDuck);
	
	/**
	 * Event fired when audio focus is gained.
	 */
	public void onGainedAudioFocus();

}
