/*
 * A background thread that plays one ringtone URI at a time. play stores the URI and ring type
 * under a lock and signals. run then wakes, builds a fresh MediaPlayer on the stream that
 * RingtonesUtils maps the type to, prepares it synchronously and starts it. The pending flag
 * records a signal sent while run was not waiting, so waitObject does not block and the request is
 * not missed. finishThread stops playback, clears the URI and alive, then signals so the loop
 * ends.
 */
package com.garleza.sounds.ringtones;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class MediaPlayerWorker extends Thread {

	private boolean alive = true;
	private Context context = null;
	/**
	 * The first pass skips waiting and plays any URI set before start.
	 */
	private boolean firstRun = true;
	private final Object lock = new Object();
	private MediaPlayer mediaPlayer = null;
	private int ringtoneType = -1;
	private Uri uri = null;
	private boolean waiting = false;
	private boolean mediaPlayerInitialized = false;
	private boolean pending = false;

	public MediaPlayerWorker(Context context) {
		this.context = context;
	}

	public void finishThread() {
		stopMediaPlayer();
		uri = null;
		alive = false;

		// pending is set under the lock, so run wakes up, or skips its next wait, and sees alive as
		// false.
		notifyObject();
	}

	public boolean isPlaying() {
		try {
			return mediaPlayerInitialized && mediaPlayer != null && mediaPlayer.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	private void notifyObject() {
		synchronized (lock) {
			pending = true;
			lock.notify();
		}
	}

	public void play(Uri uri, int ringtoneType) {
		if (isPlaying()) {
			stopMediaPlayer();
		}

		synchronized (lock) {
			this.uri = uri;
			this.ringtoneType = ringtoneType;
			pending = true;
			lock.notify();
		}
	}

	@Override
	public void run() {
		while (alive) {
			if (!firstRun) {
				waitObject();
			} else {
				firstRun = false;
				synchronized (lock) {
					pending = false;
				}
			}

			// uri is not cleared after playing, so every wake-up replays the latest request until
			// finishThread sets it to null.
			if (uri != null) {
				try {
					if (mediaPlayer != null) {
						mediaPlayer.release();
					}
					mediaPlayer = new MediaPlayer();
					mediaPlayer.reset();
					// The stream type has to be set before prepare to take effect.
					mediaPlayer.setAudioStreamType(RingtonesUtils.ringtoneTypeTostreamAudioManager(ringtoneType));
					mediaPlayer.setDataSource(context, uri);
					mediaPlayer.prepare();
					// Set before start so that isPlaying can query the player from other threads.
					mediaPlayerInitialized = true;
					mediaPlayer.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void stopMediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
	}

	private void waitObject() {
		synchronized (lock) {
			try {
				waiting = true;
				// A signal already sent means there is no wait, so a play made just before this
				// point still runs.
				if (!pending) {
					lock.wait();
				}
				// Consumes the signal so the next pass waits for a new one.
				pending = false;
				waiting = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
