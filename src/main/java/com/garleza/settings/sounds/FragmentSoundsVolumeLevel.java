package com.garleza.settings.sounds;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.settings.R;

import java.io.IOException;
import java.util.List;

/**
 * Sound volume control screen.
 * <br><br>
 * @see FragmentSoundsMainMenu
 *@category Volume
 */
public class FragmentSoundsVolumeLevel extends FragmentScreenScrollTextView {
	
	/**
	 * Levels will be restored to this value by the method {@link #restoreInitialVolume()} if the user leaves
	 * the fragment view without saving with the "yes" keyboard key.
	 */
	protected int initialVolume = -1;
	/**
	 * Stream that must be modified by this fragment.
	 * @see AudioManager AudioManager.STREAM_*.
	 */
	protected int streamType = -1;
	/**
	 * Ringtone's sample that must be played when the fragment open or when the volume is being modified.
	 */
	protected Uri ringtoneTest = null;
	/**
	 * MediaPlayer for the {@link #playSound(Uri)} method.
	 */
	protected MediaPlayer mPlayer = null;
	/**
	 * Set to true by the method {@link #handleKeyEvent(FragmentKeyboard.KeyboardEventEnum)} when the user presses the "yes" keyboard key,
	 * to avoid restoring the initial volume when {@link #onDestroy()} is called.
	 */
	protected boolean saveVolume = false;
	
	/**
	 * Leaves streamType at -1, and every volume call passes that value as it stands.
	 */
	public FragmentSoundsVolumeLevel()
	{
	}
	
	public FragmentSoundsVolumeLevel(int streamType)
	{
		// Any stream other than music, ring or notification gets the alarm title.
		super(streamType == AudioManager.STREAM_MUSIC ? R.array.garleza_settings_settings_sounds_volumemedia_title :
			streamType == AudioManager.STREAM_RING ? R.array.garleza_settings_settings_sounds_volumeringtone_title : 
			streamType == AudioManager.STREAM_NOTIFICATION ? R.array.garleza_settings_settings_sounds_volumenotification_title : 
				R.array.garleza_settings_settings_sounds_volumealarm_title);
		
		this.streamType = streamType;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Depending on the stream type chosen, retrieve the correct default ringtone.
		ringtoneTest = RingtoneManager.getActualDefaultRingtoneUri(parent, streamType == AudioManager.STREAM_ALARM ? RingtoneManager.TYPE_ALARM : 
			streamType == AudioManager.STREAM_RING ? RingtoneManager.TYPE_RINGTONE : streamType == AudioManager.STREAM_NOTIFICATION ? RingtoneManager.TYPE_NOTIFICATION : 
				RingtoneManager.TYPE_ALL);

		//Get the user's current volume for this to restore it as needed.
		initialVolume = getStreamVolume();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// false shows the level without reading it aloud on open, while the sample still plays.
		updateTextContent(false);
		playSample();
		return view;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPause() {

		//End the playing of the ringtone to avoid it playing in background.
		synchronized (this) {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		}
		super.onPause();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {
		//Restore the initial volume if the user did not save the volume (press on the "yes" keyboard key).
		if (!saveVolume)
		{
			restoreInitialVolume();
		}
		super.onDestroy();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyEvent) {
		switch(keyEvent)
		{
			case UP:
				vibrate();
				volumeUp();
				break;
			case DOWN:
				vibrate();
				volumeDown();
				break;
			case YES:
				vibrate();
				// This must be set before finishCurrentFragment so that onDestroy sees it and
				// keeps the new level.
				saveVolume = true;
				parent.finishCurrentFragment();
				break;
			case NO:
				// This restores at once instead of waiting for onDestroy. Because saveVolume stays
				// false, onDestroy sets the same value again.
				if (!saveVolume)
				{
					//Restore the initial volume.
					restoreInitialVolume();
				}
				//Falls through so the default handling of the key still runs.
			default:
				super.handleKeyEvent(keyEvent);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
		  boolean eventConsumed = true;

		  switch(keyCode)
		  {
		  // Hardware volume keys are routed to UP and DOWN, so they change this screen's stream
		  // and are reported as consumed.
		  case  KeyEvent.KEYCODE_VOLUME_UP:
			  handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.UP);
			  break;
		  case KeyEvent.KEYCODE_VOLUME_DOWN:
			  handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.DOWN);
			 break;
		  default:
			  eventConsumed = super.onKeyDown(keyCode, event);
		  }
		return eventConsumed;
	}

	public void updateTextContent() {
		updateTextContent(true);
	}

	public void updateTextContent(boolean readOut){
		setTextContent(""+getStreamVolume());
		if(readOut)
		{
			launchAudioTask(52, ""+getStreamVolume());
		}
	}
	
	/**
	 * Returns the current value of the stream's volume 
	 * @return Current stream's volume value.
	 */
	public int getStreamVolume()
	{
		return parent.audioManager.getStreamVolume(streamType);
	}
	
	/**
	 * Adjust the volume for the given stream type to current volume - 1.
	 */
	public void volumeDown()
	{
		// At 0 the volume is not lowered and nothing is read out, but the sample still plays so
		// the current level can be heard.
		if (getStreamVolume() > 0)
		{
			parent.audioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_LOWER, AudioManager.FLAG_VIBRATE);
			updateTextContent();
		}
		playSample();
	}
	
