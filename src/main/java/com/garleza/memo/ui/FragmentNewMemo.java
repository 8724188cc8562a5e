/*
 * Records one audio memo from the microphone as soon as the screen is shown, then routes the user
 * onward once recording stops. onResume starts a recording through startRecording, which sets
 * mRecordingState to 1, picks the output folder from the saved "output_path" preference and fills
 * uri. stopRecording releases the recorder and turns duration from a start timestamp into elapsed
 * milliseconds. YES or a tap hands uri and duration to FragmentStockListMemo for naming, NO
 * deletes the file, and onDestroy saves a recording still in progress under its formatted date.
 */
package com.garleza.memo.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.memo.R;
import com.garleza.memo.utils.MemoHelper;
import com.garleza.utilities.StorageLocation;
import com.garleza.utilities.UtilityBox;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Manages a new memo recording and the control buttons (OK and cancel).
 */
public class FragmentNewMemo extends FragmentScreenScrollTextView {

	public static final String TAG = "FragmentNewMemo";

	/**
	 * Bit rate passed to setAudioEncodingBitRate for the AAC encoder.
	 */
	private static final int MP3_BIT_RATE = 128000;

	/**
	 * Holds 1 while the MediaRecorder is running and 0 otherwise; the stop, cancel and save paths
	 * all check it first.
	 */
	private int mRecordingState = 0;

	private MediaRecorder mMediaRecorder;

	private File mRecAudioFile;
	/**
	 * Storage roots looked up by key; startRecording reads the "sdCard" and "externalSdCard"
	 * entries.
	 */
	private Map<String, File> map = StorageLocation.ExternalStorage.getAllStorageLocations();

	/**
	 * Holds the start time in milliseconds while recording, and the elapsed length once
	 * stopRecording has run.
	 */
	private long duration;
	private String fileName;
	private String messageToDisplay;
	private String messageToRead;
	/**
	 * Absolute path of the output file, or null when startRecording failed; it decides whether YES
	 * opens the naming screen or the memo list.
	 */
	private String uri;

	public FragmentNewMemo(String message) {
		super(-2);
		messageToDisplay = message;
		messageToRead = message;
	}

	public FragmentNewMemo() {
		this("");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setTextContent(messageToDisplay, messageToRead, UtilityBox.READ_MODE.PARAGRAPH);
		return view;
	}

	/**
	 * Called when we arrive on this screen.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// A recording is only started when none is running, so resuming in the middle of a
		// recording does not open a second MediaRecorder.
		if (mRecordingState != 1) {
			vibrate(100);

			parent.playSound(R.raw.garleza_memo_sonrecord);
			scrollView.setForegroundImage(R.drawable.voiceshareicon);
			startRecording();
		}
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Leaving the screen while still recording stops the recorder and stores the memo with the
		// current date and time as its description, so the audio is kept.
		if (mRecordingState == 1) {
			stopRecording();
			long time = System.currentTimeMillis();
			// We must display date in short format (no day of the week, just date and time)
			int flag = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE
					| DateUtils.FORMAT_SHOW_YEAR;
			String desc = DateUtils.formatDateTime(parent, time, flag);
			MemoHelper.insertToDb(parent, uri, time, desc, duration);
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		// When the pause comes from the screen turning off, nothing happens and recording goes on;
		// any other pause during a recording finishes this screen.
		if (mRecordingState == 1 && ((PowerManager) parent.getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
			parent.finishCurrentFragment();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		switch (event) {
			case YES:
				if (mRecordingState == 1) {
					stopRecording();
				}
				if (uri != null) {
					// We go to the screen to validate the name of a memo
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentStockListMemo(uri, duration), false);
				} else {
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentListMemo.getInstance(parent), false);
				}
				break;
			case NO:
				// Cancelling removes the file only if a recording was running; stopRecording runs
				// first so the recorder releases the file before it is deleted.
				if (mRecordingState == 1) {
					stopRecording();
					deleteRecord();
				}
				// We go back to the list of all memos
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,	FragmentListMemo.getInstance(parent), false);
				break;
			default:
				super.handleKeyEvent(event);
		}
	}

	/**
	 * If we tap the screen, it is equivalent to pressing OK
	 */
	@Override
	public void onClick(GarlezaGesturesDetector detector, int nbFinger) {
		super.onClick(detector, nbFinger);
		// A tap with at least one finger acts like YES, except in blind mode.
		if (nbFinger > 0 && !isBlindMode()) {
			if (mRecordingState == 1) {
				stopRecording();
			}
			if (uri != null) {
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentStockListMemo(uri, duration), false);
			} else {
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentListMemo.getInstance(parent), false);
			}
		}
	}

	/**
	 * Start a new memo recording
	 */
	private void startRecording() {
		try {
			// The state is set before setup so that the catch below can reset it to 0 on failure.
			mRecordingState = 1;
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// MediaRecorder needs the audio source, then the output format, then the encoder, in
			// that order, before prepare is called.
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

			try {
				duration = System.currentTimeMillis();
				// The file name is the current millisecond count plus ".mp3", so a count of
				// 1234567890123 gives 1234567890123.mp3.
				fileName = System.currentTimeMillis() + ".mp3";
				File root = null;
				SharedPreferences prefs = parent.getSharedPreferences("memo_preferences", Context.MODE_PRIVATE);
				String path = prefs.getString("output_path", "sdCard");
				// The preference defaults to "sdCard"; both choices put the file in the same
				// subfolder under the chosen storage root.
				if ("sdCard".equals(path)) {
					root = new File(map.get("sdCard") + "/ClariaMemo");
				} else if ("externalSdCard".equals(path)) {
					root = new File(map.get("externalSdCard") + "/ClariaMemo");
				}
				if (!root.exists()) {
					root.mkdirs();
				}
				mRecAudioFile = new File(root, fileName);
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}

			mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
			mMediaRecorder.setAudioSamplingRate(44100);
			mMediaRecorder.setAudioEncodingBitRate(MP3_BIT_RATE);
			uri = mRecAudioFile.getAbsolutePath();
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (IOException e) {
			// On failure the recorder is released and the state and uri are reset, so a later YES
			// or tap goes to the memo list rather than the naming screen.
			Log.e(TAG, "", e);
			mMediaRecorder.release();
			mMediaRecorder = null;
			mRecordingState = 0;
			uri = null;
		}
	}

	/**
	 * Stop the memo recording (ending the time record)
	 */
	private void stopRecording() {
		// All work is skipped when no output file was set up.
		if (mRecAudioFile != null) {
			try {
				// stop throws a RuntimeException when no valid audio was captured, for example on
				// an immediate stop; it is logged and the release below still runs.
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				Log.e(TAG, "", e);
			}

			scrollView.removeForegroundImage();
			mMediaRecorder.release();
			mMediaRecorder = null;
			// Converts the start time into a length: a recording started at 10000 and stopped at
			// 13500 gives 3500 ms.
			duration = System.currentTimeMillis() - duration;
			parent.playSound(R.raw.garleza_memo_sonstop);
			vibrate(200);
			mRecordingState = 0;
		}
	}

	/**
	 * Delete the memo record 
	 */
	private void deleteRecord() {
		File file = new File(uri);
		file.delete();
	}

	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		// Only the YES key is placed on the navigation keyboard.
		return new FragmentKeyboard.NavigationKeyboardBuilder()
		.addKey(FragmentKeyboard.KeyboardEventEnum.YES, "\ue051")
		.buildAsList();
	}
}
