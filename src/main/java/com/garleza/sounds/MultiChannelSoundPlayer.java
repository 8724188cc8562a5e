/*
 * Plays one raw resource per channel, each channel with its own MediaPlayer, so sounds on
 * different channels overlap while a new sound on a channel replaces the old one.
 */
package com.garleza.sounds;

import android.content.Context;
import android.media.MediaPlayer;

/*
 * Permet de jouer plusieurs sons en même temps sur différents canaux.
 */
public class MultiChannelSoundPlayer {

	/**
	 * The index is the channel number; a slot stays null until its first play.
	 */
	protected MediaPlayer[] mediaPlayers = null; // Un MediaPlayer par canal

	public MultiChannelSoundPlayer(int nbChannels) {
		mediaPlayers = new MediaPlayer[nbChannels];
	}

	public int getNbChannels() {
		return mediaPlayers.length;
	}

	public void playSound(Context context, int channel, int resId, float leftVolume, float righVolume) {
		// Bad input is ignored without any error.
		if (context == null || resId <= 0 || channel < 0 || channel >= getNbChannels()) {
			return;
		}
		
		if (mediaPlayers[channel] != null) {
			// isPlaying and stop can throw IllegalStateException in some player states; it is
			// swallowed so release still runs.
			try {
				if (mediaPlayers[channel].isPlaying()) {
					mediaPlayers[channel].stop();
				}
			} catch (IllegalStateException e1) {
			}
			mediaPlayers[channel].release();
		}
		
		mediaPlayers[channel] = MediaPlayer.create(context, resId);
		mediaPlayers[channel].setVolume(leftVolume, righVolume);
		mediaPlayers[channel].start();
	}
	
	public void stopAll() {
		// Released players stay in the array; a later playSound on that channel replaces them.
		for (MediaPlayer mp : mediaPlayers) {
			if (mp != null) {
				try {
					if (mp.isPlaying()) {
						mp.stop();
					}
				} catch (IllegalStateException e1) {
				}
				mp.release();
			}
		}
	}

}
