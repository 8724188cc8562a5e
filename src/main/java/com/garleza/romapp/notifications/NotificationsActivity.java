/*
 * Builds the notification screen from the launching intent's extras and hands one
 * FragmentNotifyMessage to the base activity.
 */
package com.garleza.romapp.notifications;

import com.garleza.SkeletonActivity;

public class NotificationsActivity
	extends SkeletonActivity
{
	@Override
	public void initializeContentFragments()
	{
		String messageDisplay = "";
		String messageAudio = "";
		if(getIntent() != null && getIntent().getExtras() != null)
		{
			if(getIntent().getExtras().containsKey("com.garleza.extra.NOTIFY_MESSAGE_CONTENT"))
			{
				messageDisplay = getIntent().getExtras().getString("com.garleza.extra.NOTIFY_MESSAGE_CONTENT");
				// The audio text defaults to the displayed text and the audio extra below
				// overrides it; with neither extra present both stay empty.
				messageAudio = messageDisplay;
			}
			if(getIntent().getExtras().containsKey("com.garleza.extra.NOTIFY_MESSAGE_CONTENT_AUDIO"))
			{
				messageAudio = getIntent().getExtras().getString("com.garleza.extra.NOTIFY_MESSAGE_CONTENT_AUDIO");
			}
		}
		setupFragments(new FragmentNotifyMessage(messageDisplay, messageAudio));
	}

	@Override
	public String getTrackedAppName()
	{
		return null;
	}

}
