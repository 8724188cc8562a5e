/*
 * Plays at most one sound at a time through the MediaPlayer held in mPlayer, guarded by this
 * object's lock. play and stop are synchronized, and scheduleStop posts stop to a main-thread
 * handler. Every stop removes all pending handler callbacks, so a later play cancels any stop
 * scheduled earlier.
 */
package com.garleza.sms.imported.transaction;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Plays one notification sound at a time and stops it on request or after a delay.
 */
public class NotificationPlayer {
    private final String mTag;
    /**
     * Bound to the main looper, so delayed stops run on the main thread whichever thread scheduled
     * them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;

    public NotificationPlayer(String tag) {
        mTag = tag;
    }

    public synchronized void play(Context context, Uri uri, boolean looping, int stream, float volume) {
        stop();
        try {
            MediaPlayer player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(stream).build());
            player.setDataSource(context, uri);
            player.setLooping(looping);
            player.setVolume(volume, volume);
            player.prepare();
            player.start();
            mPlayer = player;
        } catch (Exception e) {
            // On failure mPlayer stays null, since the stop call at the start already released the
            // previous player.
            Log.w(mTag, "error playing " + uri, e);
        }
    }

    public synchronized void stop() {
        mHandler.removeCallbacksAndMessages(null);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void scheduleStop(int delayMs) {
        mHandler.postDelayed(this::stop, delayMs);
    }
}
