package com.garleza.alarm.alarm.ringing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garleza.alarm.alarm.provider.AlarmsProvider;

/** Invoked by AlarmManager when an alarm is due: opens the ringing screen for it. */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent ring = new Intent(context, AlarmRingingActivity.class);
		ring.putExtra(AlarmsProvider.EXTRA_ID, intent.getIntExtra(AlarmsProvider.EXTRA_ID, -1));
		ring.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(ring);
	}
}
