package com.garleza.music.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.garleza.music.MusicService;

/**
 * BroadcastReceiver that will receive several different music
 * actions and handle them.
 *
 */
public class MusicIntentReceiver extends BroadcastReceiver
{
	
	/** The previous click. */
	private static long previousClick = 0;
	
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY))
		{
			// Pause if the headphones have been removed
			startService(context, "com.garleza.music.action.PAUSE");
		}
		else if (intent.getAction().equals(android.content.Intent.ACTION_MEDIA_BUTTON))
		{
			// Handle the media button
			KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
			// Only ACTION_DOWN is handled, so the release of the same press does not count as a
			// second click.
			if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) return;

			switch (keyEvent.getKeyCode()) {
				case KeyEvent.KEYCODE_HEADSETHOOK:
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					// A second press within 500 ms skips to the next track
					if (System.currentTimeMillis() - previousClick < 500)
						startService(context, "com.garleza.music.action.SKIP");
					else
						startService(context, "com.garleza.music.action.TOGGLE_PLAYBACK");
					// The time is stored after every press, including one that skipped. The field
					// is static, so it carries over between receiver instances. With presses at 0,
					// 300 and 700 ms, the second press skips (300 < 500) and so does the third
					// (400 < 500).
					previousClick = System.currentTimeMillis();
					break;

				case KeyEvent.KEYCODE_MEDIA_PLAY:
					startService(context, "com.garleza.music.action.PLAY");
					break;

				case KeyEvent.KEYCODE_MEDIA_PAUSE:
					startService(context, "com.garleza.music.action.PAUSE");
					break;

				case KeyEvent.KEYCODE_MEDIA_STOP:
					startService(context, "com.garleza.music.action.STOP");
					break;

				case KeyEvent.KEYCODE_MEDIA_NEXT:
					startService(context, "com.garleza.music.action.SKIP");
					break;

				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					startService(context, "com.garleza.music.action.REWIND");
					break;
			}
		}
	}
	
	/**
	 * Start service.
	 *
	 * @param context
	 *            the context
	 * @param action
	 *            the action
	 */
	protected void startService(Context context, String action)
	{
		// An explicit Intent, so only MusicService receives the action.
		context.startService(new Intent(action, null, context, MusicService.class));
	}

}
