/*
 * Stand-in for the platform's Telephony carriers provider (content://telephony/carriers), which Robolectric
 * lacks: an in-memory APN table, preferred APN and restore. Registered by the host (tests), not the manifest.
 */
package com.garleza.systemmanip.rom;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.Telephony;

/**
 * STAND-IN for the platform's Telephony carriers provider (content://telephony/carriers), which
 * Robolectric does not have: the APN table in an in-memory database, the preferred APN
 * (carriers/preferapn: query gives its _id, update with "apn_id" sets it) and carriers/restore (delete
 * empties the table). Only a host with no platform provider registers it, under authority "telephony".
 */
public class CarriersProvider extends ContentProvider {
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int CARRIERS = 1, CARRIER = 2, PREFER = 3, RESTORE = 4;
	static {
		MATCHER.addURI("telephony", "carriers", CARRIERS);
		MATCHER.addURI("telephony", "carriers/#", CARRIER);
		MATCHER.addURI("telephony", "carriers/preferapn", PREFER);
		MATCHER.addURI("telephony", "carriers/restore", RESTORE);
	}

	private SQLiteOpenHelper helper;
	private long preferredId = -1;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, numeric TEXT,"
						+ " mcc TEXT, mnc TEXT, apn TEXT, user TEXT, server TEXT, password TEXT, proxy TEXT, port TEXT,"
						+ " mmsproxy TEXT, mmsport TEXT, mmsc TEXT, authtype TEXT, type TEXT, protocol TEXT,"
						+ " roaming_protocol TEXT, carrier_enabled INTEGER DEFAULT 1, bearer TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (MATCHER.match(uri)) {
		case PREFER:
			final MatrixCursor cursor = new MatrixCursor(new String[] { Telephony.Carriers._ID });
			if (preferredId >= 0) {
				cursor.addRow(new Object[] { preferredId });
			}
			return cursor;
		case CARRIER:
			return helper.getReadableDatabase().query("carriers", projection, "_id=?",
					new String[] { uri.getLastPathSegment() }, null, null, sortOrder);
		default:
			return helper.getReadableDatabase().query("carriers", projection, selection, selectionArgs, null, null,
					sortOrder);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		final long id = helper.getWritableDatabase().insert("carriers", null, values);
		return id < 0 ? null : Uri.withAppendedPath(Telephony.Carriers.CONTENT_URI, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		switch (MATCHER.match(uri)) {
		case PREFER:
			preferredId = values.getAsLong("apn_id");
			return 1;
		case CARRIER:
			return helper.getWritableDatabase().update("carriers", values, "_id=?",
					new String[] { uri.getLastPathSegment() });
		default:
			return helper.getWritableDatabase().update("carriers", values, selection, selectionArgs);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		switch (MATCHER.match(uri)) {
		case RESTORE:
			preferredId = -1;
			return helper.getWritableDatabase().delete("carriers", null, null);
		case CARRIER:
			return helper.getWritableDatabase().delete("carriers", "_id=?", new String[] { uri.getLastPathSegment() });
		default:
			return helper.getWritableDatabase().delete("carriers", selection, selectionArgs);
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
