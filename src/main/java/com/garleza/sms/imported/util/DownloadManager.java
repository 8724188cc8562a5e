/*
 * Holds the MMS download state values written to the st column and reads the auto-retrieve
 * preference. The single instance exists only after init, so getInstance returns null before that
 * and callers check for it.
 */
package com.garleza.sms.imported.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * Download state of pending MMS (the "st" column) and the auto-retrieve setting.
 */
public class DownloadManager {
    public static final int STATE_UNSTARTED = 128;
    public static final int STATE_DOWNLOADING = 129;
    public static final int STATE_TRANSIENT_FAILURE = 130;
    public static final int STATE_PERMANENT_FAILURE = 135;
    public static final int STATE_PRE_DOWNLOADING = 136;
    /**
     * Bit added to a state to mark the download deferred; MessageItem masks it off.
     */
    public static final int DEFERRED_MASK = 0x04;

    private static DownloadManager sInstance;
    private final Context mContext;

    private DownloadManager(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        sInstance = new DownloadManager(context);
    }

    public static DownloadManager getInstance() {
        return sInstance;
    }

    public boolean isAuto() {
        // Auto-retrieve is on unless the user has turned it off.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("pref_key_mms_auto_retrieval", true);
    }

    public void markState(Uri uri, int state) {
        ContentValues values = new ContentValues(1);
        values.put("st", state);
        mContext.getContentResolver().update(uri, values, null, null);
    }
}
