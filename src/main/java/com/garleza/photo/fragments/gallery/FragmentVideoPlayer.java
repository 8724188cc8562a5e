/*
 * Plays one video from a URI in a VideoView that is built in onCreate and attached straight to the
 * container in onCreateView, while the inflated layout view serves only as a click target.
 * Touching the video, clicking the layout view or pressing YES all toggle play and pause, and the
 * YES key label tracks the playing state. currentPosition carries the position saved in onPause to
 * onResume, and it also lets onPrepared tell a first load from a resume. Player errors are mapped
 * to a message pair, sent out through an intent, and the fragment is then finished.
 */
package com.garleza.photo.fragments.gallery;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.keyboard.FragmentKeyboard.NavigationKeyboard;
import com.garleza.display.keyboard.FragmentKeyboard.NavigationKeyboardBuilder;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.photo.R;

import java.util.List;

public class FragmentVideoPlayer extends FragmentScreen implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        View.OnClickListener, View.OnTouchListener {
	private final static String TAG = FragmentVideoPlayer.class
			.getSimpleName();

	protected Uri uri = null;
	protected VideoView videoView = null;
	/**
	 * Holds -1 when no position is saved; onPause stores milliseconds here, and onResume and
	 * onCompletion reset it to -1.
	 */
	protected int currentPosition = -1;
	
	/**
	 * After the first onCreateView this is true, so later calls empty the container before
	 * re-adding videoView, because addView throws if the view still has a parent.
	 */
	protected boolean passedOnCeateView = false;

	/**
	 * Created in onCreate and used by onPrepared to post the icon update.
	 */
	protected Handler handler = null;

	public FragmentVideoPlayer() {
	}

	public FragmentVideoPlayer(final Uri uri) {
		this.uri = uri;
	}

	/** Called when the fragment is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The player lives in a field built here, so every onCreateView call reattaches the same
		// VideoView instead of creating a new one.
		videoView = new VideoView(parent);
		final LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParam.gravity = Gravity.CENTER;
		videoView.setLayoutParams(layoutParam);

		videoView.setVideoURI(uri);
		videoView.setOnErrorListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnTouchListener(this);

		// Playback is requested before the video is prepared; VideoView starts once preparation
		// finishes.
		videoView.start();

		// The string array must hold at least two entries, since indexes 0 and 1 are read.
		String[] loadingMessage = parent.getResources().getStringArray(
				R.array.garleza_photo_video_player_loading);
		makeToastAutoResize(loadingMessage[0], loadingMessage[1]);

		handler = new Handler();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
		// The inflated layout is not where the video shows; it is returned as the fragment view
		// and only receives clicks.
		final View view = inflater.inflate(
				R.layout.garleza_photo_fragment_video_player, container, false);
		
		if (passedOnCeateView){
			container.removeAllViews();
		}			
		container.addView(videoView);
		container.setBackgroundColor(0xFF000000);

		view.setOnClickListener(this);
		
		passedOnCeateView = true;

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes only when onPause saved a position, seeking back there first.
		if (videoView != null && currentPosition >= 0) {
			videoView.seekTo(currentPosition);
			videoView.resume();
			currentPosition = -1;
		}
	}

	@Override
	public void onPause() {
		if (videoView != null) {
			// The position is read before suspend, because suspend releases the underlying player.
			currentPosition = videoView.getCurrentPosition();
			videoView.suspend();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (videoView != null) {
			videoView.stopPlayback();
		}
		super.onDestroy();
	}

	@Override
	public boolean isDestroyOnBackgroundEnabled(){
		return false;
	}

	@Override
	public int getRealCount() {
		// unused in fragment mode ...
		return 0;
	}

	@Override
	public void onBrailleCursorChanged(final int position) {
		// unused in fragment mode
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Runs for every motion event delivered and toggles playback through the YES case, then
		// lets the base class decide whether the event is consumed.
		handleKeyEvent(KeyboardEventEnum.YES);
		return super.onTouch(view, motionEvent);
	}

	@Override
	public void onPinchContinuous(GarlezaGesturesDetector detector, float scaleFactor) {
		// unused in fragment mode
	}

	@Override
	public void onPinchThreshold(GarlezaGesturesDetector detector, int increase) {
		// unused in fragment mode
	}

	@Override
	public void handleKeyEvent(final KeyboardEventEnum event) {
		super.handleKeyEvent(event);

		switch (event) {
		case YES:
			togglePlayPause();
			break;
		default:
			break;
		}
	}

	@Override
	public List<NavigationKeyboard> getNavigationKeyboardTypes() {
		// Starts with the same label that setPauseIcon sets, because playback is already requested
		// in onCreate.
		return new NavigationKeyboardBuilder()
				.addKey(KeyboardEventEnum.YES, "\uE04D")
				.buildAsList();
	}

	protected void setCorrectPlayPauseIcon() {
		if (videoView != null && videoView.isPlaying()) {
			setPauseIcon();
		} else {
			setPlayIcon();
		}
	}

	protected void setPlayIcon() {
		setNavKeyboardCustomLabelForKey(KeyboardEventEnum.YES,
				"\uE04C");
	}

	protected void setPauseIcon() {
		setNavKeyboardCustomLabelForKey(KeyboardEventEnum.YES,
				"\uE04D");
	}

	@Override
	public void onClick(View v) {
		if (v == getView()) {
			vibrate();
			togglePlayPause();
		}

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// A value of -1 marks a first preparation rather than a resume, so only then are the
		// loading toast and speech stopped.
		if (currentPosition == -1) {
			cancelToast();
			parent.getGarlezaT2SWrapper().getGarlezaText2Speech().stop();
		}

		// The icon is chosen 50 ms later, reading isPlaying at that moment rather than inside the
		// callback.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setCorrectPlayPauseIcon();
			}
		}, 50);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		currentPosition = -1;
		setCorrectPlayPauseIcon();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		String[] message = null;
		// MALFORMED and IO share one message, and every other code, such as MEDIA_ERROR_UNKNOWN,
		// gets the generic array.
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			message = parent
					.getResources()
					.getStringArray(
							R.array.garleza_photo_video_player_error_message_unsupported);
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
		case MediaPlayer.MEDIA_ERROR_IO:
			message = parent.getResources().getStringArray(
					R.array.garleza_photo_video_player_error_message_io);
			break;
		default:
			message = parent.getResources().getStringArray(
					R.array.garleza_photo_video_player_error_message);
			break;
		}

		if (message != null) {
			// Index 0 goes out as the displayed text and index 1 as the audio text.
			Intent intent = new Intent(
					"com.garleza.action.NOTIFY_MESSAGE");
			intent.putExtra(
					"com.garleza.extra.NOTIFY_MESSAGE_CONTENT",
					message[0]);
			intent.putExtra(
					"com.garleza.extra.NOTIFY_MESSAGE_CONTENT_AUDIO",
					message[1]);
			parent.startActivity(intent);
		}

		parent.finishCurrentFragment();

		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	public void togglePlayPause() {
		if (videoView != null) {
			// A video that is playing but cannot pause is left untouched.
			if (videoView.isPlaying() && videoView.canPause()) {
				videoView.pause();
				setPlayIcon();
			} else if (!videoView.isPlaying()) {
				videoView.start();
				setPauseIcon();
			}
		}
	}

}
