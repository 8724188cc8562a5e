package com.garleza.launcher.gridlauncher.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.util.Log;

import com.garleza.launcher.gridlauncher.model.GridItem;
import com.garleza.launcher.gridlauncher.model.GridItemApplication;

/**
 * Unread counts shown as a bubble on the grid cells: missed calls on the call log, unread SMS and
 * MMS on the messages app. The counts are read from the system providers on each resume of the
 * home; the grid's drawing threads read them from here.
 */
public class NotificationCounterManager {

	private static final String TAG = NotificationCounterManager.class.getSimpleName();
	private static final NotificationCounterManager INSTANCE = new NotificationCounterManager();

	static final String CALLLOG_ACTIVITY = "com.garleza.calllog.GarlezaCallLog";
	static final String SMS_ACTIVITY = "com.garleza.sms.GarlezaSms";

	private Context context = null;
	private volatile int missedCalls = 0;
	private volatile int unreadMessages = 0;

	public static NotificationCounterManager i() {
		return INSTANCE;
	}

	private NotificationCounterManager() {
	}

	public void actionOnCreate(Context context) {
		this.context = context.getApplicationContext();
	}

	public void actionOnCreateView() {
		// The counts are read on resume, when the grid is about to be drawn.
	}

	public void actionOnResume() {
		if (context != null) {
			missedCalls = count(CallLog.Calls.CONTENT_URI, CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
					new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE), "1"});
			unreadMessages = count(Uri.parse("content://sms/inbox"), "read = ?", new String[]{"0"})
					+ count(Uri.parse("content://mms/inbox"), "read = ?", new String[]{"0"});
		}
	}

	public void actionOnPause() {
		// Nothing is watched while the home is hidden; the next resume reads the counts again.
	}

	public void actionOnDestroy() {
		missedCalls = 0;
		unreadMessages = 0;
	}

	/**
	 * The count to show on the cell of the given item, 0 for none.
	 */
	public int getNotificationCount(GridItem gridItem) {
		if (gridItem instanceof GridItemApplication) {
			String activityName = ((GridItemApplication) gridItem).getActivityName();
			if (CALLLOG_ACTIVITY.equals(activityName)) {
				return missedCalls;
			}
			if (SMS_ACTIVITY.equals(activityName)) {
				return unreadMessages;
			}
		}
		return 0;
	}

	private int count(Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
			return cursor != null ? cursor.getCount() : 0;
		} catch (RuntimeException e) {
			// No such provider, or no permission to read it: no bubble.
			Log.w(TAG, "count: " + uri, e);
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
