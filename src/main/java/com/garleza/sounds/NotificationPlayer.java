package com.garleza.sounds;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

/**
 * Plays one notification sound at a time on its own thread: a new play replaces the sound playing,
 * and scheduleStop ends it after a delay.
 */
public class NotificationPlayer {
	private final String tag;
	private final Handler handler;
	private MediaPlayer mediaPlayer = null;

	public NotificationPlayer(String tag) {
		this.tag = tag;
		HandlerThread thread = new HandlerThread(tag);
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	/** Plays uri on the given audio stream at the given volume (0..1), once or looping. */
	public void play(final Context context, final Uri uri, final boolean looping, final int stream, final float volume) {
		handler.removeCallbacksAndMessages(null);
		handler.post(new Runnable() {
			@Override
			public void run() {
				release();
				try {
					MediaPlayer player = new MediaPlayer();
					player.setAudioStreamType(stream);
					player.setDataSource(context, uri);
					player.setLooping(looping);
					player.setVolume(volume, volume);
					player.prepare();
					player.start();
					mediaPlayer = player;
				} catch (Exception exception) {
					Log.w(tag, "error loading sound for " + uri, exception);
				}
			}
		});
	}

	/** Stops the sound playing (or about to play) after delay milliseconds. */
	public void scheduleStop(long delay) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				release();
			}
		}, delay);
	}

	private void release() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException exception) {
				// not started
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
