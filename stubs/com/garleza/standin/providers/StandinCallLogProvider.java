/*
 * Serves one SQLite calls table for any URI, ignoring the path, so calls/<id> reaches every row,
 * where the platform provider narrows to that id.
 */
package com.garleza.standin.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;

/**
 * Stand-in for the phone's call log provider (authority call_log), which the host test
 * environment lacks: the calls table of CallLog.Calls, kept in SQLite.
 */
public class StandinCallLogProvider extends ContentProvider {

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "standin_calllog.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, duration INTEGER,"
						+ " type INTEGER, new INTEGER DEFAULT 1, name TEXT, numbertype INTEGER, numberlabel TEXT, is_read INTEGER DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = helper.getReadableDatabase().query("calls", projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), CallLog.Calls.CONTENT_URI);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert("calls", null, values);
		getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
		return Uri.withAppendedPath(CallLog.Calls.CONTENT_URI, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int n = helper.getWritableDatabase().update("calls", values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int n = helper.getWritableDatabase().delete("calls", selection, selectionArgs);
		getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
		return n;
	}

	@Override
	public String getType(Uri uri) {
		// Null for any URI, where the platform gives the calls MIME types.
		return null;
	}
}
