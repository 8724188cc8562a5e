/*
 * Handles the calendar provider's event-reminder broadcast and forwards it to AlertServiceManager.
 * It does so only when the calendar alerts table holds a row whose alarm time equals the last path
 * segment of the broadcast's data URI. The forwarded intent carries that time as "alarmTime" and
 * the original broadcast action as "action".
 */
package com.garleza.calendar.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import java.util.List;

public class AlertReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("AlertReceiverGarleza", "action=" + intent.getAction());
		String action = intent.getAction();
		if (CalendarContract.ACTION_EVENT_REMINDER.equals(action)) {

			Intent serviceIntent = new Intent(
					"com.garleza.intent.ALERT_SERVICE").setClass(context, AlertServiceManager.class);

			Uri uri = intent.getData();
			Log.d("AlertReceiverGarleza", "uri=" + uri);
			if (uri != null) {
				// "-1" marks a URI with no path segments; existAlarm rejects it, so nothing is
				// started.
				String alarmTime = "-1";
				List<String> path = uri.getPathSegments();
				if (!path.isEmpty()) {
					alarmTime = uri.getLastPathSegment();
					serviceIntent.putExtra("alarmTime", alarmTime);
				}

				if (existAlarm(context, alarmTime)) {
					serviceIntent.putExtra("action", action);
					serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startService(serviceIntent);
				}
			}
		}
	}

	private boolean existAlarm(Context context, String alarmTime) {
		if (alarmTime.equals("-1"))
			return false;

		// Only the row count matters here; the single TITLE column keeps the query narrow. The
		// cursor is closed on both outcomes.
		Cursor cursor = context.getContentResolver().query(CalendarContract.CalendarAlerts.CONTENT_URI,
				new String[] { CalendarContract.CalendarAlerts.TITLE },
				CalendarContract.CalendarAlerts.ALARM_TIME + "=?", new String[] { alarmTime }, null);

		if (cursor != null) {
			int count = cursor.getCount();

			if (count > 0) {
				cursor.close();
				return true;
			}

			cursor.close();
		}
		return false;
	}
}
