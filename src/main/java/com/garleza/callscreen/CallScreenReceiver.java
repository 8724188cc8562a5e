/*
 * Starts CallScreenService on any broadcast it receives, whatever the intent's action; a later
 * broadcast just sends another start command.
 */
package com.garleza.callscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CallScreenReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		context.startService(new Intent(context, CallScreenService.class));
	}

}
