/*
 * Turns a received SMS or MMS broadcast into one notification and a request to play its sound. SMS
 * intents give "sender: text", MMS push intents give a fixed string, and other actions do nothing.
 * Every notification uses one fixed id, so a new message replaces the previous notification and
 * cancelNotification removes it.
 */
package com.garleza.sms.utilities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.garleza.sms.R;

/**
 * The new-message notification: posted for a delivered SMS or MMS when notifications are on in
 * the SMS settings, with the chosen sound and vibration played by MessageNotificationService.
 */
public class SmsMmsAndroidNotification {
	private static final int NOTIFICATION_ID = 123;

	private final Context mContext;
	private final Intent mIntent;

	public SmsMmsAndroidNotification(Context context, Intent intent) {
		mContext = context;
		mIntent = intent;
	}

	public void start() {
		String action = mIntent.getAction();
		String text;
		if (Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals(action) || Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)) {
			SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(mIntent);
			// A multipart SMS arrives as several messages; their bodies are joined in order and
			// the sender is taken from the first.
			if (msgs == null || msgs.length == 0 || msgs[0] == null) return;
			StringBuilder body = new StringBuilder();
			for (SmsMessage m : msgs) body.append(m.getDisplayMessageBody());
			text = SmsHelper.getNameByNum(msgs[0].getDisplayOriginatingAddress(), mContext, true) + ": " + body;
		} else if (Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION.equals(action) || Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION.equals(action)) {
			text = mContext.getString(R.string.garleza_sms_new_notification_mms);
		} else {
			return;
		}
		SharedPreferences prefs = mContext.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE);
		// Checked after the text is built; when notifications are off, nothing is posted and no
		// sound is requested.
		if (!prefs.getBoolean("status_enabled_preference", SmsMmsConstants.DEFAULT_SDK_VALUE)) return;

		// Tapping the notification opens the messaging activity in a new task, and auto-cancel
		// removes the notification.
		Intent open = new Intent().setClassName(mContext, "com.garleza.sms.GarlezaSms").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification = new Notification.Builder(mContext)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(mContext.getString(R.string.garleza_sms_app_name))
				.setContentText(text)
				.setTicker(text)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(mContext, 0, open, PendingIntent.FLAG_IMMUTABLE))
				.build();
		((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);

		Intent play = new Intent("com.garleza.action.PLAY_NOTIFICATION").setPackage(mContext.getPackageName());
		String sound = prefs.getString("song_notif_preference", null);
		// Without a saved sound the extra is left out entirely, rather than passed as null.
		if (sound != null) play.putExtra("com.garleza.extra.EXTRA_URI_PATH", sound);
		play.putExtra("com.garleza.extra.EXTRA_VIBRATE", prefs.getBoolean("vibrate_preference", SmsMmsConstants.DEFAULT_SDK_VALUE));
		mContext.startService(play);
	}

	public static void cancelNotification(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}
}
