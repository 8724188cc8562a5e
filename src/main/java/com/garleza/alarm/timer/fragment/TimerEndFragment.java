/*
 * Shows the screen that appears when a countdown timer ends, waking the device and ringing until
 * the user dismisses it. onCreate lets the window appear over the lock screen and turn the screen
 * on. It then registers a screen-off receiver, cancels the pending TimerReceiver alarm and clears
 * the saved start and pause preferences. onResume holds a wake lock, speaks instructions and
 * starts the saved ringtone through an asynchronously prepared, looping MediaPlayer, unless the
 * screen has already gone off, in which case it asks the parent to finish. The mPlayer, wakelock
 * and PLAY_RINGTONE fields are shared with the receiver and player callbacks, and onStop releases
 * the lock and the player.
 */
package com.garleza.alarm.timer.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.garleza.alarm.R;
import com.garleza.alarm.mainutils.ClockPreferences;
import com.garleza.alarm.mainutils.UriUtils;
import com.garleza.alarm.timer.TimerReceiver;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.keyboard.FragmentKeyboard.NavigationKeyboard;
import com.garleza.display.keyboard.FragmentKeyboard.NavigationKeyboardBuilder;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.gestures.GarlezaGesturesDetector;

import java.io.IOException;
import java.util.List;

public class TimerEndFragment extends FragmentScreenScrollTextView {
	/**
	 * Acquired in awakeScreen and released by releaseScreen, both from onStop and from the
	 * screen-off receiver.
	 */
	private PowerManager.WakeLock        wakelock        = null;
	/**
	 * The only live player; the player callbacks compare their argument against it so that events
	 * from an already released player are ignored.
	 */
	private MediaPlayer                  mPlayer         = null;
	private final int                    ringtoneType;
	/**
	 * Starts true and is set false by the screen-off receiver, so a later onResume finishes the
	 * screen instead of ringing again.
	 */
	private boolean                      PLAY_RINGTONE;
	/**
	 * Created lazily by getScreenOffReceiver so that registration and unregistration use the same
	 * instance.
	 */
	private BroadcastReceiver            receiver;

	public TimerEndFragment() {
		super();
		ringtoneType  = RingtoneManager.TYPE_ALARM;
		PLAY_RINGTONE = true;
		receiver      = null;
	}

	public TimerEndFragment(int title) {
		super(title);
		ringtoneType  = RingtoneManager.TYPE_ALARM;
		PLAY_RINGTONE = true;
		receiver      = null;
	}

