/*
 * Posts one media notification for the music service. It has previous, play/pause and next actions
 * that send intents to MusicService, and tapping it opens GarlezaMusicActivity. A single fixed id
 * means each post replaces the last one, and clear cancels it. A paused or stopped player keeps
 * its notification only if the static activity-on-top flag or the "Background_Enable" preference
 * is set.
 */
package com.garleza.music.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.garleza.music.MusicService;
import com.garleza.music.R;
import com.garleza.music.GarlezaMusicActivity;

/**
 * Manage The Notification for the Music Service
 */
public class MusicNotificationManager {
	
	/**
	 * The Notification id
	 */
	private static final int NOTIFICATION_ID = 687654124;
	
	/**
	 * True if The Activity is actually On top
	 */
	private static boolean activityOnTop = false;

	/**
	 * Change the activity on top state
	 * @param activityOnTop
	 */
	public static void setActivityOnTop(boolean activityOnTop) {
		// This is static state shared by every caller and starts as false until it is set from
		// outside.
		MusicNotificationManager.activityOnTop = activityOnTop;
	}
	
	private static boolean isBackgroundEnabled(Context context)
	{
		// Same preference file and key that the player menu's background toggle writes.
		SharedPreferences prefs = context.getSharedPreferences("GarlezaMusic_SharedPreferences", Context.MODE_PRIVATE);
		return prefs.getBoolean("Background_Enable", false);
	}

	/**
	 * Show or Update the Notification with new data
	 * @param context
	 * @param title
	 * @param artist
	 * @param album
	 * @param state
	 */
	public static void showOrUpdate(Context context, String title, String artist, String album, MusicService.State state) {

		// Example: the state is Paused, the activity is not on top and background is disabled, so
		// the notification is removed. If any of those conditions differs, it stays and shows the
		// play action.
		if ((state == MusicService.State.Paused || state == MusicService.State.Stopped) && !activityOnTop && !isBackgroundEnabled(context))
		{
			clear(context);
			return;
		}

		// With title, artist and album all empty there is nothing to display, and any existing
		// notification is left as it is.
		if (TextUtils.isEmpty(title) && TextUtils.isEmpty(artist) && TextUtils.isEmpty(album)) return;
		Intent playPauseMediaIntent = new Intent("com.garleza.music.action.TOGGLE_PLAYBACK", null,
				context, MusicService.class);
		Intent nextMediaIntent = new Intent("com.garleza.music.action.SKIP", null,
				context, MusicService.class);
		Intent prevMediaIntent = new Intent("com.garleza.music.action.REWIND", null,
				context, MusicService.class);
		Intent contentIntent = new Intent(context, GarlezaMusicActivity.class);
		// The middle action follows the state: Playing shows the pause icon and label, and every
		// other state shows play. The three service PendingIntents share request code 0 but differ
		// in action, so they stay distinct.
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.garleza_music_music)
					.setContentTitle(title)
					.setContentText(artist)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(artist + "\n" + album))
					.addAction(android.R.drawable.ic_media_previous, context.getString(R.string.garleza_music_music_player_prev_label_display), PendingIntent.getService(context, 0, prevMediaIntent, 0))
					.addAction(state== MusicService.State.Playing?android.R.drawable.ic_media_pause:android.R.drawable.ic_media_play, state==MusicService.State.Playing?context.getString(R.string.garleza_music_music_player_pause_label_display):context.getString(R.string.garleza_music_music_player_playing_label_display), PendingIntent.getService(context, 0, playPauseMediaIntent, 0))
					.addAction(android.R.drawable.ic_media_next, context.getString(R.string.garleza_music_music_player_next_label_display), PendingIntent.getService(context, 0, nextMediaIntent, 0))
							.setContentIntent(PendingIntent.getActivity(context, 0, contentIntent, 0));
		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reusing NOTIFICATION_ID updates the existing notification in place instead of adding
		// another.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * Cancel the Notification
	 * @param context
	 */
	public static void clear(Context context) {
		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(NOTIFICATION_ID);
	}
}
