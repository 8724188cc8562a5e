/*
 * Main activity of the audio reader. It picks the first screen based on whether storage is
 * available, and it owns one AudioWrapper from onCreate until onDestroy. On destroy it releases
 * that wrapper, deletes cached files and stops the user-guide download manager if one was started.
 * It also tracks pause and resume so callers can tell a real background state from a locked or
 * dark screen.
 */
package com.garleza.audioreader;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.Log;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.R;
import com.garleza.audioreader.fragments.FragmentLoadingBooks;
import com.garleza.audioreader.fragments.userguides.UserGuidesDownloadManagerSingleton;
import com.garleza.audioreader.sonic.AudioWrapper;
import com.garleza.audioreader.utils.MediastoreCleaner;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.utilities.StorageLocation;

import java.io.File;

public class GarlezaAudioReaderActivity extends SkeletonActivity {

	/**
	 * Shared across the process and created once at class load, on the music stream at volume 100,
	 * the ToneGenerator maximum.
	 */
	public static final ToneGenerator toneGenerator = new ToneGenerator(
			AudioManager.STREAM_MUSIC, 100);

	private AudioWrapper audioWrapper;
	private boolean applicationOnBackground;
	
	@Override
	public void initializeContentFragments() {
		// Each message array supplies two strings, which become the screen's two arguments.
		// Without available storage no books can be loaded, so a notice screen replaces the
		// loading screen.
		if (!StorageLocation.isAvailable()) {
			this.setupFragments(new FragmentScreenScrollYesNo(getResources()
					.getStringArray(R.array.garleza_audioreader_not_mounted_msg)[0], getResources()
					.getStringArray(R.array.garleza_audioreader_not_mounted_msg)[1]));
		} else {
			this.setupFragments(new FragmentLoadingBooks(getResources()
					.getStringArray(R.array.garleza_audioreader_message_loading)[0], getResources()
					.getStringArray(R.array.garleza_audioreader_message_loading)[1]));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MediastoreCleaner.clean(this);

		audioWrapper = new AudioWrapper(this);
	}
	
	public AudioWrapper getAudioWrapper() {
		return audioWrapper;
	}

	@Override
	protected void onDestroy() {

		if (audioWrapper != null) {
			audioWrapper.onDestroy();
		}

		// Delete temporary files of the application
		clearCache();
		
		// Only touched when already initialized, so a session that never opened the user guides
		// skips this step.
		if (UserGuidesDownloadManagerSingleton.isInitialized()) {
			UserGuidesDownloadManagerSingleton.i().getDownloadManager().exitFromManager();
		}

		super.onDestroy();
	}

	private void clearCache() {
		try {
			File file = null;
			File[] files = null;
			// Clear the mp3 and tmp files present in the cache directory.
			file = this.getCacheDir();
			if (file != null) {
				if (file.isDirectory()) {
					files = file.listFiles();
					for (File tempFile : files) {
						if ((tempFile.exists())
								&& (tempFile.isFile())
								&& (tempFile.getAbsolutePath().endsWith(".mp3"))
								|| (tempFile.getAbsolutePath().endsWith(".tmp")))
							tempFile.delete();
					}
				}
			}
		} catch (Exception e) {
			Log.e("GarlezaAudioReaderActivity", "", e);
		}

	}

	@Override
	public String getTrackedAppName() {
		return "AudioReader";
	}
	
	@Override
	protected void onResume() {
		applicationOnBackground = false;
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		applicationOnBackground = true;
		super.onPause();
	}
	
	/**
	 * True only after onPause and before the next onResume, and only while the screen is on and
	 * unlocked. A paused app sitting behind the lock screen is not reported as backgrounded.
	 */
	@Override
	public boolean isApplicationOnBackground() {
		return applicationOnBackground && !Utils.isScreenOffOrLocked(this);
	}
}