	public static TimerEndFragment createInstance(Context context) {
		return new TimerEndFragment(R.array.garleza_alarm_timer_end_title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		scrollContentView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The flags are added before super.onCreate so the window can show over the keyguard and
		// wake the screen when the timer fires on a locked device.
		this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
				                                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED  |
				                                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON    |
				                                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
				);
		super.onCreate(savedInstanceState);
		// These steps run in sequence inside one try, so an exception in any of them is printed
		// and the remaining steps are skipped.
		try {
			this.registerScreenOffAction();
			this.stopTimerAlarm();
			this.setPauseModeOff();
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		this.awakeScreen();
		this.setTextContent(this.getString(R.string.garleza_alarm_timer_label_end));
		this.speelRuleOfUses();
		/**
		 * Play sound
		 */
		if(PLAY_RINGTONE) {
			this.playAlarmRingtone();
		}else{
			parent.finishCurrentFragment();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("TAG", "START");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("TAG", "PAUSE");
	}

	@Override
	public void onStop() {
		Log.d("TAG", "STOP");
				// Releasing here stops the ringing and lets the screen sleep whenever the fragment
				// is no longer visible.
				this.releaseScreen();
		this.releaseMediaPlayer();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.d("TAG", "DESTROY");
		// Unregistering works only because getScreenOffReceiver returns the cached instance that
		// was registered in onCreate.
		this.getActivity().unregisterReceiver(this.getScreenOffReceiver());
		super.onDestroy();
	}

	/*
	* Handle case where screen is off
	*/
	private void registerScreenOffAction(){
		/**
		 * Register intent filter
		 */
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		this.getActivity().registerReceiver(getScreenOffReceiver(), filter);
	}

	/**
	 * Caches the receiver on first use; a new instance here would make unregisterReceiver in
	 * onDestroy fail.
	 */
	private BroadcastReceiver getScreenOffReceiver() {
		if(receiver == null){
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
						Log.d("TimerEndFragment", "ACTION_SCREEN_OFF");
						PLAY_RINGTONE = false;
						releaseScreen();
						releaseMediaPlayer();
					}
				}
			};
		}
		return receiver;
	}

	@Override
	public void onClick(GarlezaGesturesDetector detector, int nbFinger) {
		this.vibrate();
		super.onClick(detector, nbFinger);
		this.speelRuleOfUses();
	}

	private void speelRuleOfUses() {
		this.launchAudioTask(52,
		                     this.getString(R.string.garleza_alarm_timer_end_audio_message),
		                     true,
		                     true,
		                     false
		);
	}

	@Override
	public void handleKeyEvent(KeyboardEventEnum event) {
		// Any key silences the ringtone before the event is dispatched.
		this.releaseMediaPlayer();
		switch(event){
			// YES is forwarded as NO, so confirming also dismisses the screen.
			case YES:
				super.handleKeyEvent(KeyboardEventEnum.NO);
				break;
			default:
				super.handleKeyEvent(event);
		}
	}

	@Override
	public List<NavigationKeyboard> getNavigationKeyboardTypes() {
		// Offers a single NO key, the same event that YES is mapped to in handleKeyEvent.
		return new NavigationKeyboardBuilder().addKey(KeyboardEventEnum.NO, "\ue041")
				.buildAsList();
	}

	/**
	 * Reads the ringtone path stored under "ringtone_saved" in SHARED_CLOCK; if the resolved Uri
	 * is null, playSound returns and nothing plays.
	 */
	private void playAlarmRingtone() {
		/**
		 * Get RingTone from Preferences
		 */
		String uriData       = ClockPreferences.getDataSave(this.getCurrentContext(), "SHARED_CLOCK", "ringtone_saved");
		Uri   ringTone       = UriUtils.getUriFromRingtoneStringPath(uriData);
		this.playSound(ringTone);
	}

	/**
	 * Releases any earlier player so that at most one exists. Playback starts only from the
	 * prepared callback, and every setup exception releases and nulls the player, leaving the
	 * screen silent.
	 */
	protected void playSound(Uri alert) {
		if (alert != null) {
			if(mPlayer != null){
				mPlayer.release();
				mPlayer=null;
			}
			try {
				mPlayer = new MediaPlayer();
				mPlayer.reset();
				// Looping keeps the alarm sounding until a key, screen-off or onStop releases the
				// player.
				mPlayer.setLooping(true);
				// The alarm stream makes the volume follow the device alarm volume rather than the
				// media volume.
				mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mPlayer.setDataSource(this.parent, alert);
				mPlayer.setOnErrorListener(this.getErrorListenerForMediaPlayer());
				mPlayer.setOnPreparedListener(this.getPreparedListenerForMediaPlayer());
				// The asynchronous prepare keeps loading off the calling thread, and start is
				// called from the prepared listener.
				mPlayer.prepareAsync();
			} catch (IllegalArgumentException e) {
				Log.e("playSound", "IllegalArgumentException + " + e);
				if(mPlayer != null){
					mPlayer.release();
					mPlayer = null;
				}
			} catch (SecurityException e) {
				Log.e("playSound", "SecurityException + "  + e);
				if(mPlayer != null){
					mPlayer.release();
					mPlayer = null;
				}
			} catch (IllegalStateException e) {
				Log.e("playSound", "IllegalStateException + " + e);
				if(mPlayer != null){
					mPlayer.release();
					mPlayer = null;
				}
			} catch (IOException e) {
				Log.e("playSound", "IOException + " + e);
				if(mPlayer != null){
					mPlayer.release();
					mPlayer = null;
				}
			}
		}
	}

	/**
	 * This method can be called any number of times; it is used from onStop, key handling, the
	 * screen-off receiver and the error listener.
	 */
	public void releaseMediaPlayer(){
		if(mPlayer != null){
			mPlayer.release();
			mPlayer=null;
		}
	}

	/**
	 * Returns true so MediaPlayer treats the error as handled and skips the completion callback.
	 * For the current player, every error code ends with the player released and set to null.
	 */
	private OnErrorListener getErrorListenerForMediaPlayer() {
		return new OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				boolean errorWasHandled = true;
				if(mp == mPlayer && mPlayer != null){
					switch(what){
						case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
							break;
						case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
							releaseMediaPlayer();
							break;
						case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
							break;
						case MediaPlayer.MEDIA_ERROR_UNKNOWN:
							releaseMediaPlayer();
							break;
						case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
							break;
					}
					if(mPlayer != null){
						mPlayer.release();
						mPlayer = null;
					}
				}
				return errorWasHandled;
			}
		};
	}

	private OnPreparedListener getPreparedListenerForMediaPlayer() {
		return new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Prevents starting a player that was replaced or released while it was preparing.
				if(mp != null && mp == mPlayer){
					mPlayer.start();
				}
			}
		};
	}

	private void stopTimerAlarm() {
		Intent intent = new Intent(this.getCurrentContext(), TimerReceiver.class);
		// AlarmManager.cancel removes any alarm whose PendingIntent matches this one, meaning the
		// same TimerReceiver intent with request code 0.
		PendingIntent sender = PendingIntent.getBroadcast(this.getCurrentContext(), 0, intent, 0);
		/**
		 * Cancel Alarm
		 */
		AlarmManager am = (AlarmManager) this.getCurrentContext().getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		/**
		 * Save Info in shared preferences
		 */
		ClockPreferences.saveData(this.getCurrentContext(),
		                          "SHARED_CLOCK",
		                          "timer_start_saved",
		                          null
		);
	}

	private void setPauseModeOff() {
		// Clears the saved pause status so the timer is no longer treated as paused.
		ClockPreferences.saveData(this.getCurrentContext(),
		                          "SHARED_CLOCK",
		                          "timer_pause_status",
		                          null
		);
	}

	@SuppressWarnings("deprecation")
	private void awakeScreen() {
		PowerManager pm = (PowerManager) parent.getSystemService(Context.POWER_SERVICE);
		// A new lock is created only when none is held, so repeated onResume calls don't stack
		// locks.
		if(wakelock == null || !wakelock.isHeld()){
			// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
			// ON_AFTER_RELEASE keeps it lit briefly after release.
			wakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK|
					                  PowerManager.ACQUIRE_CAUSES_WAKEUP|
					                  PowerManager.ON_AFTER_RELEASE,
					                  "DynamicTimerFragment"
					);
			wakelock.acquire();
		}
	}

	private void releaseScreen() {
		// The isHeld check matters because releasing a lock that is not held throws a
		// RuntimeException.
		if(wakelock != null && wakelock.isHeld()){
			wakelock.release();
		}
	}

}
