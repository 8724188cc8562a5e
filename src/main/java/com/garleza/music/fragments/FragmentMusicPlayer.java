/*
 * Runs the now-playing screen for MusicService. Navigation keys, taps and volume keys become
 * explicit action intents or stream-volume changes, and the text shows title, artist, album and
 * elapsed/total time read back from the hosting activity. A screen built with track IDs sends that
 * playlist and start index to the service in onCreate. A one-second Timer runs between onResume
 * and onPause and redraws the text on the UI thread while playback is active. Service callbacks
 * stop or restart that timer and refresh the text, title and key labels, and after notifyError
 * only a no-tracks message is shown.
 */
package com.garleza.music.fragments;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.keyboard.FragmentKeyboard.NavigationKeyboard;
import com.garleza.display.keyboard.FragmentKeyboard.NavigationKeyboardBuilder;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.music.MusicService;
import com.garleza.music.MusicService.REPEAT_MODE;
import com.garleza.music.MusicService.SHUFFLE_MODE;
import com.garleza.music.MusicService.State;
import com.garleza.music.MusicServiceListener;
import com.garleza.music.R;
import com.garleza.music.GarlezaMusicActivity;
import com.garleza.music.fragments.menu.FragmentMenuMusicPlayer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class FragmentMusicPlayer extends FragmentScreenScrollTextView implements MusicServiceListener
{
	/**
	 * Non-null only while the update task is scheduled, so startTimer and stopTimer use null as
	 * the running flag and repeated calls neither stack tasks nor cancel twice.
	 */
	private Timer timer;

	private int trackIndex = 0;

	/**
	 * Stays null with the no-argument constructor, in which case onCreate sends no playlist to the
	 * service.
	 */
	private long[] trackIDs = null;

	/**
	 * Set only by notifyError and never cleared here; once true, buildDisplay returns just the
	 * no-tracks string.
	 */
	private boolean receivedError = false;

	public FragmentMusicPlayer()
	{
		super();
	}

	/**
	 * The varargs array is stored as given, and index is not checked against its length here.
	 */
	public FragmentMusicPlayer(int index, long... tracksID)
	{
		super();
		trackIndex = index;
		trackIDs = tracksID;
		Log.d("MusicPlayer", "FragmentMusicPlayer : index " + index);
		for (long tmp : tracksID)
		{
			Log.d("MusicPlayer", "FragmentMusicPlayer : track " + tmp);
		}
	}

	/**
	 * Single-track form: a one-element playlist starting at index 0.
	 */
	public FragmentMusicPlayer(long trackID)
	{
		this(0, trackID);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Only screens given track IDs replace the service's playlist, and they do so on each
		// onCreate.
		if (null != trackIDs)
		{
			Intent i = new Intent("com.garleza.music.action.SET_PLAYLIST");
			i.setClass(parent, MusicService.class);
			i.putExtra("playlist", trackIDs);
			i.putExtra("playlistIndex", trackIndex);
			parent.startService(i);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);
		scrollContentView.setGravity(Gravity.CENTER_HORIZONTAL);
		// The title follows the activity's current playback state, so opening the screen mid-song
		// shows the playing label.
		setTitle(getParent().isPlaying() ? R.array.garleza_music_music_player_playing_label : R.array.garleza_music_music_player_pause_label, false);
		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The text is refreshed before the timer starts, and the timer's first run also fires with
		// no delay.
		updateDisplay();
		startTimer();
		// Key labels are resynced from the service state on each resume, since the callbacks only
		// update them while this screen receives them.
		setCorrectNavigationKeyboardLabels();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Stopping here keeps the timer thread from posting redraws while the screen is not
		// resumed.
		this.stopTimer();
	}

	@Override
	public void playAtResume(int cpt)
	{

	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void handleKeyEvent(KeyboardEventEnum keyboardEventEnum)
	{
		switch (keyboardEventEnum)
		{
			// Unlike the other keys, UP and DOWN skip the superclass handler, vibrate directly and
			// redraw immediately instead of waiting for the timer or a callback.
			case UP:
			{
				vibrate();
				parent.getGarlezaT2SWrapper().pause(false);
				startService("com.garleza.music.action.REWIND");
				updateDisplay();
				break;
			}
			case DOWN:
			{
				vibrate();
				parent.getGarlezaT2SWrapper().pause(false);
				startService("com.garleza.music.action.SKIP");
				updateDisplay();
				break;
			}
			case YES:
			{
				super.handleKeyEvent(keyboardEventEnum);
				parent.getGarlezaT2SWrapper().pause(false);
				startService("com.garleza.music.action.TOGGLE_PLAYBACK");
				break;
			}
			case ONE:
			{
				super.handleKeyEvent(keyboardEventEnum);
				startService("com.garleza.music.action.REPEAT_MODE");
				break;
			}
			case TWO:
			{
				super.handleKeyEvent(keyboardEventEnum);
				startService("com.garleza.music.action.SHUFFLE");
				break;
			}
			case THREE:
			{
				super.handleKeyEvent(keyboardEventEnum);
				// Speaks the spoken-form summary built by buildDisplay(true).
				launchAudioTask(52, buildDisplay(true), true, true);
				break;
			}
			case SIX:
			{
				super.handleKeyEvent(keyboardEventEnum);
				startService("com.garleza.music.action.FAST_BACKWARD");
				break;
			}
			case NINE:
			{
				super.handleKeyEvent(keyboardEventEnum);
				startService("com.garleza.music.action.FAST_FORWARD");
				break;
			}
			case MENU:
				super.handleKeyEvent(keyboardEventEnum);
				launchContextualMenuScreen(getGlobalMenuScreen());
				break;
			default:
				super.handleKeyEvent(keyboardEventEnum);
				break;
		}
	}

	protected void startService(String action)
	{
		// Each command is an explicit intent to MusicService with no data URI, so only the action
		// string tells the commands apart.
		parent.startService(new Intent(action, null, parent, MusicService.class));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Volume keys change the music stream directly and report the key as handled; every other
		// key returns the superclass result.
		boolean out = true;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_UP:
			{
				parent.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_VIBRATE);
				break;
			}
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			{
				parent.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_VIBRATE);
				break;
			}
			default:
			{
				out = super.onKeyDown(keyCode, event);
			}
		}
		return out;
	}

	@Override
	public void timerChanged(int time)
	{
		updateDisplay();
		// A report of 0 also reads the spoken summary aloud after the redraw.
		if (time == 0)
		{
			launchAudioTask(52, buildDisplay(true));
		}
	}

	@Override
	public void currentTrackChanged(long id, String title, String artist, String album, long duration)
	{
		updateDisplay();
	}

	@Override
	public void stateChanged(State oldState, final State newState)
	{
		// Both checks run independently. A Playing to Playing report stops the timer and then
		// starts it again, only while resumed: onResume starts it otherwise.
		if (oldState == State.Playing)
		{
			stopTimer();
			updateDisplay();
			if (isAdded())
			{
				setPlayLabel();
				setTitle(R.array.garleza_music_music_player_pause_label, true);
			}
		}
		if (newState == State.Playing)
		{
			if (isResumed()) startTimer();
			updateDisplay();
			if (isAdded())
			{
				setPauseLabel();
				setTitle(R.array.garleza_music_music_player_playing_label, true);
			}
		}
	}

	@Override
	public void notifyError()
	{
		// The flag is set before updateDisplay so the redraw already shows the no-tracks message.
		receivedError = true;
		stopTimer();
		setTitle("", true);
		updateDisplay();
	}

	@Override
	public void onClick(final GarlezaGesturesDetector garlezaGesturesDetector, final int nbFinger)
	{
		switch (nbFinger)
		{
			// One- or two-finger taps act as YES and toggle playback; any speech still running
			// afterwards is paused.
			case 1:
			case 2:
				handleKeyEvent(KeyboardEventEnum.YES);
				if (parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking())
				{
					parent.getGarlezaT2SWrapper().pause(false);
				}
				break;
			default:
				super.onClick(garlezaGesturesDetector, nbFinger);
				break;
		}
	}

	@Override
	public void onPinchThreshold(GarlezaGesturesDetector garlezaGesturesDetector, int mode)
	{
	}

	@Override
	public void launchActionforTemporaryBlind()
	{
		super.launchActionforTemporaryBlind();
		// Auto play is switched off and current speech stopped before the summary is queued.
		parent.getGarlezaT2SWrapper().setAutoPlay(false);
		parent.getGarlezaT2SWrapper().getGarlezaText2Speech().stop();
		this.launchAudioTask(52, buildDisplay(true));
	}

	@Override
	public FragmentScreen getGlobalMenuScreen()
	{
		return new FragmentMenuMusicPlayer();
	}

	public GarlezaMusicActivity getParent()
	{
		// Casts without a check, so a host other than GarlezaMusicActivity throws
		// ClassCastException.
		return (GarlezaMusicActivity) parent;
	}

	public void startTimer()
	{
		if (timer == null)
		{
			timer = new Timer();
			// Fixed rate with no initial delay: runs at 0, 1000, 2000 ms and so on, on the Timer's
			// own thread.
			timer.scheduleAtFixedRate(new UpdateTimeTask(), 0, 1000);
		}
	}

	public void stopTimer()
	{
		if (null != timer)
		{
			// A cancelled java.util.Timer cannot schedule again, so the field is nulled and the
			// next startTimer creates a fresh one.
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	class UpdateTimeTask extends TimerTask
	{
		@Override
		public void run()
		{
			// The check runs on the timer thread, and the redraw is posted to the UI thread
			// because views may only be touched there.
			if (getParent().isPlaying())
			{
				parent.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						updateDisplay();
					}
				});
			}
		}
	}

	public void updateDisplay()
	{
		setTextContent(buildDisplay());
	}

	@Override
	public void setTextContent(String msg)
	{
		// Every message gets twelve trailing newlines, leaving blank space below the last line of
		// text.
		String defaultMsg = "";
		for (int i = 0; i < 12; i++)
		{
			defaultMsg += "\n";
		}
		scrollContentView.setText(msg + defaultMsg);
	}

	public String buildDisplay()
	{
		return buildDisplay(false);
	}

	public String buildDisplay(boolean audioFormat)
	{
		// Current position in milliseconds; only the visual branch uses it.
		int milis = getParent().currentPosition();
		String out;
		if (!receivedError)
		{
			String title = getParent().currentSongTitle();
			String artist = getParent().currentSongArtist();
			String album = getParent().currentSongAlbum();
			String time;
			if (audioFormat)
			{
				String audioTime = parent.getString(R.string.garleza_music_music_player_time_format_audio);
				// Under an hour the hour placeholder is dropped; otherwise the unit words are
				// inserted after the hour and minute values.
				if (TimeUnit.MILLISECONDS.toHours(getParent().currentSongDuration()) < 1)
				{
					audioTime = audioTime.replace("$h2:", "");
				}
				audioTime = audioTime.replace("$h2:", "$h2 " + parent.getString(R.string.garleza_music_music_player_time_hours) + " ");
				audioTime = audioTime.replace("$m2:", "$m2 " + parent.getString(R.string.garleza_music_music_player_time_minutes) + " ");
				NumberFormat formatter = new DecimalFormat();
				// Spoken time uses only the duration: 3,725,000 ms gives hours 1, minutes 62-60=2
				// and seconds 3725-3720=5, with no zero padding.
				time = audioTime.replace("$h2", "" + TimeUnit.MILLISECONDS.toHours(getParent().currentSongDuration())).replace("$m2", "" + (TimeUnit.MILLISECONDS.toMinutes(getParent().currentSongDuration()) - (TimeUnit.MILLISECONDS.toHours(getParent().currentSongDuration()) * 60))).replace("$s2", "" + formatter.format(TimeUnit.MILLISECONDS.toSeconds(getParent().currentSongDuration()) - (TimeUnit.MILLISECONDS.toMinutes(getParent().currentSongDuration()) * 60)));
			}
			else
			{
				String visualTime = parent.getString(R.string.garleza_music_music_player_time_format);
				if (TimeUnit.MILLISECONDS.toHours(getParent().currentSongDuration()) < 1)
				{
					// Under an hour both hour placeholders go, for position and duration alike.
					visualTime = visualTime.replace("$h1:", "").replace("$h2:", "");
				}
				NumberFormat formatter;

				if (!audioFormat)
				{
					// Pads seconds to two digits while minutes stay unpadded: a position of 65,000
					// ms gives 1 and "05".
					formatter = new DecimalFormat("00");
				}
				else
				{
					formatter = new DecimalFormat();
				}

				time = visualTime.replace("$h1", "" + TimeUnit.MILLISECONDS.toHours(milis)).replace("$m1", "" + (TimeUnit.MILLISECONDS.toMinutes(milis) - (TimeUnit.MILLISECONDS.toHours(milis) * 60))).replace("$s1", "" + formatter.format(TimeUnit.MILLISECONDS.toSeconds(milis) - (TimeUnit.MILLISECONDS.toMinutes(milis) * 60))).replace("$h2", "" + TimeUnit.MILLISECONDS.toHours(getParent().currentSongDuration())).replace("$m2", "" + (TimeUnit.MILLISECONDS.toMinutes(getParent().currentSongDuration()) - (TimeUnit.MILLISECONDS.toHours(getParent().currentSongDuration()) * 60))).replace("$s2", "" + formatter.format(TimeUnit.MILLISECONDS.toSeconds(getParent().currentSongDuration()) - (TimeUnit.MILLISECONDS.toMinutes(getParent().currentSongDuration()) * 60)));
			}
			// Four lines in order: title, artist, album, then the time string.
			out = title + "\n" + artist + "\n" + album + "\n" + time;
		}
		else
		{
			out = parent.getString(R.string.garleza_music_music_player_no_tracks);
		}
		return out;
	}

	@Override
	public void repeatModeChanged(REPEAT_MODE oldMode, REPEAT_MODE newMode)
	{
		// The announcement joins element [1] of the repeat label array and element [1] of the
		// array for the new mode with a space, then updates key ONE.
		String currentRepeatMode = parent.getResources().getStringArray(R.array.garleza_music_music_player_menu_repeat)[1] + " ";
		switch (newMode)
		{
			case NONE:
				currentRepeatMode += parent.getResources().getStringArray(R.array.garleza_music_music_player_menu_disabled)[1];
				break;
			case REPEAT_ONE:
				currentRepeatMode += parent.getResources().getStringArray(R.array.garleza_music_music_player_menu_repeatone)[1];
				break;
			case REPEAT_ALL:
				currentRepeatMode += parent.getResources().getStringArray(R.array.garleza_music_music_player_menu_repeatall)[1];
				break;
		}
		launchAudioTask(52, currentRepeatMode);
		setRepeatModeLabel(newMode);
	}

	@Override
	public void shuffleModeChanged(SHUFFLE_MODE oldMode, SHUFFLE_MODE newMode)
	{
		// NEXT is announced as disabled and SHUFFLE as enabled, then key TWO is updated.
		String currentShuffleMode = parent.getResources().getStringArray(R.array.garleza_music_music_player_menu_shuffle)[1] + " ";
		switch (newMode)
		{
			case NEXT:
				currentShuffleMode += parent.getResources().getStringArray(R.array.garleza_music_music_player_menu_disabled)[1];
				break;
			case SHUFFLE:
				currentShuffleMode += parent.getResources().getStringArray(R.array.garleza_music_music_player_menu_enabled)[1];
				break;
		}
		launchAudioTask(52, currentShuffleMode);
		setShuffleModeLabel(newMode);
	}

	@Override
	public List<NavigationKeyboard> getNavigationKeyboardTypes()
	{
		// YES starts with the same glyph that setPauseLabel sets; onResume then replaces the YES,
		// ONE and TWO labels to match the current state.
		return new NavigationKeyboardBuilder()
				.addKey(KeyboardEventEnum.UP, "\uE04A")
				.addKey(KeyboardEventEnum.YES, "\uE04D")
				.addKey(KeyboardEventEnum.DOWN, "\uE04F")
				.addKey(KeyboardEventEnum.INFOS, "\uE042")
				.addKey(KeyboardEventEnum.ONE, "\uE056")
				.addKey(KeyboardEventEnum.TWO, "\uE052")
				.buildAsList();
	}

	@Override
	public boolean isHideKeyboardOnScrollEnabled()
	{
		// The navigation keyboard stays visible while the text scrolls.
		return false;
	}

	protected void setCorrectNavigationKeyboardLabels()
	{
		setCorrectPlayPauseLabel();
		setCorrectRepeatModeLabel();
		setCorrectShuffleModeLabel();
	}

	protected void setCorrectPlayPauseLabel()
	{
		if (getParent().isPlaying())
		{
			setPauseLabel();
		}
		else
		{
			setPlayLabel();
		}
	}

	protected void setPlayLabel()
	{
		setNavKeyboardCustomLabelForKey(KeyboardEventEnum.YES, "\uE04C");
	}

	protected void setPauseLabel()
	{
		setNavKeyboardCustomLabelForKey(KeyboardEventEnum.YES, "\uE04D");
	}

	protected void setCorrectRepeatModeLabel()
	{
		// Reads the mode from a static field on MusicService rather than from a callback.
		setRepeatModeLabel(MusicService.mRepeatMode);
	}

	protected void setRepeatModeLabel(REPEAT_MODE mode)
	{
		// The initial value is the REPEAT_ALL label, which is why that case leaves it unchanged.
		String label = "\uE052";
		switch (mode)
		{
			case NONE:
				label = "\uE054";
				break;
			case REPEAT_ONE:
				label = "\uE053";
				break;
			case REPEAT_ALL:
				break;
		}
		setNavKeyboardCustomLabelForKey(KeyboardEventEnum.ONE, label);
	}

	protected void setCorrectShuffleModeLabel()
	{
		setShuffleModeLabel(MusicService.mShuffleMode);
	}

	protected void setShuffleModeLabel(SHUFFLE_MODE mode)
	{
		// The initial value is the NEXT label, which is why that case leaves it unchanged.
		String label = "\uE056";
		switch (mode)
		{
			case NEXT:
				break;
			case SHUFFLE:
				label = "\uE055";
				break;
		}
		setNavKeyboardCustomLabelForKey(KeyboardEventEnum.TWO, label);
	}

}
