/*
 * Shows, updates or removes the app's single playback notification for the current station. Both
 * methods use the same fixed id, so each notify replaces the previous notification and clear
 * removes it. A paused state outside the background player state removes the notification; other
 * states build one with the station name, a localized status line, a play/pause button aimed at
 * MediaplayerService and a tap action opening GarlezaRadioActivity.
 */
package com.garleza.radio.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.garleza.radio.R;
import com.garleza.radio.GarlezaRadioActivity;
import com.garleza.radio.service.MediaplayerService;

public class RadioNotificationManager {

    // States: 0 = playing, 1 and 2 = paused, 3 = loading
    public static void showOrUpdate (Context context, RadioItem item, int state, boolean isInBackgroundPlayerState) {

            // A null item leaves any existing notification as it is.
            if (item != null) {
                // Must equal the id in clear, or clear would not remove what is posted here.
                int notificationId = 564984513;

                String action = null;
                // Each status text is the first entry of a string-array resource; a state outside
                // 0 to 3 leaves action null, so the notification shows no status text.
                if (state == 3) {
                    action = context.getResources().getStringArray(R.array.garleza_radio_text_loading)[0];
                } else if ((state == 1) ||
                           (state == 2)) {
                    action = context.getResources().getStringArray(R.array.garleza_radio_text_paused)[0];
                } else if (state == 0) {
                    action = context.getResources().getStringArray(R.array.garleza_radio_text_playing)[0];
                }

                // When paused and not in the background player state, the notification is removed
                // instead of showing a paused entry.
                if (!isInBackgroundPlayerState &&
                    ((state == 1) ||
                      (state == 2))) {

                    RadioNotificationManager.clear(context);

                } else {

                    // Explicit intent to MediaplayerService carrying this action string, so the
                    // button press goes to the service rather than an activity.
                    Intent playPauseIntent = new Intent("com.garleza.radio.PLAY_PAUSE_ACTION_FROM_NOTIFICATION",
                                                            null,
                                                            context,
                                                            MediaplayerService.class);
                    PendingIntent playPausePendingIntent = PendingIntent.getService(context,
                                                                                    0,
                                                                                    playPauseIntent,
                                                                                    0);

                    // The custom action lets GarlezaRadioActivity tell a notification tap apart
                    // from a normal launch.
                    Intent contentIntent = new Intent(context, GarlezaRadioActivity.class);
                    contentIntent.setAction("com.garleza.action.LAUNCH_RADIO_ON_PLAYER");
                    PendingIntent contentPendingIntent = PendingIntent.getActivity(context,
                                                                                    0,
                                                                                    contentIntent,
                                                                                    0);

                    // Loading counts as playing, so state 3 shows the pause icon and "Pause"
                    // label, while states 1 and 2 show "Play".
                    boolean isPlaying = ((state == 0) ||
                                         (state == 3));

                    NotificationCompat.Builder builder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.garleza_radio_radio)
                                    .setContentTitle(item.getName())
                                    .setContentText(action)
                                    .addAction(isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                                                isPlaying ? "Pause" : "Play",
                                                playPausePendingIntent)
                                    .setContentIntent(contentPendingIntent);
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(notificationId, builder.build());

                }

            }
    }

    /**
     * Uses the same fixed id as showOrUpdate so this cancels that notification.
     */
    public static void clear (Context context) {
        int notificationId = 564984513;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

}
