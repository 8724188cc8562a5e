/*
 * Receives a broadcast and passes its context and intent to AnalyticsWrapper.trackCampaignReferrer
 * for campaign referrer tracking.
 */
package com.garleza.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferrerReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		AnalyticsWrapper.trackCampaignReferrer(context, intent);
	}
}
