/*
 * Broadcast receiver whose onReceive does nothing, so any intent delivered to it is accepted and
 * ignored.
 */
package com.garleza.audioreader.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
