/*
 * Plays and stops one ringing alarm. onResume starts a looping player on the alarm stream, plus
 * vibration when the alarm asks for it. Snooze or stop then silences both, hands the id to
 * AlarmsProvider and closes the activity.
 */
package com.garleza.alarm.alarm.ringing;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import com.garleza.alarm.R;
import com.garleza.alarm.alarm.Alarm;
import com.garleza.alarm.alarm.provider.AlarmsProvider;
import com.garleza.display.screen.list.FragmentScreenListMenu;

/**
 * The ringing alarm: loops its ringtone (or the fallback ring) on the alarm stream, vibrates if
 * asked, and offers snooze (rings again in ten minutes) or stop.
 */
public class FragmentRingingAlarm extends FragmentScreenListMenu {

	/**
	 * 10 minutes, that is 600,000 ms.
	 */
	static final long SNOOZE_DELAY = 10 * 60 * 1000L;

	private int alarmId = -1;
	private MediaPlayer player;
	private Vibrator vibrator;

	public FragmentRingingAlarm() {
	}

	public FragmentRingingAlarm(int alarmId) {
		super(R.array.garleza_alarm_menu_ringing_menu, R.layout.layout_list_item, R.array.garleza_alarm_title_fragment_ringing_alarm);
		this.alarmId = alarmId;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs again after each pause, and this guard keeps a second player from starting
		// over the first.
		if (player != null) return;
		Alarm alarm = AlarmsProvider.i().getAlarm(parent.getContentResolver(), alarmId);
		try {
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_ALARM);
			player.setLooping(true);
			Uri alert = alarm == null ? null : alarm.alert;
			if (alert != null) {
				player.setDataSource(parent, alert);
			} else {
				// With no alert URI, the ring packed in the app's raw resources plays instead.
				player.setDataSource(parent, Uri.parse("android.resource://" + parent.getPackageName() + "/" + R.raw.garleza_alarm_fallbackring));
			}
			// Progressive volume starts the player at 0.2 of full volume on both channels.
			if (alarm != null && alarm.incvol) player.setVolume(0.2f, 0.2f);
			player.prepare();
			player.start();
		} catch (Exception e) {
			Log.e("FragmentRingingAlarm", "", e);
		}
		if (alarm != null && alarm.vibrate) {
			vibrator = (Vibrator) parent.getSystemService(Context.VIBRATOR_SERVICE);
			// The pattern waits 500 ms, vibrates 500 ms, and repeats from index 0 until cancelled.
			vibrator.vibrate(new long[] { 500, 500 }, 0);
		}
	}

	private void silence() {
		if (player != null) {
			// The player is cleared after release, so silence can run again from onDestroy after
			// snooze or stop.
			player.release();
			player = null;
		}
		if (vibrator != null) vibrator.cancel();
	}

	public void snooze_alarm() {
		silence();
		AlarmsProvider.i().snoozeAlarm(parent, alarmId, SNOOZE_DELAY);
		parent.finish();
	}

	public void stop_alarm() {
		silence();
		AlarmsProvider.i().alarmRang(parent, alarmId);
		parent.finish();
	}

	@Override
	public void onDestroy() {
		silence();
		super.onDestroy();
	}
}