	/**
	 * Adjust the volume for the given stream type to current volume + 1.
	 */
	public void volumeUp()
	{
		// At the stream maximum nothing changes or is read out. The sample still plays.
		if (getStreamVolume() < getMaxStreamVolume())
		{
			parent.audioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_RAISE, AudioManager.FLAG_VIBRATE);
			updateTextContent();
		}
		playSample();
	}	
	
	/**
	 * Plays the ring tone specified by {@link #ringtoneTest}.
	 */
	public void playSample()
	{
		playSound(ringtoneTest);
	}
	
	/**
	 * Plays the given sound on a background thread.
	 */
	protected void playSound(final Uri uri) {
		if (uri == null) return;

		// setDataSource and prepare block, so they run on a new thread. Any previous player is
		// released first, so only one sample plays at a time.
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (FragmentSoundsVolumeLevel.this) {
				if (mPlayer != null) {
					mPlayer.release();
					mPlayer = null;
				}
				mPlayer = new MediaPlayer();
				mPlayer.reset();
				try {
					mPlayer.setDataSource(parent, uri);
					mPlayer.setAudioStreamType(streamType);
					mPlayer.prepare();
					mPlayer.start();
					// When playback completes, the player releases itself and clears mPlayer so
					// that onPause finds nothing to release.
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							synchronized (FragmentSoundsVolumeLevel.this) {
							if (mPlayer != null && mPlayer == mp) {
								mPlayer.release();
								mPlayer = null;
							}
							}
						}
					});
				} catch (IllegalArgumentException e) {
					Log.e("playSound", "IllegalArgumentException : " + e);
				} catch (SecurityException e) {
					Log.e("playSound", "SecurityException : " + e);
				} catch (IllegalStateException e) {
					Log.e("playSound", "IllegalStateException : " + e);
				} catch (IOException e) {
					Log.e("playSound", "IOException : " + e);
				} catch (NullPointerException e) {
				}
				}
			}
		}).start();
	}
	
	/**
	 * Return the maximum volume allowed by the system for the given stream type. 
	 * @return The volume value that should be considered the maximum for the given stream type.
	 */
	public int getMaxStreamVolume()
	{
		return parent.audioManager.getStreamMaxVolume(streamType);
	}
	
	/**
	 * Set the volume for the given stream to the initial volume in {@link #initialVolume}.
	 */
	public void restoreInitialVolume()
	{
		// This sets the absolute level rather than stepping, so any number of UP and DOWN presses
		// is undone in one call.
		parent.audioManager.setStreamVolume(streamType, initialVolume, AudioManager.FLAG_VIBRATE);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		return FragmentKeyboard.NavigationKeyboard.Lists.ADJUST;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isHideKeyboardOnScrollEnabled() {
		return false;
	}
}
