/*
 * Shows calendar reminders forwarded by AlertReceiver by opening CalendarAlertActivity, holding
 * them back while a call is ringing or active. onStartCommand retargets each incoming intent at
 * the activity. If the phone is busy, the intent goes into a queue; otherwise stored preferences
 * decide whether a ringtone and vibration accompany it before the activity starts. A phone-state
 * receiver, registered in onCreate and unregistered in onDestroy, starts every queued intent once
 * the state returns to idle, without sound or vibration.
 */
package com.garleza.calendar.alerts;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.garleza.calendar.CalendarAlertActivity;
import com.garleza.sounds.NotificationPlayer;

import java.util.LinkedList;

public class AlertServiceManager extends Service {

	/**
	 * Reminders deferred during a call; onStartCommand fills it and the phone-state receiver
	 * drains it.
	 */
	private LinkedList<Intent> queue = new LinkedList<Intent>();

	private NotificationPlayer player = null;

	/**
	 * Created lazily on first use and kept for the rest of the service's lifetime.
	 */
	private NotificationPlayer getPlayerInstance() {
		if (player == null)
			player = new NotificationPlayer("AlertServiceManager");

		return player;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent leaves nothing to show, so the service stops and asks not to be restarted.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}

		Log.d("AlertServiceManager", "action=" + intent.getAction());

		if (intent.getAction() != null
				&& intent.getAction().equals("com.garleza.intent.ALERT_SERVICE")) {
			if (intent.hasExtra("action")) {
				// The same intent object is reused: its action becomes the original broadcast
				// action carried in the "action" extra, and its target becomes the alert activity.
				intent.setAction(intent.getExtras().getString("action"));
				intent.setClass(AlertServiceManager.this, CalendarAlertActivity.class);

				TelephonyManager tm = (TelephonyManager) AlertServiceManager.this
						.getSystemService(Context.TELEPHONY_SERVICE);
				int callState = tm.getCallState();

				if (callState == TelephonyManager.CALL_STATE_RINGING || callState == TelephonyManager.CALL_STATE_OFFHOOK) {
					queue.add(intent);
				} else {
					SharedPreferences prefs = getSharedPreferences("calendar_preference", Context.MODE_PRIVATE);
					boolean showReminder = prefs.getBoolean("status_enabled_preference", false);
					boolean vibrate = prefs.getBoolean("vibrate_preference", false);
					String ringtoneStr = prefs.getString("song_notif_preference", null);
					
					

					// This preference gates only sound and vibration; the activity below starts
					// either way.
					if (showReminder){
						if (!TextUtils.isEmpty(ringtoneStr)) {
							Uri ringtone = Uri.parse(ringtoneStr);
							getPlayerInstance().play(this, ringtone, false, AudioManager.STREAM_NOTIFICATION, 0.5F);
							// Playback is cut off after 5000 ms.
							getPlayerInstance().scheduleStop(5000L);
						}
						
						if (vibrate) {
							Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
							// Wait 0 ms, vibrate 500 ms, pause 300 ms, then vibrate 500 ms.
							long[] pattern = { 0, 500, 300, 500 };
							vibrator.vibrate(pattern, -1); // Vibrate once
						}
					}

					startActivity(intent);
				}

			}
		}

		return START_STICKY;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		IntentFilter intentFilter = new IntentFilter("android.intent.action.PHONE_STATE");
		registerReceiver(receiver, intentFilter);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction() != null && intent.getAction().equals("android.intent.action.PHONE_STATE")) {
				String phone_state_extra = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);

				// Queued reminders start in the order they arrived, and the queue is then emptied
				// so that none is shown twice.
				if (phone_state_extra.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
					if (queue.size() > 0) {
						for (Intent i : queue) {
							startActivity(i);
						}

						queue.clear();
					}
				}
			}
		}
	};
}
