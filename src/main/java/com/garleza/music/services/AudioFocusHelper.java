package com.garleza.music.services;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and abandons audio focus and forwards focus changes to a MusicFocusable.
 *
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener
{
	
	/** The m am. */
	AudioManager mAM;
	
	/** The m focusable. */
	MusicFocusable mFocusable;
	
	/**
	 * Instantiates a new audio focus helper.
	 *
	 * @param ctx
	 *            the ctx
	 * @param focusable
	 *            the focusable
	 */
	public AudioFocusHelper(Context ctx, MusicFocusable focusable)
	{
		mAM = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		mFocusable = focusable;
	}
	
	/**
	 * Request focus.
	 *
	 * @return true, if successful
	 */
	public boolean requestFocus()
	{
		// Requests lasting focus on the music stream. True means it was granted immediately; later
		// gains and losses arrive through onAudioFocusChange.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}
	
	/**
	 * Abandon focus.
	 *
	 * @return true, if successful
	 */
	public boolean abandonFocus()
	{
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.abandonAudioFocus(this);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.media.AudioManager.OnAudioFocusChangeListener#onAudioFocusChange(int)
	 */
	@Override
	public void onAudioFocusChange(int focusChange)
	{
		// With no focusable, focus changes are ignored.
		if (mFocusable == null) return;
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				mFocusable.onGainedAudioFocus();
				break;
			// Transient and permanent loss both report canDuck false; only the can-duck loss
			// passes true. Any other code is ignored.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			case AudioManager.AUDIOFOCUS_LOSS:
				mFocusable.onLostAudioFocus(false);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				mFocusable.onLostAudioFocus(true);
				break;
		}
	}
}
