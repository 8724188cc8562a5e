/*
 * Plays short sounds by url and keeps one MediaPlayer-backed instance per url in a static cache,
 * so repeated plays reuse a prepared player. Each instance is a state machine: stateChanged
 * accepts or refuses moves between waiting, playing, stopped and destroyed, and drives the
 * player's start, stop and release. The static play creates or fetches the instance under the
 * cache lock and requests the play state. Completion or an error moves it back to waiting and
 * reports to the listener from the last play call, and an error also evicts and destroys it.
 */
package com.garleza.browser.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.garleza.utilities.Debug;
import com.garleza.utilities.StateMachine;

import java.util.HashMap;

public class SoundManager extends StateMachine<Integer> implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	/**
	 * Keyed by url; every access synchronizes on the map itself.
	 */
	private static final HashMap<String, SoundManager> POLL_SOUNDS = new HashMap<>();
	// States handled by stateChanged
	private static final int STATE_WAITING = 3;
	private static final int STATE_PLAY = 4;
	private static final int STATE_STOPPED = 5;
	private static final int STATE_DESTROYED = 8;

	public static SoundManager play(Context context, String url, SoundManagerListener soundManagerListener, Object information) {
		SoundManager soundManager;

		synchronized (SoundManager.POLL_SOUNDS) {
			soundManager = SoundManager.POLL_SOUNDS.get(url);

			if (soundManager == null) {
				soundManager = new SoundManager(context, url);

				// A url whose player could not be created is neither cached nor played.
				if (soundManager.mediaPlayer == null) {
					return soundManager;
				}

				SoundManager.POLL_SOUNDS.put(url, soundManager);
			}

			// Runs under the cache lock, so a concurrent play or removeManager for the same url
			// cannot interleave with it.
			soundManager.play(soundManagerListener, information);
		}

		return soundManager;
	}

	/**
	 * Only drops the cache entry; the instance is not destroyed and its player is not released.
	 */
	public static boolean removeManager(String url) {
		synchronized (SoundManager.POLL_SOUNDS) {
			return (SoundManager.POLL_SOUNDS.remove(url) != null);
		}
	}

	private String url;
	private boolean haveToPlay;
	private Object information;
	private MediaPlayer mediaPlayer;
	private SoundManagerListener soundManagerListener;

	private SoundManager(Context context, String url) {
		this.haveToPlay = false;
		this.url = url;

		Uri uri = Uri.parse(url);

		// MediaPlayer.create returns a prepared player, or null on failure, in which case no
		// listeners are set.
		this.mediaPlayer = MediaPlayer.create(context, uri); // CREATE
		if (this.mediaPlayer != null) {
			this.mediaPlayer.setOnCompletionListener(this);
			this.mediaPlayer.setOnErrorListener(this);
		}

		this.changeState(SoundManager.STATE_WAITING, 0);
	}

	/**
	 * @see com.garleza.utilities.StateMachine#stateChanged(int, int, java.lang.Object)
	 */
	@Override
	public boolean stateChanged(int currentState, int futureState, Integer data) {
		boolean handled = false;

		Debug.println(currentState, "->", futureState, ":", this.url);

		// From stopped, only a move to play is accepted; anything else, including destroy, is
		// refused with false.
		if ((currentState == SoundManager.STATE_STOPPED) && (futureState != SoundManager.STATE_PLAY)) {
			Debug.println("KO:", this.url);
		} else {
			switch (futureState) {
				case SoundManager.STATE_WAITING:
					// A deferred play request is carried out as soon as waiting is entered.
					if (this.haveToPlay) {
						this.changeState(SoundManager.STATE_PLAY, 0);
					}
					break;
				case SoundManager.STATE_PLAY:
					switch (currentState) {
						case 0:
						case 1:
						case 2:
							// Not ready yet: play once waiting is reached
							this.haveToPlay = true;
							Debug.println("KO:", this.url);
							handled = false;
							return handled;
						case SoundManager.STATE_WAITING:
						case SoundManager.STATE_STOPPED:
							this.haveToPlay = false;
							this.mediaPlayer.start(); // START
							break;
						// Playing again while already playing is refused with false.
						case SoundManager.STATE_PLAY:
						case 6:
						case 7:
							Debug.println("KO:", this.url);
							handled = false;
							return handled;
						default:
							break;
					}
					break;
				case SoundManager.STATE_STOPPED:
					if (currentState != SoundManager.STATE_PLAY) {
						Debug.println("KO:", this.url);
						handled = false;
						return handled;
					}

					this.mediaPlayer.stop(); // STOP
					break;
				// Stops first if the sound is playing, then releases the player; the null check
				// covers an instance built without a player.
				case SoundManager.STATE_DESTROYED:
					if (currentState == SoundManager.STATE_PLAY) {
						this.mediaPlayer.stop(); // STOP
					}

					if (this.mediaPlayer != null) {
						this.mediaPlayer.release(); // DESTROY
					}
					this.destroy();
					break;
				default:
					break;
			}

			Debug.println("OK:", this.url);
			handled = true;
		}

		return handled;
	}

	void play(SoundManagerListener soundManagerListener,
			Object information) {
		this.soundManagerListener = soundManagerListener;
		this.information = information;

		// The listener and information are set before the transition, so they stay replaced even
		// when a play is refused, and a later completion reports to the newer caller.
		this.changeState(SoundManager.STATE_PLAY, 0);
	}

	/**
	 * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Returning to waiting lets the same instance replay on the next play call for this url.
		this.changeState(SoundManager.STATE_WAITING, 0);

		if (this.soundManagerListener != null) {
			this.soundManagerListener.soundPlayed(this.url, this.information);
		}
	}

	/**
	 * @see android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer, int, int)
	 */
	@Override
	public boolean onError(MediaPlayer mediaPlayer,
			int what,
			int extra) {
		Debug.println("Implements onError(", "mediaPlayer = [", mediaPlayer, "], what = [", what, "], extra = [", extra, "]", ")");

		this.changeState(SoundManager.STATE_WAITING, 0);

		if (this.soundManagerListener != null) {
			this.soundManagerListener.soundPlayed(this.url, this.information);
		}

		// The player cannot play again after an error, so it is dropped from the cache and
		// released; the next play of this url creates a new one.
		synchronized (SoundManager.POLL_SOUNDS) {
			if (SoundManager.POLL_SOUNDS.get(this.url) == this) {
				SoundManager.POLL_SOUNDS.remove(this.url);
			}
		}
		this.destroySound();

		// Returning true tells MediaPlayer the error was handled, so onCompletion is not also
		// called and the listener hears only once.
		return true;
	}

	public void destroySound() {
		this.changeState(SoundManager.STATE_DESTROYED, 0);
	}

}
