package com.garleza.alarm.mainutils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

/** Ringtone URIs saved as strings, and their shown names. */
public class UriUtils {

	public static Uri getUriFromRingtoneStringPath(String path) {
		return TextUtils.isEmpty(path) ? null : Uri.parse(path);
	}

	/** The ringtone's title, or null when there is no such ringtone. */
	public static String getRingtoneName(Context context, Uri uri) {
		if (uri == null) return null;
		Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
		return ringtone == null ? null : ringtone.getTitle(context);
	}
}
